/*
 * Lighting on handler that takes all its behaviour from OnCommand2.
 */
package com.brinono.cgate.cbus.app.lighting;

import unnamed.OnCommand2;

public class LightingOnCommand
  extends OnCommand2
{}
