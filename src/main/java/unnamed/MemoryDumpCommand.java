/*
 * Dumps up to sixteen bytes of a programming session's unit memory as a nine-line table. The
 * command takes the keyword mem, a session id and a hex start address, finds the session with
 * ProgramSessions.find and sends each table row as a 199 reply. Missing arguments or any keyword
 * other than mem get reply 400, and an unknown session gets 408.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

public final class MemoryDumpCommand extends ListFilterCommand
{
	@Override
	protected final boolean execute (final AccessContext ac, final StringTokenizer st, final Response rsp)
	{
		if (st == null)
		{
			rsp.setPendingReply (400, null);
			return false;
		}
		if (st.hasMoreTokens())
		{
			// The keyword is lower-cased first, so MEM and Mem are accepted too.
			final String type = st.nextToken().toLowerCase();
			if (type.equals ("mem"))
			{
				int addr = 0;
				if (st.hasMoreTokens())
				{
					final String sesId = st.nextToken();
					if (st.hasMoreTokens())
					{
						final String adr = st.nextToken();
						try
						{
							// The address is read as hexadecimal: 1f2 parses to 498.
							addr = Integer.parseInt (adr, 16);
						}
						catch (final Exception e)
						{
							rsp.setPendingReply (408, "Bad address");
						}
						UnitMemory pp;
						if ((pp = ProgramSessions.find (sesId)) == null)
						{
							rsp.setPendingReply (408, "Programming session not found");
							return false;
						}
						// Row 0 holds the address of each column, and rows 1 to 8 each hold one
						// field of every memory byte; every label is nine characters wide so the
						// cells line up.
						final String[] lines = new String[9];
						lines[0] = "--------|";
						lines[1] = "    unit>";
						lines[2] = "  toLoad>";
						lines[3] = "   valid>";
						lines[4] = " current>";
						lines[5] = "  change>";
						lines[6] = " protect>";
						lines[7] = " pmethod>";
						lines[8] = "endparam>";
						// one column per memory location, at most 16 of them
						for (int i = 0; i < 16 && addr + i < pp.memorySize; ++i)
						{
							// For a start of 0x10 in memory whose memorySize is 0x14, only four
							// columns are printed, for locations 10 to 13.
							final String[] array = lines;
							final int n = 0;
							// Only the low eight bits of the address reach toHex2, so column
							// labels repeat every 256 locations.
							array[n] = array[n] + UnitMemory.toHex2 (addr + i & 0xFF) + "|";
							final String[] array2 = lines;
							final int n2 = 1;
							array2[n2] = array2[n2] + UnitMemory.toHex2 (pp.bytes[addr + i].origin) + "|";
							final String[] array3 = lines;
							final int n3 = 2;
							// Flags print as yy for true and nn for false.
							array3[n3] = array3[n3] + (pp.bytes[addr + i].dirty ? "yy" : "nn") + "|";
							final String[] array4 = lines;
							final int n4 = 3;
							array4[n4] = array4[n4] + UnitMemory.toHex2 (pp.bytes[addr + i].mask) + "|";
							final String[] array5 = lines;
							final int n5 = 4;
							array5[n5] = array5[n5] + UnitMemory.toHex2 (pp.bytes[addr + i].value) + "|";
							final String[] array6 = lines;
							final int n6 = 5;
							array6[n6] = array6[n6] + UnitMemory.toHex2 (pp.bytes[addr + i].state) + "|";
							final String[] array7 = lines;
							final int n7 = 6;
							array7[n7] = array7[n7] + UnitMemory.toHex2 (pp.bytes[addr + i].minimum) + "|";
							final String[] array8 = lines;
							final int n8 = 7;
							array8[n8] = array8[n8] + UnitMemory.toHex2 (pp.bytes[addr + i].maximum) + "|";
							final String[] array9 = lines;
							final int n9 = 8;
							array9[n9] = array9[n9] + (pp.bytes[addr + i].locked ? "yy" : "nn") + "|";
						}
						for (int j = 0; j < 9; ++j)
						{
							rsp.setPendingReply (199, lines[j]);
						}
						return false;
					}
					rsp.setPendingReply (400, null);
					return false;
				}
				else
				{
					rsp.setPendingReply (400, null);
				}
				return false;
			}
			else
			{
				rsp.setPendingReply (400, null);
			}
		}
		else
		{
			rsp.setPendingReply (400, null);
		}
		return false;
	}
}
