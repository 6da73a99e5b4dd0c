package unnamed;

import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StreamTokenizer;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

// Support structure for managing the actions stored in scenes
public final class Scene2 extends EventHandler {
    // Behaviour used in actions
    private static final int set = 3;
    private static final int on = 1;
    private static final int off = 2;

    SceneManager owner;
    public String name;
    private ApplicationGroup recordGroup;
    private ApplicationGroup playGroup;
    /**
     * Only "set" lines become actions. Play and record addresses are kept separately from them.
     */
    private Vector<SceneItem2> actions = new Vector<>();
    private String recordAddress;
    private String playAddress;
    private File sceneFile;
    /**
     * A value of 0 means the scene was never loaded, so play() reloads whenever the file has any
     * modification time.
     */
    private long loadedTime;     // Most recently loaded time, compared with file

    // Scene constructor, called when a new scene is first instantiated.
    // Note that a scene is invalid before the scene file has been loaded.
    Scene2(SceneManager owner, String name) {
        this.owner = owner;
        this.name = name;
        this.loadedTime = 0;
    }

    public final String getMethodDescriptions() {
        return name;
    }

    // We handle events from control groups used to initiate scenes.
    @Override
    public final void handleEvent(ManagedObject sender, int eventCode,
            CBusUnitInfo source) {
        if (!(sender instanceof ApplicationGroup))
            return;
        ApplicationGroup eventSender = (ApplicationGroup)sender;
        // Only positive event codes trigger a scene. 1 posts a play event and 2 posts a record
        // event.
        if (eventCode > 0) {
            if (eventSender == playGroup) {
                SceneAction evt = new SceneAction(this, 1, source);
                owner.enqueue(evt);
            } else if (eventSender == recordGroup) {
                SceneAction evt = new SceneAction(this, 2, source);
                owner.enqueue(evt);

            } else
                SysEvent.log(1, 961,
                        owner.signature,
                        "Unknown notify from scene control group. Scene "+name+" group "+Integer.toString(eventSender.getAddress()));
        }
    }

    // load a scene from a scene file. This allows the scene to be changed
    // on the fly.
    public final void loadScene(File sceneFile) {
        // scene file format, each line is:
        //  command address {[value] [ramp]}
        //
        // record device.address
        // play   device.address
        // set    device.address value time
        //
        // Every time we play we check the file date to see if we need
        // to reload. Updating a scene is therefore as simple as updating the
        // file.

        this.sceneFile = sceneFile;
        FileReader reader;
        try {
            reader = new FileReader(sceneFile);
        } catch (FileNotFoundException e) {
            SysEvent.log(1, 962,
                    owner.signature, "Missing scene file "+sceneFile.getName());
            return;
        }

        recordAddress = null;
        playAddress = null;
        StreamTokenizer st = new StreamTokenizer(reader);
        // Every byte above space is part of a word, so addresses with dots or slashes come through
        // as single tokens. Numbers are parsed by hand below.
        st.resetSyntax();
        st.whitespaceChars(0,' ');               // Control chars, white space.
        st.wordChars('!','\u00ff');              // Any printable characters.
        st.commentChar('#');                     // Drop rest of line.
        st.slashSlashComments(false);
        st.eolIsSignificant(true);
        int i;

        String address, op;
        try {
            i = st.nextToken();
            while (true) {
                // Skip anything that isn't a word, such as line ends.
                if (i != StreamTokenizer.TT_WORD && i != StreamTokenizer.TT_EOF) {
                    i = st.nextToken();
                    continue;
                }
                if (i == StreamTokenizer.TT_EOF)
                    break;
                // A line starts with a command, followed by an address. The
                // rest of the line depends on the command.
                op = st.sval.toLowerCase();
                i = st.nextToken();
                if (i != StreamTokenizer.TT_WORD) {
                    // A syntax error stops parsing, but actions read before it are kept and the
                    // control groups are still subscribed below.
                    reportSyntaxError(op); break;
                }
                address = st.sval;
                if (op.equals("record")) {
                    recordAddress = address;
                    // After a record or play address, the token that ends the line is skipped by
                    // the loop above. Extra words on that line would be read as a new verb.
                    i = st.nextToken();
                } else if (op.equals("play")) {
                    playAddress = address;
                    i = st.nextToken();
                } else if (op.equals("set")) {
                    int level = 0;
                    int time = 0;
                    i = st.nextToken();
                    if (i != StreamTokenizer.TT_WORD) {
                        reportSyntaxError(op); break;
                    }
                    // The address is followed by the level. An optional
                    // second number is the ramp time.
                    try {
                        level = Integer.parseInt(st.sval);
                    } catch (java.lang.NumberFormatException e) {
                        reportSyntaxError("bad set value"); break;
                    }
                    i = st.nextToken();
                    if (i == StreamTokenizer.TT_WORD) {
                        // A ramp time has been specified.
                        try {
                            time  = Integer.parseInt(st.sval);
                        } catch (java.lang.NumberFormatException e) {
                            reportSyntaxError("bad set time");
                            break;
                        }
                        i = st.nextToken();
                    }
                    addAction(address, level, time);
                } else {
                    reportSyntaxError("bad verb:"+op);
                    break;
                }
            }
            // The reader is left open if an IOException is thrown while tokenizing.
            reader.close();

            // Subscribe to the control groups.
            recordGroup = resolveGroup(recordAddress);
            if (recordGroup != null) {
                recordGroup.addListener(this);
                recordGroup.markActive(true);
            }
            playGroup = resolveGroup(playAddress);
            if (playGroup != null) {
                playGroup.addListener(this);
                playGroup.markActive(true);
            }

            // Save the 'last loaded' time stamp.
            this.loadedTime = sceneFile.lastModified();

        } catch (IOException e) {
            SysEvent.log(1, 963,
                    owner.signature, "Error reading scene file: "+name);
            return;
        }
    }

