/*
 * Sends one command's replies as CRLF-terminated text lines of the form "code text" to a Writer,
 * adding a "[commandId] " prefix when an id is set. A reply is first held as a pending code and
 * message. Setting a new pending reply sends the old one as a continuation line, marked by a dash
 * after the code, and flushReply sends the last one as the final line, marked by a space. A
 * Response built from a parent forwards pending replies, lines and buffered text to the root, so a
 * nested command's output joins its parent's stream. run() must follow setContext: it registers
 * the response in its session's responses map so stopCommand can reach it, runs the command
 * through the registry, then ends the reply.
 */
package com.brinono.cgate.cmd;

import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.StringTokenizer;

import unnamed.CBusUnitInfo;
import unnamed.Clock;
import unnamed.CommandRegistry;
import unnamed.ConfigUtil;
import unnamed.Console;
import unnamed.EventManager;

public class Response implements Runnable
{
	/**
	 * Gates response logging together with showResponsesEnabled; Clock.isVerbose() can still force
	 * logging when this is false.
	 */
	boolean logEnabled = true;
	/**
	 * Argument tokens handed unchanged to commandContext.execute by run.
	 */
	public StringTokenizer argTokens;
	/**
	 * Each codeNNN field is assigned in the static block below to the number in its name; code422b
	 * also holds 422.
	 */
	private static int code101;
	private static int code110;
	private static int code111;
	private static int code112;
	private static int code120;
	private static int code121;
	private static int code122;
	private static int code123;
	private static int code124;
	private static int code125;
	private static int code126;
	private static int code127;
	private static int code128;
	private static int code129;
	private static int code130;
	private static int code131;
	private static int code132;
	private static int code133;
	private static int code134;
	private static int code135;
	private static int code136;
	private static int code191;
	private static int code200;
	private static int code201;
	private static int code202;
	private static int code203;
	private static int code204;
	private static int code205;
	private static int code206;
	private static int code207;
	private static int code208;
	private static int code210;
	private static int code211;
	private static int code225;
	private static int code226;
	private static int code230;
	private static int code231;
	private static int code232;
	private static int code300;
	private static int code301;
	private static int code302;
	private static int code303;
	private static int code304;
	private static int code305;
	private static int code306;
	private static int code315;
	private static int code316;
	private static int code320;
	private static int code321;
	private static int code322;
	private static int code323;
	private static int code324;
	private static int code325;
	private static int code326;
	private static int code327;
	private static int code342;
	private static int code343;
	private static int code344;
	private static int code380;
	private static int code400;
	private static int code401;
	private static int code402;
	private static int code403;
	private static int code404;
	private static int code405;
	private static int code406;
	private static int code407;
	private static int code408;
	private static int code410;
	private static int code411;
	private static int code412;
	private static int code413;
	private static int code420;
	private static int code422;
	private static int code422b;
	private static int code425;
	private static int code426;
	private static int code427;
	private static int code430;
	private static int code431;
	private static int code432;
	private static int code442;
	private static int code444;
	private static int code460;
	private static int code461;
	private static int code462;
	private static int code463;
	private static int code464;
	private static int code465;
	private static int code466;
	private static int code467;
	private static int code468;
	private static int code469;
	private static int code470;
	private static int code471;
	private static int code472;
	private static int code500;
	private static int code520;
	private static int code521;
	private static int code522;
	private static int code523;
	private static int code524;
	private static int code600;
	private static int code601;
	private static int code602;
	private static int code700;
	private static int code701;
	private static int code720;
	private static int code730;
	private static int code731;
	private static int code732;
	private static int code733;
	private static int code734;
	private static int code735;
	private static int code736;
	private static int code737;
	private static int code740;
	private static int code741;
	private static int code761;
	private static int code762;
	private static int code763;
	private static int code765;
	private static int code770;
	private static int code771;
	private static int code772;
	private static int code775;
	private static int code781;
	private static int code782;
	private static int code783;
	private static int code784;
	private static int code785;
	private static int code790;
	private static int code800;
	private static int code801;
	private static int code802;
	private static int code803;
	private static int code804;
	private static int code805;
	private static int code806;
	private static int code807;
	private static int code808;
	private static int code810;
	private static int code811;
	private static int code812;
	private static int code820;
	private static int code821;
	private static int code822;
	private static int code823;
	private static int code824;
	private static int code825;
	private static int code826;
	private static int code827;
	private static int code828;
	private static int code829;
	private static int code830;
	private static int code831;
	private static int code832;
	private static int code833;
	private static int code834;
	private static int code835;
	private static int code840;
	private static int code841;
	private static int code842;
	private static int code843;
	private static int code844;
	private static int code845;
	private static int code850;
	private static int code861;
	private static int code900;
	private static int code902;
	private static int code910;
	private static int code911;
	private static int code912;
	private static int code913;
	private static int code914;
	private static int code915;
	private static int code916;
	private static int code917;
	private static int code920;
	private static int code921;
	private static int code922;
	private static int code931;
	private static int code932;
	private static int code933;
	private static int code934;
	private static int code935;
	private static int code936;
	private static int code937;
	private static int code940;
	private static int code941;
	private static int code942;
	private static int code950;
	private static int code951;
	private static int code952;
	private static int code953;
	private static int code954;
	private static int code955;
	private static int code960;
	private static int code961;
	private static int code962;
	private static int code963;
	private static int code964;
	private static int code965;
	private static int code966;
	private static int code967;
	private static int code970;
	private static int code971;
	private static int code972;
	private static int code974;
	private static int code975;
	/**
	 * Code-to-text table, built by the first logReply call; codes mapped to "" print the caller's
	 * message with no standard text.
	 */
	private static Hashtable<Integer, String> codeTexts;
	/**
	 * Read once at class load from command.show-time (default "no"); when true, the final reply
	 * also logs the elapsed milliseconds.
	 */
	private static boolean showTimeEnabled;
	/**
	 * Read once at class load from command.show-responses (default "yes"); when true and
	 * logEnabled is set, each sent line is logged.
	 */
	private static boolean showResponsesEnabled;
	/**
	 * Registry that run executes the command through; it is null until setContext, and run would
	 * then throw NullPointerException.
	 */
	public CommandRegistry commandContext;
	/**
	 * Owning console, which may be null; it supplies the responses map used for stopping and the
	 * signature used in logs.
	 */
	public Console session;
	public String commandName;
	public AccessContext accessContext;
	private boolean busy;
	public boolean debugEnabled;
	/**
	 * Set by stopCommand, called on a different response; run checks it after execute and replaces
	 * the pending reply with 207 Stopped.
	 */
	public boolean stopRequested;
	public String label;
	public ObjectSignature signature;
	public boolean flagged;
	/**
	 * Observers added by attachObserver; notifyObservers is called at the end of every flushReply.
	 */
	private Observable observable = new Observable();
	/**
	 * Caller-supplied buffer from the four-argument constructor, handed back by getOutputBuffer.
	 */
	public StringBuffer outputBuffer;
	/**
	 * Created lazily on the root by getBufferWriter and emptied by flushBuffer; children never get
	 * their own.
	 */
	private StringWriter stringWriter;
	/**
	 * The last line given to sendLine or sendLines, recorded before the commandId prefix is added;
	 * each response in a chain records its own copy.
	 */
	public String lastSent;

