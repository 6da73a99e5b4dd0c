/*
 * Runs one command-line session, either on a socket accepted elsewhere or on a given pair of
 * streams, reading text lines and passing each command to a CommandRegistry. run registers the
 * session as "cmd" plus a counter value and opens reader and writer in the configured encoding.
 * For socket sessions it refuses access level 0 or below with reply 421, then sends a 201
 * greeting. It loops over lines until handleCommand reports quit or the stream ends. handleCommand
 * parses the optional '*', '&', priority digit and '[id]' prefixes and an optional "<<" block,
 * then runs the command inline or in a background Response thread. The responses table lets
 * abortCommand reach background commands by id. Level 7 and above sessions are counted in
 * CommandServer's active count.
 */
package unnamed;

import com.brinono.cgate.access.AccessControlException;
import com.brinono.cgate.cmd.CgateSocketIOException;
import com.brinono.cgate.cmd.CommandInterfaceException;
import com.brinono.cgate.cmd.EventManagerException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.SysEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

public final class Console extends ManagedObject implements Runnable {

    private static int defaultPriority = 5;
    /**
     * A '*' prefix turns on tracing for a command only while this is true.
     */
    private static boolean traceEnabled         = true;
    /**
     * Passed unchanged to every synchronous dispatcher.execute call.
     */
    private static boolean strictMode           = false;

    private String sessionName      = null;
    private String label;
    /**
     * Shared by all sessions. Each constructor and each nextSessionId call increments it, and its
     * value also ends the access-context session name. With no other session starting in between,
     * the first session's constructor makes it 1 and nextSessionId returns "1" and makes it 2,
     * giving the name cmd1 and the session "host#2".
     */
    private static int    sessionCount    = 0;
    public Socket socket                = null;
    private int remotePort;
    private CommandRegistry dispatcher       = null;
    /**
     * Its accessLevel decides whether a socket session is refused and whether it is counted as
     * active.
     */
    AccessContext accessContext;
    /**
     * Background commands keyed by their command id, filled through registerResponse and looked up
     * by abortCommand.
     */
    public Hashtable<String, Response> responses     = new Hashtable<String, Response>();
    /**
     * run gives it the session writer, may preset its mode from initialCommand, and resets it when
     * the session ends.
     */
    public EventManager       outputChannel = new EventManager();

    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    /**
     * Mode name handed to outputChannel.setMode before any greeting or command. It is null for
     * socket sessions.
     */
    private String initialCommand = null;
    /**
     * When false, lines are still read but ignored, so the session stays open until its stream
     * ends.
     */
    private boolean processInput = true;
    
    
    public String tag = null;
    // start time of this session
    Date startTime = null;
    
    public final void setAccessContext(AccessContext ac) {
    	accessContext = ac;
    }
    
    /**
     * With no socket the level is 5, otherwise the context comes from the socket. An
     * AccessControlException gives level 0, which run then refuses with 421.
     */
    public final void getMethodDescriptions() {
        try {
            if (socket == null)
            	setAccessContext(new AccessContext(5));
            else
            	setAccessContext(AccessContext.fromSocket(socket));
        } catch (AccessControlException e) {
            setAccessContext(new AccessContext(0)); // not logged in
        }
    }
    
    private Properties sessionProperties = new Properties();

    /**
     * Does not start a thread; the caller must run this object, as CommandServer does on a new
     * thread.
     */
    public Console(Socket s) {
        super();
        sessionCount++;
        this.socket = s;
        dispatcher = new CommandRegistry();
        InetAddress addr = s.getInetAddress();
    }

    /**
     * Starts a thread on this object at once, so run proceeds alongside the caller. The socket
     * stays null, so run takes the console branch at level 5 and sends no greeting.
     */
    public Console(InputStream is, OutputStream os, String initialMode, boolean doInput) {
        super();
        sessionCount++;
        this.inputStream = is;
        this.outputStream = os;
        this.initialCommand = initialMode;
        this.processInput = doInput;
        dispatcher = new CommandRegistry();
        Thread ct = new Thread(this, "CmdSocket.console");
        ct.start();
    }

