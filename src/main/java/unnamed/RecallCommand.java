/*
 * Builds a recall request to one unit and decodes hex values from its single reply, on top of
 * ReadStatusCommand's transmit and reply storage. configure sets the addressing that matchesReply
 * and matchesEcho check; recall first sets an address through a SetAddressCommand.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

public class RecallCommand extends ReadStatusCommand {
	
	private String altAddress = "";

	/**
	 * Configure recall command membervars
	 */
	@Override
	public final void configure(int unitId, int groupId, int addr) {
		reset();
		this.unit = unitId;
		this.addressA = addr;
		this.addressC = toHex(unitId);
		// altAddress holds addr+128 and addressB holds addr+129, each followed by the group, and
		// matchesReply accepts either at characters 10 to 14.
		this.altAddress = toHex(addr + 128) + toHex(groupId);
		this.addressB = toHex(addr + 128 + 1) + toHex(groupId);
		// Shift binds looser than plus, so addr 3 gives (3+2)<<1 = 10.
		this.expectedB = addr + 2 << 1;
		this.commandString = "\\46" + this.addressC + "09001A" + toHex(groupId) + toHex(addr);
		this.ready = true;
		this.stage = 1;
	}
	
	public final void recall(AccessToken accessToken, int unitId, int groupId, int groupCount, int addr) throws CBusCommandException {
		SetAddressCommand addressCommand = new SetAddressCommand();
		addressCommand.accessToken = accessToken;
		addressCommand.bindNetwork(this.network);
		addressCommand.setAddress(unitId, groupId, addr);
		// Runs only once setAddress returns, as it throws on no reply or a negative
		// acknowledgement; the recall then uses group 1 and groupCount as addr.
		this.configure(unitId, 1, groupCount);
		this.transmit();
		if (!this.hasResponse()) {
			throw new CBusCommandException(827, "No response to recall", 408, "Recall failed");
		}
	}	
	
	public final void send(int unitId, int groupId, int addr) throws CBusCommandException {
		this.configure(unitId, groupId, addr);
		try {
			this.transmit();
		}
		catch(CBusCommandException e) {
			// The original exception is replaced, so callers see only a generic send failure.
			throw new CBusCommandException(827, "Send failed", 408, "Send failed");
		}
		
		if(!this.hasResponse()) {
			throw new CBusCommandException(827, "No response to recall", 408, "Recall failed");
		}
	}
	
	/**
	 * Extracts the values of the requested range from the single reply, or null if there is no usable reply
	 */
	@Override
	public final int[] readRange(int minAddr, int maxAddr) {
		int startIndex = 0;
		int cnt = this.replyCount;
		
		if(cnt != 1) {
			return null;
		}
		String reply = this.replies[0];
		
		if(this.matched) {
			startIndex = 10;
		}
		
		try {
			int max = parseHex(reply.substring(startIndex + 2, startIndex + 4));
			
			// The first reply byte with its top bit flipped, e.g. 0x85 giving 5, bounds the
			// request; the second byte is subtracted from minAddr to give the start.
			if(minAddr + maxAddr - max > (parseHex(reply.substring(startIndex, startIndex + 2)) ^ 128)) {
				return null;
			}
			
			int[] val = new int[maxAddr];
			int count = minAddr - max;
			while(count < maxAddr) {
				val[count] = parseHex(reply.substring(startIndex + 4 + count * 2, startIndex + 4 + count * 2 + 2));
				++count;
			}
			return val;
		}
		catch(Exception e) {
			return null;
		}
		
	}
	
	/**
	 * Extracts the first values of the single reply, or null if the reply holds fewer of them
	 */
	public final int[] readFirst(int addr) {
		int cnt = this.replyCount;
		if(cnt != 1) {
			return null; //We don't have a valid reply
		}
		
		String reply = this.replies[0];
		int offset = this.matched ? 10 : 0;
		
		try {
			// addr must be below the flipped first byte, so 0x85 allows at most 4 values.
			if(addr > (parseHex(reply.substring(offset, offset + 2)) ^ 128) - 1) {
				return null;
			}
			
			int[] val = new int[addr];
			int count = 0;
			while(count < addr) {
				val[count] = parseHex(reply.substring(offset + 4 + count * 2, offset + 4 + count * 2 + 2));
				++count;
			}
			return val;
		}
		catch(Exception e) {
			return null;
		}
		
	}

	@Override
	protected final boolean matchesReply(String response) {
		if(response.length() >= 16) {
			// A 14-character header plus two characters per value: addressA 3 gives 20, and 20, 22
			// or 24 are accepted.
			int expectedLength = 14 + (this.addressA << 1);
			if(this.verifyChecksum(response) && response.substring(2, 4).equals(this.addressC)) {
				if(!response.substring(10, 14).equals(this.addressB) && !response.substring(10, 14).equals(this.altAddress)) {
					return false;
				}
				
				if(response.length() != expectedLength + 4) {
					if(response.length() != expectedLength + 2) {
						if(response.length() == expectedLength) {
						}
						else {
							return false;
						}
					}
				}
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
		
		// This makes both readers skip the 10 header characters.
		this.matched = true;
		return true;
	}

	@Override
	protected final boolean matchesEcho(String prefix) {
		if(prefix.length() >= 6 && prefix.startsWith(this.addressB)) {
			return true;
		}
		return false;
	}
}
