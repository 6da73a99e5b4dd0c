/*
 * Lighting ramp handler that takes all its behaviour from RampCommand2.
 */
package com.brinono.cgate.cbus.app.lighting;

import unnamed.RampCommand2;

public class LightingRampCommand
  extends RampCommand2
{}