    // Adds a 'set' action read from the scene file.
    private void addAction(String address, int level, int time) {
        SceneItem2 addit = new SceneItem2(this);
        addit.address = address;
        // Levels 0 and 255 with no ramp are stored as plain off and on. Other levels, or any ramp
        // time, become a set with that level and ramp.
        if (time == 0) {
            if (level == 0) addit.mode = off;
            else if (level == 255) addit.mode = on;
            else {addit.mode = set; addit.level = level; addit.rampRate = time;}
        } else {
            addit.mode = set; addit.level = level; addit.rampRate = time;
        }
        actions.addElement(addit);
    }

    private void reportSyntaxError(String offender) {
        SysEvent.log(1, 964,
                owner.signature,
                "Syntax error in scene file: "+name+" last token: "+offender);
    }

    private void getPropertyTable() {
        recordGroup = resolveGroup(recordAddress);
        if (recordGroup != null) {
            recordGroup.addListener(this);
            recordGroup.markActive(true);
        }
        playGroup = resolveGroup(playAddress);
        if (playGroup != null) {
            playGroup.addListener(this);
            playGroup.markActive(true);
        }
    }

    // Turn an address into a real managed object and return it if it's a
    // group. Otherwise null is returned.
    private ApplicationGroup resolveGroup(String addressString) {
        AddressResolver parser = new AddressResolver();
        if (addressString == null)
            return null;
        try {
            ManagedObject target =
                    parser.getUniqueObject(null, addressString, true, null);
            if (target instanceof ApplicationGroup)
                return (ApplicationGroup)target;
            else SysEvent.log(1,
                    965,
                    owner.signature,
                    "Bad address: "+addressString+" in scene: "+name);
        } catch (AddressParseException e) {
            SysEvent.log(1,
                    965,
                    owner.signature,
                    "Bad address: "+addressString+" in scene: "+name);
        }
        return null;
    }

