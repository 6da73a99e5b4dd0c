package unnamed;

import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Implements a telnet "write program bytes" command to set the value
 * of one or more bytes of a program memory session.
 * <p>
 *
 * This command is for advanced users of PP.  It takes a series
 * of data bytes with a starting byte address and writes them
 * directly to the session's program memory after a range check.
 * <p>
 *
 * Use: WRITE PROGRAM BYTES <sess-name> <start-addr> <hexbytes>
 *
 * Where:  <start-addr> is the program address (to start at)
 *         <hexbytes> is a string of hex-encoded data bytes
 *                    to be written
 *
 *
 */
public final class WriteProgramBytesCommand extends ListFilterCommand {

    //------------------------------------------------------------------------------
    // INTERFACE METHODS
    //------------------------------------------------------------------------------

    /**
     * Executes the command whenever a telnet client enters a 
     * "WRITE PROGRAM BYTES" telnet command.<p>
     *
     * @param cmdTokens the ordered list of parameter tokens after the command
     *                   keywords in the telnet command string.
     * @param resp the response which the tcp client is waiting for
     *            and must be sent with appropriate data to complete the telnet
     *            transaction.
     * @param ctx the AccessContext in which this command is occurring.
     * @return always false; a single OK response is sent if the update is
     *         successful, otherwise an error response.
     */
    @Override
    protected final boolean execute( AccessContext ctx, StringTokenizer cmdTokens, Response resp )
    {
        // Verify non-null tokens
        if( cmdTokens == null ) {
            resp.setPendingReply( 400, null );
            return false;
        }

        // Verify supplied command content
        if( !cmdTokens.hasMoreTokens() ) {
            resp.setPendingReply( 400, null );
            return false;
        }
        // Locate the session using the supplied name
        String sessionName = cmdTokens.nextToken();

        if( !cmdTokens.hasMoreTokens() ) {
            resp.setPendingReply( 400, null );
            return false;
        }
        String startArg = cmdTokens.nextToken();

        if( !cmdTokens.hasMoreTokens() ) {
            resp.setPendingReply( 400, null );
            return false;
        }
        String byteStrArg = cmdTokens.nextToken();

        // Retrieve program memory
        UnitMemory session = ProgramSessions.find( sessionName );
        if( session == null ) {
            resp.setPendingReply( 408, "Programming session not found" );
            return false;
        }

        // Check start address value
        int startAddress;
        try {
            // The start address is parsed with radix 10, even though the data bytes are hex.
            startAddress = IntParser.parseNumber( startArg, 10, 0 );
        } catch( Exception e ) {
            resp.setPendingReply( 408, "Invalid start address" );
            return false;
        }

        // Get the length of the byte string
        int blen = byteStrArg.length ();
        // Each byte takes two hex characters, so an odd length cannot be split into bytes.
        if( blen%2 != 0 ) {
            resp.setPendingReply( 408, "Bad byte pairs (length not even)" );
            return false;
        }

        // Create an array of bytes to be set in memory
        int[] byteArray = new int[blen/2];

        // Convert the hex data into an array
        for( int i=0; i<blen/2; i++ ) {
            try {
                String byteStr = byteStrArg.substring(i*2,i*2+2);
                // A pair is parsed as hex, for example "1F" gives 31. parseInt also accepts a
                // sign, so a pair like "-1" gives -1, which becomes 0xFF when cast to byte.
                byteArray[i] = Integer.parseInt(byteStr,16);
            } catch( Exception e ) {
                resp.setPendingReply( 408, "Bad byte string (invalid value)" );
                return false;
            }
        }

        // Attempt to write the bytes into the session memory
        try{
            // The ranges are checked before any cell is written, so a rejected request leaves
            // memory unchanged.
            if( startAddress < 0 || startAddress >= session.memorySize ) {
                throw new PPException( "Start address out of range" );
            }
            // Length plus start must not exceed memorySize. For example, with memorySize
            // 256 and start 250, at most 6 bytes are allowed, not 7.
            if( byteArray.length <= 0 || byteArray.length + startAddress > session.memorySize ) {
                throw new PPException( "Byte count out of range" );
            }
            for( int addr = startAddress; addr < startAddress + byteArray.length; addr++ ) {
                session.bytes[addr].value = (byte)byteArray[addr - startAddress];
                // A state of -1 sets every state bit of the written cells. Dirty and origin are
                // not changed here.
                session.bytes[addr].state = -1;
            }
            sendOk( resp );
        } catch( PPArrayIndexException e ) {
            resp.setPendingReply( 461, e.getMessage() );
        } catch( PPBadParameterException e ) {
            resp.setPendingReply( 460, e.getMessage() );
        } catch( PPException e ) {
            resp.setPendingReply( 408, e.getMessage() );
        }

        return false;
    }
}
