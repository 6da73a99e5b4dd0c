/*
 * Lighting terminate-ramp handler that takes all behaviour from TerminateRampCommand.
 */
package com.brinono.cgate.cbus.app.lighting;

import unnamed.TerminateRampCommand;

public class LightingTerminateRampCommand
  extends TerminateRampCommand
{}
