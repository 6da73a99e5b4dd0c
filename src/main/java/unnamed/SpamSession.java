/*
 * Runs one message generation session on its own thread. run() adds the session to a shared static
 * list, then repeatedly takes a message from its MessageSource, sends it to the network, counts it
 * and sleeps for the interval. It stops when the count reaches the maximum or when stop() sets a
 * stop time. The list and stop commands read that shared list, and the finally block removes the
 * session when run() ends. run() rereads the interval and maximum on every pass.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;

import java.util.Date;
import java.util.Vector;

/**
 * Bus request generation session.
 */
public final class SpamSession
		implements Runnable
{

	private static int sessionCounter = 0;
	private static Vector<SpamSession> activeSessions = new Vector<SpamSession>();

	int id;
	private AccessToken label;
	Date startTime = null;
	private Date stopTime = null;
	private CBusBaseNetwork network = null;
	MessageSource source = null;
	int intervalMs = 100;
	int maxCount = 0;
	int sentCount = 0;

	/**
	 * Synchronized so that sessions built on different threads get distinct ids; the counter
	 * starts at 0, so the first id is 1.
	 */
	private static synchronized int nextId() { return ++sessionCounter; }
	static Vector<SpamSession> getSessions() { return activeSessions; }

	/**
	 * Creates a new spam session for the specified network.
	 *
	 * <network>
	 * network that the session will send
	 * messages to.
	 *
	 * <source>
	 * source to generate the messages
	 * from.
	 */
	public SpamSession(CBusBaseNetwork network, MessageSource source)
	{
		super();
		this.network = network;
		this.source = source;

		this.id = nextId();
	}

	/**
	 * Continously generates messages until stopped.
	 */
	@Override
	public final void run()
	{
		String nextMsg;

		if (this.network == null) return;
		if (this.source == null) return;

		try {
			activeSessions.add(this);
			this.startTime = new Date();

			// stop() stores the current time, so after it is called this check fails on the next
			// pass; a null stop time means no time limit.
			while (this.stopTime == null || stopTime.getTime() > new Date().getTime()) {
				nextMsg = this.source.nextMessage();
				this.sendCommand(this.network, nextMsg);

				this.sentCount++;

				// A maximum of 0 or less means unbounded; with a maximum of 3, the loop breaks
				// right after the third send without a final sleep.
				if ((this.maxCount > 0) && (this.sentCount >= this.maxCount)) break;

				try {
					java.lang.Thread.sleep(intervalMs);
				}
				catch (java.lang.InterruptedException iEx) {}
			}

		} finally {
			activeSessions.remove(this);
		}
	}

	/* Accessor methods */
	private void setNetwork(CBusBaseNetwork network) { this.network = network; }
	private void setSource(MessageSource source) { this.source = source; }
	public final MessageSource getSource() { return this.source; }
	public final int getSentCount() { return this.sentCount; }

	public final void stop() { this.stopTime = new Date(); }
	private void setStopTime(Date value) { this.stopTime = value; }

	public final int getId() { return this.id; }
	public final Date getStartTime() { return this.startTime; }
	private Date getStopTime() { return this.stopTime; }

	public final void setIntervalMs(int value) { this.intervalMs = value; }
	public final int getIntervalMs() { return this.intervalMs; }

	public final void setMaxCount(int value) { this.maxCount = value; }
	public final int getMaxCount() { return this.maxCount; }

	private AccessToken getLabel()
	{
		if (this.label == null) {
			// Created once per session and reused for every send; the name carries the session id.
			this.label = new AccessToken("Spam Session " + this.id);
		}
		return this.label;
	}

	/**
	 * Sends the specified command to the specified network
	 * with a SpamSession access token.
	 *
	 * <network>
	 * network object.
	 *
	 * <cmd>
	 * command to send.
	 */
	private void sendCommand(CBusBaseNetwork network, String cmd)
	{
		MatchAllReply rCmd = new MatchAllReply(null);
		AccessToken aToken = this.getLabel();

		rCmd.context = aToken;
		rCmd.setNetwork(network);
		rCmd.setCommandString(cmd.toUpperCase());
		rCmd.setAwaitConfirm(true);
		rCmd.retryOverride = 0;
		rCmd.setExpectedLines(0);

		try {
			rCmd.send();
		} catch (CBusCommandException cEx) {
			// A failed send still counts: stop() is called, the count is incremented and one more
			// sleep runs before the loop check ends the session.
			this.stop();
		}
	}
}