	/**
	 * Runs once at class load, so changes to the two config keys afterwards have no effect on this
	 * class.
	 */
	static
	{
		Response.code101 = 101;
		Response.code110 = 110;
		Response.code111 = 111;
		Response.code112 = 112;
		Response.code120 = 120;
		Response.code121 = 121;
		Response.code122 = 122;
		Response.code123 = 123;
		Response.code124 = 124;
		Response.code125 = 125;
		Response.code126 = 126;
		Response.code127 = 127;
		Response.code128 = 128;
		Response.code129 = 129;
		Response.code130 = 130;
		Response.code131 = 131;
		Response.code132 = 132;
		Response.code133 = 133;
		Response.code134 = 134;
		Response.code135 = 135;
		Response.code136 = 136;
		Response.code191 = 191;
		Response.code200 = 200;
		Response.code201 = 201;
		Response.code202 = 202;
		Response.code203 = 203;
		Response.code204 = 204;
		Response.code205 = 205;
		Response.code206 = 206;
		Response.code207 = 207;
		Response.code208 = 208;
		Response.code210 = 210;
		Response.code211 = 211;
		Response.code225 = 225;
		Response.code226 = 226;
		Response.code230 = 230;
		Response.code231 = 231;
		Response.code232 = 232;
		Response.code300 = 300;
		Response.code301 = 301;
		Response.code302 = 302;
		Response.code303 = 303;
		Response.code304 = 304;
		Response.code305 = 305;
		Response.code306 = 306;
		Response.code315 = 315;
		Response.code316 = 316;
		Response.code320 = 320;
		Response.code321 = 321;
		Response.code322 = 322;
		Response.code323 = 323;
		Response.code324 = 324;
		Response.code325 = 325;
		Response.code326 = 326;
		Response.code327 = 327;
		Response.code342 = 342;
		Response.code343 = 343;
		Response.code344 = 344;
		Response.code380 = 380;
		Response.code400 = 400;
		Response.code401 = 401;
		Response.code402 = 402;
		Response.code403 = 403;
		Response.code404 = 404;
		Response.code405 = 405;
		Response.code406 = 406;
		Response.code407 = 407;
		Response.code408 = 408;
		Response.code410 = 410;
		Response.code411 = 411;
		Response.code412 = 412;
		Response.code413 = 413;
		Response.code420 = 420;
		Response.code422 = 422;
		Response.code422b = 422;
		Response.code425 = 425;
		Response.code426 = 426;
		Response.code427 = 427;
		Response.code430 = 430;
		Response.code431 = 431;
		Response.code432 = 432;
		Response.code442 = 442;
		Response.code444 = 444;
		Response.code460 = 460;
		Response.code461 = 461;
		Response.code462 = 462;
		Response.code463 = 463;
		Response.code464 = 464;
		Response.code465 = 465;
		Response.code466 = 466;
		Response.code467 = 467;
		Response.code468 = 468;
		Response.code469 = 469;
		Response.code470 = 470;
		Response.code471 = 471;
		Response.code472 = 472;
		Response.code500 = 500;
		Response.code520 = 520;
		Response.code521 = 521;
		Response.code522 = 522;
		Response.code523 = 523;
		Response.code524 = 524;
		Response.code600 = 600;
		Response.code601 = 601;
		Response.code602 = 602;
		Response.code700 = 700;
		Response.code701 = 701;
		Response.code720 = 720;
		Response.code730 = 730;
		Response.code731 = 731;
		Response.code732 = 732;
		Response.code733 = 733;
		Response.code734 = 734;
		Response.code735 = 735;
		Response.code736 = 736;
		Response.code737 = 737;
		Response.code740 = 740;
		Response.code741 = 741;
		Response.code761 = 761;
		Response.code762 = 762;
		Response.code763 = 763;
		Response.code765 = 765;
		Response.code770 = 770;
		Response.code771 = 771;
		Response.code772 = 772;
		Response.code775 = 775;
		Response.code781 = 781;
		Response.code782 = 782;
		Response.code783 = 783;
		Response.code784 = 784;
		Response.code785 = 785;
		Response.code790 = 790;
		Response.code800 = 800;
		Response.code801 = 801;
		Response.code802 = 802;
		Response.code803 = 803;
		Response.code804 = 804;
		Response.code805 = 805;
		Response.code806 = 806;
		Response.code807 = 807;
		Response.code808 = 808;
		Response.code810 = 810;
		Response.code811 = 811;
		Response.code812 = 812;
		Response.code820 = 820;
		Response.code821 = 821;
		Response.code822 = 822;
		Response.code823 = 823;
		Response.code824 = 824;
		Response.code825 = 825;
		Response.code826 = 826;
		Response.code827 = 827;
		Response.code828 = 828;
		Response.code829 = 829;
		Response.code830 = 830;
		Response.code831 = 831;
		Response.code832 = 832;
		Response.code833 = 833;
		Response.code834 = 834;
		Response.code835 = 835;
		Response.code840 = 840;
		Response.code841 = 841;
		Response.code842 = 842;
		Response.code843 = 843;
		Response.code844 = 844;
		Response.code845 = 845;
		Response.code850 = 850;
		Response.code861 = 861;
		Response.code900 = 900;
		Response.code902 = 902;
		Response.code910 = 910;
		Response.code911 = 911;
		Response.code912 = 912;
		Response.code913 = 913;
		Response.code914 = 914;
		Response.code915 = 915;
		Response.code916 = 916;
		Response.code917 = 917;
		Response.code920 = 920;
		Response.code921 = 921;
		Response.code922 = 922;
		Response.code931 = 931;
		Response.code932 = 932;
		Response.code933 = 933;
		Response.code934 = 934;
		Response.code935 = 935;
		Response.code936 = 936;
		Response.code937 = 937;
		Response.code940 = 940;
		Response.code941 = 941;
		Response.code942 = 942;
		Response.code950 = 950;
		Response.code951 = 951;
		Response.code952 = 952;
		Response.code953 = 953;
		Response.code954 = 954;
		Response.code955 = 955;
		Response.code960 = 960;
		Response.code961 = 961;
		Response.code962 = 962;
		Response.code963 = 963;
		Response.code964 = 964;
		Response.code965 = 965;
		Response.code966 = 966;
		Response.code967 = 967;
		Response.code970 = 970;
		Response.code971 = 971;
		Response.code972 = 972;
		Response.code974 = 974;
		Response.code975 = 975;
		Response.codeTexts = null;
		Response.showTimeEnabled = false;
		Response.showResponsesEnabled = false;
		// Only "yes", in any case, enables a switch; a value such as "true" or "on" counts as off.
		Response.showTimeEnabled = ConfigUtil.getConfigValue("command.show-time", "no").equalsIgnoreCase("yes");
		Response.showResponsesEnabled = ConfigUtil.getConfigValue("command.show-responses", "yes").equalsIgnoreCase("yes");
	}