    public final void run() {
        InetAddress addr = null;
        // Taken first so that the registry name and the "name" session property exist before any
        // I/O.
        String sessionIDString = "cmd" + nextSessionId();

        // register our object with the object registry as cmd<session ID>
        signature.assign(sessionIDString, null, false);
        ObjectRegistry.register(sessionIDString, this);
        
        this.sessionProperties.setProperty("name",signature.getDisplayName());
        if (socket != null) addr = socket.getInetAddress();
        
        // One encoding, "utf-8" by default, is used for both reading and writing.
        String encoding = ConfigUtil.getConfigValue("command.encoding", "utf-8");
        try {
            BufferedReader in = null;
            if (socket != null) {
                // For socket sessions the socket's streams replace any streams given to the
                // constructor.
                inputStream = socket.getInputStream();
                outputStream = socket.getOutputStream();
            }
            in = new BufferedReader ( new InputStreamReader ( inputStream, encoding ) );
            BufferedWriter outw = new BufferedWriter(new OutputStreamWriter(outputStream, encoding));
            // set the output writer of the event handler to the stream
            outputChannel.writer = outw;
            PrintWriter out2 = new PrintWriter(outw);
            if (initialCommand != null) {
                // set the event manager to an initial mode
                try {
                    outputChannel.setMode(initialCommand);
                } catch (EventManagerException e) {
                    // ignore exception
                }
            }
            // The local host name only stands until socket sessions overwrite it for the greeting.
            // Console sessions never send it.
            String header;
            try {
                InetAddress ia = InetAddress.getLocalHost();
                header = ia.getHostName();
            } catch (UnknownHostException e) {
                header = " ";
            }

            if (socket != null) {
                remotePort = socket.getPort();

                // determine the access context of this connection
                getMethodDescriptions();

                int level = accessContext.accessLevel;
                // The refused session replies 421, closes, logs and unregisters, then returns. It
                // is never added to ConsoleRegistry, and the active count is never touched.
                if (level <= 0) {
                    Response response = new Response(out2, this);
                    response.setPendingReply(421, null);
                    response.flushReply();
                    // now close connection
                    socket.close();
                    SysEvent.log(4, 805,
                          this.signature, "Access control refused connection from "
                          + addr.toString());
                    ObjectRegistry.unregister(this);
                    return;
                }
                // connections with access level 7 or more are counted
                if (level >= 7) {
                    // The decrement at the end of run tests the same threshold, keeping the count
                    // balanced for sessions that got this far.
                    CommandServer.adjustActiveCount(1);
                }
                // Makes the session visible to ConsoleRegistry.listSessions and tagSession.
                ConsoleRegistry.register(this);

                // Sets startTime, which describe and listSessions print as "from=".
                getMethodTable();
                SysEvent.log(5, 803,
                          this.signature,
                          "Host:" + addr.toString()
                          + " opened command interface from port: " + remotePort);
                // Greeting text: the configured name, then " Version: " and the clock version,
                // then " #" and the cmd-syntax API version when one is registered.
                header = (ConfigUtil.getConfigValue("cgate-name", "Example Controller") +
                        " Version: " + Clock.getVersion());
                ApiVersion apiv = ApiVersionRegistry.lookup("cmd-syntax");
                if (apiv != null) {
                    header += " #" + apiv.format(false);
                }
                // The session name is the remote address, '#', and the current sessionCount.
                accessContext.setSession(addr + "#"+ Integer.toString(sessionCount));
            }
            else {
                // console session
                accessContext = new AccessContext(5);
                accessContext.setSession("console#" + Integer.toString(sessionCount));
            }
            // Shares the properties map, which holds the "name" set at the start of run, with the
            // access context.
            accessContext.properties = sessionProperties;

            if (socket != null) {
                Response response = new Response(out2, this);
                // Only socket clients receive the 201 greeting.
                response.setPendingReply(201, header);
                response.flushReply();
            }

            // main loop to process incoming command lines
            while (true) {
                String line;
                // A null line means end of stream, which leads to the IOException branch and the
                // shared cleanup.
                if ((line = in.readLine()) != null) {
                    if (processInput) {
                        // Applies backspace and delete edits typed on a raw terminal before any
                        // parsing.
                        line = removeBackspaces(line);
                        boolean quitConnection = false;
                        Response response = new Response(out2, this);
                        // True only when a synchronous dispatcher.execute returns true. Blank,
                        // comment, malformed and asynchronous lines all give false.
                        quitConnection = handleCommand(accessContext, line, response, in);
                        if (quitConnection) {
                            // unregister this session
                            if (addr != null) {
                                ConsoleRegistry.unregister(this);
                                SysEvent.log(5, 804,
                                    this.signature,
                                    "Host:" + addr.toString() + " closed command interface from port: " + remotePort);
                            }
                            // The output channel is reset before the last reply is flushed, and
                            // the reply is still written to the socket before it closes.
                            this.outputChannel.reset();
                            response.flushReply();
                            if (socket != null) {
                                socket.close();
                            }
                            break;
                        } else {
                            response.flushReply();
                            try {
                                // A write failure on flush is rethrown as CgateSocketIOException
                                // with the underlying message.
                                out2.flush();
                            } catch(Exception e) {
                                throw new CgateSocketIOException("CmdSocket: ERROR ENCOUNTERED WHILE WRITING: " + e.getMessage());
                            }
                        }
                    }
                }
                else {
                    // Leaves the loop by exception so end of stream shares the cleanup path with
                    // read failures.
                    throw new IOException();
                }
            }
        } catch (IOException e) {
            // addr is set only for socket sessions, so console sessions skip the registry removal
            // and the close log.
            if (addr != null) {
                ConsoleRegistry.unregister(this);
                SysEvent.log(5, 804,
                          this.signature,
                          "Host:" + addr.toString() + " closed command interface from port: " + remotePort);
            }
            this.outputChannel.reset();
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ce) {
                    // ignore exception
                }
            }
        }
        // Mirrors the increment made when a socket session of level 7 or more opened.
        if (accessContext.accessLevel >= 7) {
            CommandServer.adjustActiveCount(-1);
        }
        // Marks the context closed before the session leaves the object registry.
        accessContext.closed = true;
        // unregister ourselves
        ObjectRegistry.unregister(this);
    }

    /**
     * Returns the counter's current value as text, then increments it.
     */
    private synchronized String nextSessionId() {
	return Integer.toString(sessionCount++);
    }

    /**
     * Parses one line and returns true only when a synchronous command asks to end the session.
     * For example "*&3[q1] get x" traces the command and runs it in the background at thread
     * priority 4 under id q1, with verb "get" and argument "x". Malformed prefixes set reply 400
     * and return false.
     */
    private boolean handleCommand(AccessContext ac, String line,
                                  Response response, BufferedReader reader) {
        StringBuffer block = null;

        if (line == null) {
            return false;
        }
        // trim leading and trailer blanks
        String trimmedLine = line.trim();
        // Blank lines and lines starting with "//" or "#" are logged at level 9 and get no reply.
        if (trimmedLine == null || trimmedLine.length() <= 0
                || trimmedLine.startsWith("//")
                || trimmedLine.startsWith("#")) {
            // not a command
            SysEvent.log(9, 761, signature,
                                           "Command: " + line);
            return false;
        }
        // look for comment character;
        // This is *not* in quotes
        int hashPos = trimmedLine.indexOf('#');
        if (hashPos > 0 && !isInsideQuotes(trimmedLine, hashPos)) {
            trimmedLine = trimmedLine.substring(0, hashPos).trim();
        }

        // this initial letter determines whether or not the command
        // should be traced
        int commandStartIndex = 0;
        String  commandId         = null;
        int     priority          = 4;

        // Catch the first letter; If it is *, this is a tracable
        // command
        boolean traceThisCommand = false;
        // The line cannot be empty here, because the '#' stripping only acts when the first
        // character is not '#'.
        if (trimmedLine.charAt(commandStartIndex) == '*') {
            commandStartIndex++;
            traceThisCommand = traceEnabled;
        }

        boolean returnId = false;
        // is the command to be made asynchronous?
        if (commandStartIndex < trimmedLine.length()) {
            // '&' makes the command asynchronous. An optional single digit right after it sets the
            // priority, which otherwise defaults to 4.
            if (trimmedLine.charAt(commandStartIndex) == '&') {
                commandStartIndex++;
                returnId = true;
                // look for priority level
                if (trimmedLine.length() > commandStartIndex) {
                    // try to get a priority
                    char priorityChar = trimmedLine.charAt(commandStartIndex);
                    // For a digit, the priority is the digit's value. Otherwise the character
                    // after the next one is examined, and a '[' there rejects the line with 400,
                    // as in "&x[a]".
                    if (priorityChar >= '0' && priorityChar <= '9') {
                        priority = priorityChar - '0';
                        commandStartIndex++;
                    }
                    else {
                        if (trimmedLine.length() <= commandStartIndex) {
                            // bad command
                            response.setPendingReply(400, null);
                            return false;
                        }
                        // a one-character command ("&?") has no next character
                        priorityChar = (trimmedLine.length() > commandStartIndex + 1)
                                ? trimmedLine.charAt(commandStartIndex + 1) : ' ';
                        // do we have a command identifier?
                        if (priorityChar == '[') {
                            // reject any call-back routine identifiers
                            response.setPendingReply(400, null);
                            return false;
                        }
                    }
                }
            }
        }

        // check for a command identifier in [brackets]
        if (commandStartIndex < trimmedLine.length()) {
            char firstLetter = trimmedLine.charAt(commandStartIndex);
            if (firstLetter == '[') {
                // get an identifier (if we can)
                int closeParenIndex = trimmedLine.indexOf(']');
                // The identifier must hold at least one character, so "[]" and a line without ']'
                // get 400. For "&[a]x" the start is 1 and ']' is at 3, so the id is "a" and the
                // command starts at 4.
                if (closeParenIndex > 0 && commandStartIndex < (closeParenIndex - 1)) {
                    commandId = trimmedLine.substring(commandStartIndex + 1, closeParenIndex);
                    commandStartIndex = closeParenIndex + 1;
                } else {
                    // bad command
                    response.setPendingReply(400, null);
                    return false;
                }
            }
            // A line holding only prefixes and an identifier, such as "[q1]", has no command.
            if (commandStartIndex >= trimmedLine.length()) {
                // nothing after the identifier
                response.setPendingReply(400, null);
                return false;
            }
        }
        else {
            // bad command again
            response.setPendingReply(400, null);
            // A line holding only prefixes, such as "*" or "*&", is rejected.
            return false;
        }

        // determine if we have to get any block
        String trimmedSuffix = trimmedLine.substring(commandStartIndex, trimmedLine.length()).trim();
        // insert a space after a leading '=' if needed
        if (trimmedSuffix.length() >= 2
            && trimmedSuffix.charAt(0) == '=' 
            && !Character.isWhitespace(trimmedSuffix.charAt(1))) {
            // Turns "=x" into "= x" so that '=' tokenizes as its own command name.
            trimmedSuffix = "= " + trimmedSuffix.substring(1);
        }
        // A block is read only when "<<" is not at the start and the suffix names one of three
        // commands, in any case. The "<<" and its terminator stay in the argument tokens.
        int startOfBlockIndex = trimmedSuffix.indexOf("<<");
        // only these commands accept a command block
        boolean isBlock = (trimmedSuffix.toUpperCase().indexOf("DBSETXML") >= 0) ||
			  (trimmedSuffix.toUpperCase().indexOf("FILE UPLOAD") >= 0) ||
			  (trimmedSuffix.toUpperCase().indexOf("CGL IMPORT") >= 0);
        if (startOfBlockIndex > 0 && isBlock) {
            String blockTerminator;
            int blockStartIndex = startOfBlockIndex + 2;
            if (startOfBlockIndex < trimmedSuffix.length()) {
                blockTerminator = trimmedSuffix.substring(blockStartIndex);
            } else {
                // illegal syntax - there's no block terminator
                response.setPendingReply(400, null);
                return false;
            }
            // For "dbsetxml a <<END" the terminator is "END", and an empty terminator gets 400.
            blockTerminator = blockTerminator.trim();
            if (blockTerminator.length() <= 0) {
                // bad command
                response.setPendingReply(400, null);
                return false;
            }
            // read in block
            block = readBlock(reader, blockTerminator);
        }
        // The rest of the suffix is split on whitespace. The first token is the verb, and the
        // remaining tokens are handed on as arguments.
        StringTokenizer tokens = new StringTokenizer(trimmedSuffix);
        if (!tokens.hasMoreTokens()) {
            // illegal syntax - command name required as part of command line
            response.setPendingReply(400, null);
            return false;
        }
        // get the method name (command/verb)
        String commandName = tokens.nextToken();
        // set up the returnId
        String returnString = null;
        if (commandId != null) {
            returnString = new String(commandId);
        }
        // the tokenizer holds the rest of this string
        if (commandName != null) {
            String commandString = new String(commandName);
            // asynchronous commands run in their own thread,
            // otherwise execution is synchronous
            Response wrapperResponse = new Response(response.writer, returnString, block, this);
            if (traceThisCommand) {
                wrapperResponse.debugEnabled = true;
            }

            if (returnId) {
                wrapperResponse.flagged = true;
                wrapperResponse.commandContext = dispatcher;
                wrapperResponse.accessContext = ac;
                wrapperResponse.commandName = commandString;
                wrapperResponse.argTokens = tokens;
                wrapperResponse.session = this;
                wrapperResponse.label = line;
                wrapperResponse.signature = signature;
                Thread commandThread = new Thread(wrapperResponse, "CmdSocket.background");
                // Thread priority is one above the parsed level: the default 4 gives 5, digit 0
                // gives 1, and digit 9 gives 10, Java's highest priority.
                commandThread.setPriority(priority + 1);
                commandThread.start();
            } else {
                wrapperResponse.flagged = false;
                wrapperResponse.accessContext = ac;
                // Runs on the session thread, so the next line is read only after this command
                // finishes and its reply is flushed.
                boolean executed = dispatcher.execute(ac, commandString, tokens, wrapperResponse, strictMode, this, line, signature);
                wrapperResponse.flushReply();
                return executed;
            }
            return false;
        }
        return false;
    }

    /**
     * Each backspace (8) or delete (127) removes the last kept character and is itself dropped,
     * while one at the start is just dropped. For example "ab", backspace, "c" becomes "ac".
     */
    private static String removeBackspaces(String s) {
        char[] c = new char[s.length()];
        int d = 0;
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch == 8 || ch == 127) {
                if (d > 0) {
                    d--;
                }
                continue;
            }
            c[d++] = ch;
        }
        return new String(c, 0, d);
    }

    /**
     * Reads lines until one equals the terminator exactly, without trimming. The terminator line
     * is not kept, and every kept line gets "\n". It returns null on end of stream, on a read
     * error, or when the block is empty.
     */
    private static StringBuffer readBlock(BufferedReader reader, String blockTerminator) {
        StringBuffer block = new StringBuffer();
        boolean moreLines = true;
        while (moreLines) {
            try {
                String blockLine = reader.readLine();
                if (blockLine == null) {
                    // end of stream before the block terminator
                    return null;
                } else {
                    // check for end of block
                    if (blockLine.equals(blockTerminator)) {
                        moreLines = false;
                    } else {
                        block.append(blockLine + "\n");
                    }
                }
            } catch(IOException e) {
                return null;
            }
        }
        if (block.length() == 0) {
            return null;
        }
        return block;
    }

    /**
     * Only sets stopRequested on the registered Response; nothing here interrupts its thread.
     */
    public final void abortCommand(String queryId)
	throws CommandInterfaceException {
    	if (queryId == null) {
    		throw new CommandInterfaceException("No command Id given");
    	}
    	Response wrapperResponse = responses.get(queryId);
    	if (wrapperResponse == null) {
    		throw new CommandInterfaceException("Bad ID, or no command found");
    	}
    	wrapperResponse.stopRequested = true;
    }

    /**
     * A Hashtable put, so a repeated id replaces the earlier entry and a null id throws
     * NullPointerException.
     */
    public final void registerResponse(String cmdId, Response queryResponse) {
    	responses.put(cmdId, queryResponse);
    }

    public final void unregisterResponse(String commandId) {
    	responses.remove(commandId);
    }

    public final EventManager getPropertyTable() {
        return outputChannel;
    }

    /**
     * Counts double quotes before the index, and an odd count means inside quotes. There is no
     * escape handling, so in a "b# with one quote before the '#', the '#' counts as quoted.
     */
    private static boolean isInsideQuotes(String line, int tokenEnd) {
        boolean inQuote = false;
        for(int i = 0; i < tokenEnd; i++) {
            if (line.charAt(i) == '"') {
                inQuote = !inQuote;
            }
        }
        return inQuote;
    }

    // records the start time of this session
    public final void getMethodTable() {
        startTime = new Date();
    }

    public final String getTag() {
        return tag;
    }

    public final void setTag(String ctag) {
        tag = ctag;
    }

    /**
     * The signature path, the same value ConsoleRegistry.tagSession matches against.
     */
    public final String getSessionId() {
        return signature.getPath();
    }

    /**
     * Builds text such as "sessionID=p origin=host:port from=yyyyMMdd-HHmmss tag=t", with
     * "origin=internal" for stream sessions. It has the same layout as each listSessions line.
     */
    public final String describe() {
        String str = "sessionID=" + signature.getPath();
        if (socket != null) {
            str += " origin=" + socket.getInetAddress() + ":" + socket.getPort();
        }
        else {
            str += " origin=internal";
        }
        if (startTime != null) {
            DateFormat df = new SimpleDateFormat("yyyyMMdd-HHmmss");
            str += " from=" + df.format(startTime);
        }
        if (tag != null) {
            str += " tag=" + tag;
        }
        return str;
    }
}
