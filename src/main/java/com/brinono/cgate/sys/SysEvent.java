package com.brinono.cgate.sys;

import com.brinono.cgate.cbus.core.CBusCommandException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import unnamed.EventSink;
import unnamed.ConfigUtil;

/**
 * The system event log every part writes to. An event has a level (0 most severe, 9 most
 * detailed), a code, a source and a message; it goes to each registered sink whose filter admits
 * its level (a sink with no filter of its own takes the source's event level, or the global event
 * level for an event without a source). Events logged while
 * no sink is registered go to standard output when console output is on, and the last of them is
 * kept for getLastMessage.
 */
public final class SysEvent
{
  /**
   * These are public and non-final, so assigning any of them changes the level or code of every
   * later event.
   */
  public static int CONFIG_WARNING_ID = 935;
  public static int defaultLevel = 5;
  public static int defaultCode = 700;
  public static int defaultSeverity = 5;
  public static int detailLevel = 8;
  public static int debugLevel = 9;
  public static int debugCode = 999;
  public static int commandLevel = 7;
  public static int discardLevel = 7;
  public static int discardCode = 735;
  /** The level of transmit-cache events. */
  public static int a = 7;
  
  private static Vector<EventSink> sinks = new Vector<EventSink>();
  private static boolean consoleOutput = true;
  private static String lastMessage = "";
  
  private SysEvent()
  {
  }
  
  public static void addSink(EventSink sink)
  {
    sinks.addElement(sink);
  }
  
  public static void removeSink(EventSink sink)
  {
    sinks.removeElement(sink);
  }
  
  public static void setConsoleOutput(boolean on)
  {
    consoleOutput = on;
  }
  
  /**
   * Returns "" itself when nothing was logged before the first sink was registered.
   */
  public static String getLastMessage()
  {
    return lastMessage;
  }
  
  public static void log(int level, int code, ObjectSignature source, String message)
  {
    emit(level, code, source, message);
  }
  
  /**
   * Builds "yyyyMMdd-HHmmss code source message" (with .SSS after the time when event-millis is
   * yes) and delivers it.
   */
  private static void emit(int level, int code, ObjectSignature signature, String message)
  {
    String source = signature == null ? null : signature.getDisplayName();
    // Read on each event, so a change to event-millis takes effect from the next line.
    String pattern = ConfigUtil.getConfigValue("event-millis", "no").equalsIgnoreCase("yes") ? "yyyyMMdd-HHmmss.SSS" : "yyyyMMdd-HHmmss";
    // Built on each call because SimpleDateFormat instances are not thread-safe.
    StringBuilder line = new StringBuilder(new SimpleDateFormat(pattern).format(new Date()));
    line.append(' ').append(code);
    // A null or empty source or message adds nothing, so raise(700) yields only the time and code.
    if (source != null && source.length() > 0) {
      line.append(' ').append(source);
    }
    if (message != null && message.length() > 0) {
      line.append(' ').append(message);
    }
    deliver(level, signature == null ? ObjectSignature.getDefaultLevel() : signature.getLevel(), line.toString());
  }
  
  public static void log(String message)
  {
    emit(defaultLevel, defaultCode, null, message);
  }
  
  public static void raise(int code)
  {
    emit(defaultLevel, code, null, null);
  }
  
  public static void trace(String message)
  {
    emit(debugLevel, debugCode, null, message);
  }
  
  public static void reportException(Exception e)
  {
    // Fixed at level 3 and code 500; the message is the exception's toString.
    emit(3, 500, null, e.toString());
  }
  
  public static void logException(CBusCommandException e)
  {
    e.log();
  }
  
  public static String format(String line)
  {
    return line;
  }
  
  /**
   * Stops every sink; run from the shutdown hook.
   */
  public static void shutdown()
  {
    // Sinks are stopped but stay registered, so later events still reach them.
    for (Enumeration<EventSink> e = sinks.elements(); e.hasMoreElements();) {
      e.nextElement().stop();
    }
  }
  
  private static void deliver(int level, int filterLevel, String line)
  {
    if (sinks.isEmpty()) {
      // Lower is more severe: with a filter of 5, levels 0 to 5 print and trace's level 9 is
      // dropped.
      if (level <= filterLevel) {
        lastMessage = line;
        if (consoleOutput) {
          System.out.println(line);
        }
      }
      return;
    }
    // Vector's Enumeration is not fail-fast, so adding or removing a sink meanwhile throws no
    // ConcurrentModificationException.
    for (Enumeration<EventSink> e = sinks.elements(); e.hasMoreElements();) {
      e.nextElement().logAtLevel(level, filterLevel, line);
    }
  }
}