	private Reader reader;
	public Writer writer;
	/**
	 * A value of 0 means no reply is pending; every code queued by this class is nonzero, so 0
	 * cannot clash with a real reply.
	 */
	private int pendingCode;
	private String pendingMessage;
	/**
	 * Set only through setPendingReplyWithSignature; logReply uses it for code 300 to put the
	 * object's display name before the message.
	 */
	private ObjectSignature pendingSignature;
	/**
	 * When non-null, every line sent from the root starts with "[id] ", and run uses it as the key
	 * in session.responses.
	 */
	private String commandId;
	/**
	 * When non-null, replies, lines and buffer flushes are forwarded up the chain until they reach
	 * the response whose parent is null.
	 */
	private Response parentResponse;
	/**
	 * Reference point for the elapsed time that flushReply logs when show-time is on.
	 */
	private long startTime;

	/**
	 * Root response with no console and no command id, so lines carry no prefix and stopping is
	 * unavailable.
	 */
	public Response(final Writer writer) {
		this(writer, (Console)null);
	}

	/**
	 * Root response; startTime is stamped here so the elapsed time covers the whole command.
	 */
	public Response(final Writer writer, final Console console) {
		this.busy = false;
		this.debugEnabled = false;
		this.stopRequested = false;
		this.label = null;
		this.flagged = false;
		this.outputBuffer = null;
		this.stringWriter = null;
		this.writer = writer;
		this.session = console;
		this.pendingCode = 0;
		this.pendingMessage = null;
		this.parentResponse = null;
		this.commandId = null;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Root response whose lines are prefixed "[commandId] "; startTime is stamped again after the
	 * delegated constructor runs.
	 */
	public Response(final Writer writer, final String commandId, final StringBuffer outputBuffer, final Console console) {
		this(writer, console);
		this.commandId = commandId;
		this.outputBuffer = outputBuffer;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Child response: commandId stays null, so only the root adds the prefix, and the writer is
	 * left unset because output goes through the parent.
	 */
	private Response(final Response parentResponse, final String commandId) {
		this.stringWriter = null;
		this.parentResponse = parentResponse;
		this.commandId = null;
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Public way to build a child that writes into parentResponse's reply stream.
	 */
	public Response(final Response parentResponse) {
		this(parentResponse, (String)null);
		this.startTime = System.currentTimeMillis();
	}

	private void resetStartTime() {
		this.startTime = System.currentTimeMillis();
	}

	/**
	 * Formats and sends one reply line. Flag b chooses a final line (space) or a continuation line
	 * (dash). Example: (420, null, true, "bob") gives "420 Access denied: bob", and (420, null,
	 * true, null) gives "420 Access denied.". A code missing from the table, such as 207 with
	 * "Stopped", gives "207 Stopped".
	 */
	private void logReply(final int n, final ObjectSignature objectSignature, final boolean b, final String s) {
		final Integer value = new Integer(n);
		// The table is filled only on the first call and is then shared by every instance.
		if (Response.codeTexts == null) {
			Response.codeTexts = new Hashtable<Integer, String>();
			Response.codeTexts.put(new Integer(101), "Help");
			Response.codeTexts.put(new Integer(110), "Starting macro file");
			Response.codeTexts.put(new Integer(111), "Ending macro file");
			Response.codeTexts.put(new Integer(112), "Macro command");
			Response.codeTexts.put(new Integer(191), "Debug");
			Response.codeTexts.put(new Integer(200), "OK");
			Response.codeTexts.put(new Integer(201), "Service ready");
			Response.codeTexts.put(new Integer(202), "Done");
			Response.codeTexts.put(new Integer(203), "Macro");
			Response.codeTexts.put(new Integer(204), "Closing connection");
			Response.codeTexts.put(new Integer(205), "Restart confirmed");
			Response.codeTexts.put(new Integer(206), "Shutdown confirmed");
			Response.codeTexts.put(new Integer(210), "Access level");
			Response.codeTexts.put(new Integer(211), "Access level set to");
			Response.codeTexts.put(new Integer(225), "");
			Response.codeTexts.put(new Integer(226), "");
			Response.codeTexts.put(new Integer(300), "");
			Response.codeTexts.put(new Integer(301), "");
			Response.codeTexts.put(new Integer(400), "Syntax Error");
			Response.codeTexts.put(new Integer(401), "Bad object or device ID");
			Response.codeTexts.put(new Integer(402), "Operation not supported by");
			Response.codeTexts.put(new Integer(403), "Unsupported ramp level");
			Response.codeTexts.put(new Integer(404), "Unsupported ramp time");
			Response.codeTexts.put(new Integer(405), "Parameter out of range");
			Response.codeTexts.put(new Integer(406), "NEW command error");
			Response.codeTexts.put(new Integer(407), "Error processing scene");
			Response.codeTexts.put(new Integer(408), "Operation failed");
			Response.codeTexts.put(new Integer(410), "Macro command error at");
			Response.codeTexts.put(new Integer(413), "Macro file not found");
			Response.codeTexts.put(new Integer(420), "Access denied");
			Response.codeTexts.put(new Integer(421), "Connection refused");
			Response.codeTexts.put(new Integer(422), "Username and Password do not match");
			Response.codeTexts.put(new Integer(430), "Parameter sync failed");
			Response.codeTexts.put(new Integer(425), "");
			Response.codeTexts.put(new Integer(426), "");
			Response.codeTexts.put(new Integer(500), "Internal error");
			Response.codeTexts.put(new Integer(520), "Network unavailable");
			Response.codeTexts.put(new Integer(521), "Unit unavailable");
			Response.codeTexts.put(new Integer(522), "Unit error");
			Response.codeTexts.put(new Integer(523), "Interface error on");
			Response.codeTexts.put(new Integer(600), "Critical operation. Type CONFIRM to continue");
			Response.codeTexts.put(new Integer(601), "Enter password");

		}
		String value2 = Response.codeTexts.get(value);
		// An unknown code falls into the branch below that prints the caller's text directly.
		if (value2 == null) {
			value2 = "";
		}
		// a space after the code marks the final line, a dash a continuation line
		final String string = value.toString() + (b ? " " : "-");
		String s2;
		// Code 300 with a signature ignores the table text, e.g. "300-Name: msg".
		if (n == 300 && objectSignature != null) {
			s2 = string + objectSignature.getDisplayName() + ": " + s;
		}
		else if (value2.length() != 0) {
			s2 = string + value2;
			if (s != null) {
				s2 = s2 + ": " + s;
			}
			else {
				s2 += ".";
			}
		}
		else {
			// With empty table text the caller's message follows the code directly, e.g. (225,
			// false, "x") gives "225-x".
			s2 = string + s;
		}
		this.sendLine(SysEvent.format(s2));
	}

	/**
	 * Queues a reply and sends any earlier pending one first as a continuation line. Example:
	 * setPendingReply(200,"a"), setPendingReply(200,"b"), then flushReply sends "200-OK: a" and
	 * "200 OK: b". On a child the call goes to the root, so only the root ever holds a pending
	 * reply.
	 */
	public synchronized void setPendingReply(final int n, final String s) {
		if (this.parentResponse != null) {
			this.parentResponse.setPendingReply(n, s);
			return;
		}
		if (this.pendingCode != 0) {
			this.logReply(this.pendingCode, this.pendingSignature, false, this.pendingMessage);
		}
		this.pendingCode = n;
		this.pendingMessage = s;
		// Clearing the signature keeps a signature from an earlier code 300 reply from being
		// attached to this one.
		this.pendingSignature = null;
	}

	/**
	 * Same queuing as setPendingReply, but it keeps the signature so a code 300 reply can name its
	 * object.
	 */
	public synchronized void setPendingReplyWithSignature(final int n, final ObjectSignature pendingSignature, final String pendingMessage) {
		if (this.parentResponse != null) {
			this.parentResponse.setPendingReplyWithSignature(n, pendingSignature, pendingMessage);
			return;
		}
		if (this.pendingCode != 0) {
			this.logReply(this.pendingCode, this.pendingSignature, false, this.pendingMessage);
		}
		this.pendingCode = n;
		this.pendingMessage = pendingMessage;
		this.pendingSignature = pendingSignature;
	}

	/**
	 * Each response in the chain records lastSent and passes the line on. The root adds the
	 * "[commandId] " prefix, appends CRLF and flushes after every line. A write failure is printed
	 * to standard error and swallowed, and the line is still logged.
	 */
	public final synchronized void sendLine(String string) {
		this.lastSent = string;
		if (this.parentResponse != null) {
			this.parentResponse.sendLine(string);
			return;
		}
		String s = string;
		if (this.commandId != null) {
			s = "[" + this.commandId + "] " + string;
		}
		if (this.writer != null) {
			try {
				this.writer.write(s + "\r\n");
				this.writer.flush();
			}
			catch (Exception ex) {
				System.err.println("CmdSocket: ERROR ENCOUNTERED WHILE WRITING: " + ex.getMessage());
			}
		}
		this.logResponse(s);
	}

	/**
	 * Writes a batch of lines with one flush at the end. Unlike sendLine, it adds no commandId
	 * prefix.
	 */
	private synchronized void sendLines(final ArrayList<String> list) {
		if (this.parentResponse != null) {
			this.parentResponse.sendLines(list);
		}
		for (final String lastSent : list) {
			this.lastSent = lastSent;
			if (this.writer != null) {
				try {
					this.writer.write(lastSent + "\r\n");
				}
				catch (Exception ex) {
					System.err.println("CmdSocket: ERROR ENCOUNTERED WHILE WRITING: " + ex.getMessage());
				}
			}
			this.logResponse(lastSent);
		}
		if (this.writer != null) {
			try {
				this.writer.flush();
			}
			catch (Exception ex2) {
				System.err.println("CmdSocket: ERROR ENCOUNTERED WHILE FLUSHING: " + ex2.getMessage());
			}
		}
	}

	private void logResponse(final String s) {
		// Non-short-circuit operators are used, so this reads as (showResponses & logEnabled) |
		// verbose, and Clock.isVerbose() is called every time.
		if (Response.showResponsesEnabled & this.logEnabled | Clock.isVerbose()) {
			ObjectSignature objectSignature = null;
			if (this.session != null) {
				// With no session the entry is logged with a null signature.
				objectSignature = this.session.signature;
			}
			SysEvent.log(9, 766, objectSignature, "Response: " + s);
		}
	}

	private void attachObserver(final Observer observer) {
		this.observable.addObserver(observer);
	}

	/**
	 * Sends the pending reply as the final line and then notifies observers. Unlike the setters it
	 * does not forward: a child's pendingCode stays 0, so on a child this only notifies, and the
	 * root's call is the one that ends the reply.
	 */
	public final void flushReply() {
		final Response response = this;
		if (response.parentResponse == null && response.pendingCode != 0) {
			response.logReply(response.pendingCode, response.pendingSignature, true, response.pendingMessage);
			// This branch dereferences session, so with show-time on a root without a console
			// throws NullPointerException here.
			if (Response.showTimeEnabled) {
				final long currentTimeMillis = System.currentTimeMillis();
				String s;
				if (response.commandId != null) {
					s = response.commandId;
				}
				else {
					s = "";
				}
				SysEvent.log(9, 767, response.session.signature, "commandId=" + s + " time=" + Long.toString(currentTimeMillis - response.startTime));
			}
			// Only the code is reset; the stale message and signature are harmless because a code
			// of 0 means nothing is pending.
			response.pendingCode = 0;
		}
		response.observable.notifyObservers();
	}

	/**
	 * Does the same final-line send and timing log as flushReply, without notifying observers.
	 */
	private void flushPendingReply() {
		if (this.parentResponse == null && this.pendingCode != 0) {
			this.logReply(this.pendingCode, this.pendingSignature, true, this.pendingMessage);
			if (Response.showTimeEnabled) {
				final long currentTimeMillis = System.currentTimeMillis();
				String s;
				if (this.commandId != null) {
					s = this.commandId;
				}
				else {
					s = "";
				}
				SysEvent.log(9, 767, this.session.signature, "commandId=" + s + " time=" + Long.toString(currentTimeMillis - this.startTime));
			}
			this.pendingCode = 0;
		}
	}

	/**
	 * Sends the pending reply as a continuation line and clears all three pending fields, so a
	 * later reply cannot send it again; flushBuffer calls this so the reply comes before the 347
	 * lines.
	 */
	public final void sendPendingReply() {
		if (this.parentResponse != null) {
			this.parentResponse.sendPendingReply();
			return;
		}
		if (this.pendingCode != 0) {
			this.logReply(this.pendingCode, this.pendingSignature, false, this.pendingMessage);
			this.pendingCode = 0;
			this.pendingMessage = null;
			this.pendingSignature = null;
		}
	}

	public final Writer getWriter() {
		return this.writer;
	}

	/**
	 * Must be called before run, which reads every field set here; it also replaces the session
	 * given to the constructor.
	 */
	public final void setContext(final CommandRegistry commandContext, final AccessContext accessContext, final String commandName, final StringTokenizer argTokens, final Console session, final String label, final ObjectSignature signature) {
		this.commandContext = commandContext;
		this.accessContext = accessContext;
		this.commandName = commandName;
		this.argTokens = argTokens;
		this.session = session;
		this.label = label;
		this.signature = signature;
	}

	public void run() {
		// Registration lasts only while the command runs, which is the window in which stopCommand
		// can find it. If execute throws, the flush and the removal below are skipped.
		if (this.session != null && this.commandId != null) {
			this.session.responses.put(this.commandId, this);
		}
		this.commandContext.execute(this.accessContext, this.commandName, this.argTokens, this, false, this.session, this.label, this.signature);
		if (this.stopRequested) {
			// Replaces the command's own pending reply, which is first sent as a continuation
			// line, so the final line reads "207 Stopped".
			this.setPendingReply(207, "Stopped");
		}
		this.flushReply();
		if (this.session != null && this.commandId != null) {
			this.session.responses.remove(this.commandId);
		}
	}

	/**
	 * Finds another running command in the same console by its id and sets its stop flag. It
	 * throws when there is no console, no id, or no running command with that id. Stopping only
	 * takes effect when that command checks isStopped or reaches the end of run.
	 */
	public final void stopCommand(final String key) throws CommandInterfaceException {
		if (this.session != null) {
			if (key != null) {
				Response response;
				if ((response = this.session.responses.get(key)) != null) {
					response.stopRequested = true;
					return;
				}
				throw new CommandInterfaceException("Bad ID, or no command found");
			}
			else {
				throw new CommandInterfaceException("No command Id given");
			}
		}
		else {
			throw new CommandInterfaceException("Stop not available");
		}
	}

	/**
	 * Walks up to the root and returns its StringWriter, creating it on first use, so all
	 * responses in a chain write into one shared buffer.
	 */
	public final Writer getBufferWriter() {
		Response parentResponse;
		for (parentResponse = this; parentResponse.parentResponse != null; parentResponse = parentResponse.parentResponse) {
		}
		if (parentResponse.stringWriter == null) {
			parentResponse.stringWriter = new StringWriter();
		}
		return parentResponse.stringWriter;
	}

	// Writes the buffered text line by line, each line prefixed with code 347.
	public final synchronized void flushBuffer() {
		// Buffered text from children is held on the root, so only the root drains it.
		if (this.parentResponse != null) {
			this.parentResponse.flushBuffer();
			return;
		}
		if (this.stringWriter != null) {
			this.sendPendingReply();
			StringBuffer stringBuffer = new StringBuffer();
			StringBuffer stringBuffer2;
			if ((stringBuffer2 = this.stringWriter.getBuffer()) != null) {
				// An empty buffer gets no prefix, so it produces no output.
				if (stringBuffer2.length() > 0) {
					if (this.commandId != null) {
						stringBuffer.append("[" + this.commandId + "] 347-");
					}
					else {
						stringBuffer.append("347-");
					}
				}
				int i = 0;
                // Each segment ending in "\n" is written with that newline as it is, without a CR.
                // The next prefix is added only if text follows. Example: "a\nb" gives "347-a\n"
                // and then "347-b\r\n", while "a\n" gives only "347-a\n".
                int indexOf = stringBuffer2.indexOf("\n");
				while (indexOf >= 0) {
					stringBuffer.append(stringBuffer2.substring(i, indexOf + 1));
					this.writeRaw(stringBuffer.toString());
					stringBuffer = new StringBuffer();
					if (indexOf < stringBuffer2.length() - 1) {
						if (this.commandId != null) {
							stringBuffer.append("[" + this.commandId + "] 347-");
						}
						else {
							stringBuffer.append("347-");
						}
					}
					i = indexOf + 1;
					indexOf = stringBuffer2.indexOf("\n", i);
				}
				if (i < stringBuffer2.length()) {
					// Only a trailing segment without a newline gets "\r\n" added.
					stringBuffer.append(stringBuffer2.substring(i, stringBuffer2.length() + 0) + "\r\n");
					this.writeRaw(stringBuffer.toString());
				}
				// The buffer is emptied so the next flush does not repeat text; the StringWriter
				// itself is kept.
				stringBuffer2.setLength(0);
			}
		}
	}

	/**
	 * Writes text as it is, with no CRLF, no prefix and no response logging; write errors are
	 * dropped silently.
	 */
	private synchronized void writeRaw(final String s) {
		if (this.writer != null) {
			try {
				this.writer.write(s);
				this.writer.flush();
			}
			catch (Exception ex) {
			}
		}
	}

	/**
	 * Queued as pending code 199, so a debug message goes out like any other reply line once the
	 * next reply or flush comes.
	 */
	public final void sendDebug(final String message) {
		if (this.debugEnabled) {
			this.setPendingReply(199, message);
		}
	}

	/**
	 * Writes the message to the event log under this command's signature.
	 */
	public final void log(final String message) {
		SysEvent.log(SysEvent.defaultLevel, SysEvent.defaultCode, this.signature, message);
	}

	public final void enableDebug() {
		this.debugEnabled = true;
	}

	public final StringBuffer getOutputBuffer() {
		return this.outputBuffer;
	}

	private void setOutputBuffer(final StringBuffer outputBuffer) {
		this.outputBuffer = outputBuffer;
	}

	/**
	 * Commands can poll this during long work to end early after stopCommand.
	 */
	public final boolean isStopped() {
		return this.stopRequested;
	}

	/**
	 * Sets the flag to true whatever the argument is.
	 */
	public final void stop(final boolean stopRequested) {
		this.stopRequested = true;
	}

	/**
	 * Packs the command id, the console's display name (when there is a console) and this response
	 * together; a console whose signature is null would throw here.
	 */
	public final CBusUnitInfo createResultInfo() {
		final CBusUnitInfo cBusUnitInfo = new CBusUnitInfo();
		cBusUnitInfo.commandId = this.commandId;
		if (this.session != null) {
			cBusUnitInfo.sessionId = this.session.signature.getDisplayName();
		}
		cBusUnitInfo.response = this;
		return cBusUnitInfo;
	}

	public final boolean isFlagged() {
		return this.flagged;
	}

	public final void setFlagged(final boolean flagged) {
		this.flagged = flagged;
	}

	public final String getLabel() {
		return this.label;
	}

	private void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * Returns the console's outputChannel, or null when there is no console.
	 */
	public final EventManager getPermissions() {
		if (this.session != null) {
			return this.session.outputChannel;
		}
		return null;
	}

	public final AccessContext getAccessContext() {
		return this.accessContext;
	}
}
