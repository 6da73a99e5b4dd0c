package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Growable byte buffer for building and holding the bytes of a packet or of one instruction's
 * parameter.
 */
public class PacketBuffer
{
	public ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public PacketBuffer()
	{
	}

	public PacketBuffer(byte[] bytes) throws IOException
	{
		writeBytes(bytes);
	}

	/** Appends the low eight bits of value; returns this buffer so calls can be chained. */
	public final PacketBuffer writeByte(int value)
	{
		// Out-of-range values wrap: 0x1FF and -1 are both stored as 0xFF.
		buffer.write(value & 0xff);
		return this;
	}

	public final void writeBytes(byte[] bytes) throws IOException
	{
		buffer.write(bytes);
	}

	/** The byte at the given index, 0 to 255. */
	public final int firstByte(int index)
	{
		// Copies the whole buffer on each call. An index past the end throws
		// ArrayIndexOutOfBoundsException.
		return buffer.toByteArray()[index] & 0xff;
	}

	/** Each byte as two upper-case hex digits, joined by the separator. */
	public final String joinHex(String separator)
	{
		StringBuilder text = new StringBuilder();
		byte[] bytes = buffer.toByteArray();
		for (int i = 0; i < bytes.length; i++)
		{
			if (i > 0)
			{
				text.append(separator);
			}
			String hex = Integer.toHexString(bytes[i] & 0xff).toUpperCase();
			// Single digits are padded: 0x0A gives "0A". An empty buffer gives an empty string.
			text.append(hex.length() < 2 ? "0" + hex : hex);
		}
		return text.toString();
	}
}
