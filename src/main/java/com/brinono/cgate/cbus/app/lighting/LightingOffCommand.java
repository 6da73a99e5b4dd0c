/*
 * Lighting off handler that takes all its behaviour from OffCommand2.
 */
package com.brinono.cgate.cbus.app.lighting;

import unnamed.OffCommand2;

public class LightingOffCommand
  extends OffCommand2
{}
