/*
 * Keeps at most one EventSink per event kind, keyed "e", "s" or "c" and attached to SysEvent,
 * EventLog or EventLogger respectively. setMode parses a mode string and adds, retunes or removes
 * sinks; getModeString and getLevelString report the state back; reset detaches and stops every
 * sink. Each new sink wraps the writer current at that moment in a PrintWriter, so setWriter must
 * come first: PrintWriter rejects a null writer, and a later setWriter does not reach existing
 * sinks.
 */
package unnamed;

import com.brinono.cgate.cmd.EventManagerException;
import com.brinono.cgate.sys.SysEvent;

import java.io.PrintWriter;
import java.io.Writer;
import java.util.Hashtable;

public final class EventManager
{
    /**
     * Keys are single lowercase letters; a kind at level 0 has no entry at all.
     */
    private Hashtable<String, EventSink> levels;
    Writer writer;
    
    public final void setWriter(final Writer writer) {
        this.writer = writer;
    }
    
    public final void reset() {
        // Each sink is removed from all three sources, whichever one it was added to, then
        // stopped.
        for (final EventSink eventSink : this.levels.values()) {
            SysEvent.removeSink(eventSink);
            EventLogger.removeSink(eventSink);
            EventLog.unregister(eventSink);
            eventSink.stop();
        }
        this.levels.clear();
    }
    
    public final String getModeString() {
        return this.getLevelString("e") + this.getLevelString("s") + this.getLevelString("c");
    }
    
    /**
     * Returns the key followed by "0" when there is no sink, "+" for level -1, or the digit
     * otherwise; for example, an "e" sink at level 3 gives "e3".
     */
    String getLevelString(final String s) {
        final EventSink eventSink;
        if ((eventSink = this.levels.get(s)) == null) {
            return s + "0";
        }
        final int filterLevel;
        if ((filterLevel = eventSink.filterLevel) == -1) {
            return s + "+";
        }
        return s + filterLevel;
    }
    
    public final void setMode(String s) throws EventManagerException {
        if (s == null) {
            throw new EventManagerException("Empty mode string");
        }
        // "on" and "off" are shorthands, and the letters are matched regardless of case.
        if (s.equalsIgnoreCase("on")) {
            s = "e+s0c0";
        }
        else if (s.equalsIgnoreCase("off")) {
            s = "e0s0c0";
        }
        int n = 0;
        // the mode is read as pairs of a level letter (e, s or c) and a digit or '+'
        while (n + 1 < s.length()) {
            final char levelLetter;
            switch (levelLetter = Character.toLowerCase(s.charAt(n))) {
                case 'e':
                case 's':
                case 'c': {
                    final char levelDigit;
                    int level;
                    // "+" becomes level -1; a digit gives 0 to 9, where 0 means remove the sink.
                    if ((levelDigit = s.charAt(n + 1)) == '+') {
                        level = -1;
                    }
                    else {
                        if (levelDigit < '0' || levelDigit > '9') {
                            throw new EventManagerException("Bad event level digit");
                        }
                        level = levelDigit - '0';
                    }
                    final String key = new String(new char[] { levelLetter });
                    EventSink eventSink;
                    // A sink is created only when none exists for the kind and the level is
                    // nonzero; its name embeds the kind and level, for example "EventLevel_e_3".
                    if ((eventSink = this.levels.get(key)) == null && level != 0) {
                        eventSink = new EventSink(new PrintWriter(this.writer), "EventLevel_" + key + "_" + level);
                        eventSink.filterLevel = level;
                        this.levels.put(key, eventSink);
                        // Level -1 sinks print without a prefix; the others prefix lines with the
                        // kind, as in "#e# ".
                        if (level == -1) {
                            eventSink.prefix = null;
                        }
                        else {
                            eventSink.prefix = "#" + key + "# ";
                        }
                        if (key.equals("e")) {
                            SysEvent.addSink(eventSink);
                        }
                        else if (key.equals("c")) {
                            EventLogger.addSink(eventSink);
                        }
                        else if (key.equals("s")) {
                            EventLog.register(eventSink);
                        }
                    }
                    else if (eventSink != null || level != 0) {
                        if (level == 0) {
                            if (key.equals("e")) {
                                SysEvent.removeSink(eventSink);
                            }
                            else if (key.equals("c")) {
                                EventLogger.removeSink(eventSink);
                            }
                            else if (key.equals("s")) {
                                EventLog.unregister(eventSink);
                            }
                            this.levels.remove(key);
                            eventSink.stop();
                        }
                        else {
                            // Only the filter level changes; the prefix and name keep the values
                            // chosen when the sink was created.
                            eventSink.filterLevel = level;
                        }
                    }
                    n += 2;
                    break;
                }
                default: {
                    throw new EventManagerException("Bad mode string");
                }
            }
        }
    }
    
    /**
     * Applies one kind and level pair exactly as a single pass of setMode's loop does.
     */
    private void applyLevel(final String s, final int filterLevel) {
        EventSink eventSink;
        if ((eventSink = this.levels.get(s)) == null && filterLevel != 0) {
            eventSink = new EventSink(new PrintWriter(this.writer), "EventLevel_" + s + "_" + filterLevel);
            eventSink.filterLevel = filterLevel;
            this.levels.put(s, eventSink);
            if (filterLevel == -1) {
                eventSink.prefix = null;
            }
            else {
                eventSink.prefix = "#" + s + "# ";
            }
            if (s.equals("e")) {
                SysEvent.addSink(eventSink);
            }
            else if (s.equals("c")) {
                EventLogger.addSink(eventSink);
            }
            else if (s.equals("s")) {
                EventLog.register(eventSink);
            }
        }
        else if (eventSink != null || filterLevel != 0) {
            if (filterLevel == 0) {
                if (s.equals("e")) {
                    SysEvent.removeSink(eventSink);
                }
                else if (s.equals("c")) {
                    EventLogger.removeSink(eventSink);
                }
                else if (s.equals("s")) {
                    EventLog.unregister(eventSink);
                }
                this.levels.remove(s);
                eventSink.stop();
            }
            else {
                eventSink.filterLevel = filterLevel;
            }
        }
    }
    
    public EventManager() {
        this.levels = new Hashtable<String, EventSink>();
        // Writer stays null until setWriter is called.
        this.writer = null;
    }
}