    // Make a scene active by executing the actions described in detail.
    public final void play(CBusUnitInfo source) {
        boolean isSuccess;
        // The play group is captured before a reload, so the group that started this play is the
        // one activated at the end, even if the file changed it.
        ApplicationGroup localPlayGroup = playGroup;
        SysEvent.log(6, 770, owner.signature,
                "Playing scene: "+name);

        // Check the scene file date to see if we need to reload. Updating a
        // scene is therefore as simple as updating the file.
        if (sceneFile.lastModified() > loadedTime) {
            // The file has changed; remove the listener from the old groups
            // and swap to the new. (Load overwrites existing stuff.)
            SysEvent.log(6, 772, owner.signature,
                    "Reloading scene: "+name);

            // Unsubscribe from old devices.
            detach();
            loadScene(sceneFile);
        }

        // Run through the scene actions, doing each.
        for (Enumeration<SceneItem2> e = actions.elements(); e.hasMoreElements();) {
            SceneItem2 thisItem = e.nextElement();
            isSuccess = false;
            // Only modes 1 to 3 are run. An item with any other mode is always reported as failed.
            if (thisItem.mode > 0 && thisItem.mode <= set) {
                if (thisItem.device == null)
                    thisItem.device = resolveGroup(thisItem.address);
                if (thisItem.device != null) {
                    switch (thisItem.mode) {
                    case on:
                        isSuccess = thisItem.device.turnOn(source, false);
                        break;
                    case off:
                        isSuccess = thisItem.device.turnOff(source, false);
                        break;
                    case set:
                        isSuccess = thisItem.device.rampTo(thisItem.level,
                                thisItem.rampRate, false, source);
                        break;
                    default: // No op
                        break;
                    }
                }
            }
            // A device that cannot be resolved, or an action that fails, is reported and play
            // continues with the next action.
            if (!isSuccess) {
                SysEvent.log(3, 850,
                        owner.signature,
                        "Can't execute scene action for scene: "+name+" address: "+thisItem.address);
            }
        }
        // Finally, if we have a play group, notify any interested clients.
        if (localPlayGroup != null) {
            localPlayGroup.turnOn(source, /* reportIndividual */ false);
        }
    }

    private void getMethodTable() {
        if (recordGroup != null)
            recordGroup.removeListener(this);
        if (playGroup != null)
            playGroup.removeListener(this);
        actions.removeAllElements();
        loadScene(sceneFile);
    }

    private void detach() {
        if (recordGroup != null) recordGroup.removeListener(this);
        if (playGroup != null) playGroup.removeListener(this);
        actions.removeAllElements();
    }

    // Method called to write the current status into the actions data item.
    public final void record(CBusUnitInfo source) {
        SysEvent.log(6, 771, owner.signature,
                "Recording scene: "+name);
        for (Enumeration<SceneItem2> e = actions.elements(); e.hasMoreElements();) {
            SceneItem2 thisItem = e.nextElement();
            // Loop through the scene actions, and resolve the addresses
            // to device instances that can be used to get the current status.
            if (thisItem.device == null)
                thisItem.device = resolveGroup(thisItem.address);
            // Then read the current status from each device.
            if (thisItem.device != null) {
                // Level 0 is recorded as off and 255 as on; anything else is set with no ramp.
                // Ramp times that were read from the file are lost.
                int status = thisItem.device.getLevel();
                switch (status) {
                    case 0:
                        thisItem.mode = off;
                        thisItem.level = 0;
                        thisItem.rampRate = 0;
                        break;
                    case 255:
                        thisItem.mode = on;
                        thisItem.level = 0;
                        thisItem.rampRate = 0;
                        break;
                    default:
                        thisItem.mode = set;
                        thisItem.level = status;
                        thisItem.rampRate = 0;
                        break;
                }
            }
        }
        // The scene is saved before the record group is activated, so the file already holds the
        // new state.
        saveScene();
        // Finally, notify the record group's listeners (i.e. forward it on).
        if (recordGroup != null)
            recordGroup.turnOn(source, false);
    }

    // write the current scene to file and make sure the timestamp is updated.
    private void saveScene() {
        PrintWriter writer;
        try {
            writer = new PrintWriter(new FileWriter(sceneFile));
            writer.println("# scene: "+name);
            writer.println("# written: "+DateFormat.getDateInstance().format(new Date()));
            if (playAddress != null)
                writer.println("play "+playAddress);
            if (recordAddress != null)
                writer.println("record "+recordAddress);
            for (Enumeration<SceneItem2> e = actions.elements(); e.hasMoreElements();) {
                SceneItem2 thisItem = e.nextElement();
                if (thisItem.address != null)
                    switch (thisItem.mode) {
                        case on: writer.println("set "+thisItem.address+" 255"); break;
                        case off: writer.println("set "+thisItem.address+" 0"); break;
                        // Written in the same format that loadScene reads, so off, on and set
                        // reload as the same modes.
                        case set: writer.println("set "+thisItem.address+" "+Integer.toString(thisItem.level)+" 0"); break;
                        default:  // Ignore it.
                    }
            }
            writer.close();
        } catch (IOException e) {
            SysEvent.log(1,
                    966,
                    owner.signature,
                    "Error writing recorded scene: "+name+" error: "+e);
        }
        // The stored time is updated after the write, so the scene's own save does not trigger a
        // reload on the next play.
        this.loadedTime = sceneFile.lastModified();
    }

}
