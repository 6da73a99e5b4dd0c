package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

import java.math.BigInteger;

/** The HexValue class holds a single hex value. It handles conversion
  * to and from byte array in big endian or little endian formats.
  **/
public final class HexValue
{
    /** BigInteger object to hold the value **/
    private BigInteger val;

    /** Holds the bit size of the value **/
    int bitSize = 32;

    /** Big endian flag **/
    private boolean bigEndian = false;

    /** Constructor 
     *  @param bits Bit size of the value (8, 16, 24, 32, etc)
     *  @param bigEndian if false, reverse array data when converting
     *    to byte array or from byte array to BigInteger
     **/
    public HexValue(int bits, boolean bigEndian)
    {
	this.bigEndian = bigEndian;
	bitSize = bits;
    }

    /** Parse value from string
     *  @param val String to parse value from; a 0b, 0x or $ prefix selects
     *   the base, otherwise it is read as decimal
     *  @param base Not used
     *  @param ff Not used
     **/
    public final void parse(String val, int base, BigInteger ff)
    {
	if (val == null)
	{
	    this.val = null;
	    return;
	}

	// Adjust for the base
	int sindex = 0;
	int radix = 10;
	val = val.toLowerCase();
	if (val.startsWith("0b") == true)
	{
	    radix = 2;
	    sindex = 2;
	}
	else if (val.startsWith("0x") == true)
	{
	    radix = 16;
	    sindex = 2;
	}
	else if (val.startsWith("$") == true)
	{
	    radix = 16;
	    sindex = 1;
	}

	// Convert it
	this.val = new BigInteger(val.substring(sindex, val.length()), radix);
    }

    /** Get a readable hex representation of the value **/
    @Override
    public final String toString()
    {
	if (val == null)
	    return("0x0");
	return("0x" + val.toString(16));
    }

    /** Convert to byte array 
     *  @return Byte array
     **/
    public final byte[] toBytes()
    {
	if (val == null)
	    return(null);

	// Get the number of bytes required to hold the value
	byte out[] = new byte[bitSize / 8];

	// Get the value as bytes
	byte temp[] = val.toByteArray();

	// Determine negative/positive
	boolean negative = false; 
	if (val.compareTo(BigInteger.ZERO) < 0)
	    negative = true;

	// Copy the bytes
	if (bigEndian)
	{
	    // Bytes are taken from the end of temp, so a shorter value is padded at the front
	    // and extra leading bytes are dropped; negatives pad with 0xff.
	    for(int i = 0; i < out.length; i++)
	    {
		if (i < temp.length)
		    out[out.length - i - 1] = temp[temp.length - i - 1];
		else
		    if (negative == true)
			out[out.length - i - 1] = (byte) 0xff;
		    else
			out[out.length - i - 1] = 0;
	    }
	}
	else
	{
	    // Little-endian reverses temp; 0x1234 at 32 bits becomes {0x34, 0x12, 0, 0}.
	    for(int i = 0; i < out.length; i++)
	    {
		if (i < temp.length)
		    out[i] = temp[temp.length - i - 1];
		else
		    if (negative == true)
			out[i] = (byte) 0xff;
		    else
			out[i] = 0;
	    }
	}

	// Return the result
	return(out);
    }

    /** Import the value from a byte array 
     *  @param buf Byte array
     *  @exception PPException if the array does not have the required
     *   number of bytes
     **/
    public final void fromBytes(byte buf[]) throws PPException
    {
	// Check the size
	if (buf.length != this.bitSize / 8)
	    throw(new PPException("Parameter out of range"));
	// Bytes are always read as unsigned, so {0xff, 0xff} at 16 bits gives 65535, not -1.
	if (bigEndian)
	    this.val = new BigInteger(1, buf);
	else
	{
	    byte temp[] = new byte[bitSize / 8];
	    for(int i = 0; i < bitSize / 8; i++)
		temp[i] = buf[bitSize / 8 - i - 1];
	    this.val = new BigInteger(1, temp);
	}
    }

    /** Return the number of bytes required to create the object
     *  @return Byte size
     **/
    public final int getByteSize()
    {
	return(this.bitSize / 8);
    }

    /** Check range 
     *  @param min Minimum value, null to disable minimum check
     *  @param max Maximum value, null to disable maximum check
     *  @param forceFit Force value to fit into range, otherwise return false
     *    if the value is not in range.
     *  @return Return true if number is in range, false otherwise
     **/
    private boolean inRange(String min, String max, boolean forceFit)
    {
	if (this.val == null)
	    return(true);

	// Check for min range
	HexValue hx = new HexValue(this.bitSize, this.bigEndian);
	// A null bound parses to a null value and so skips that check.
	hx.parse(min, 10, null);
	BigInteger mBi = hx.getValue();
	if (mBi != null)
	{
	    if (this.val.compareTo(mBi) < 0)
	    {
		// With forceFit the value is clamped to the bound, but false is still returned.
		if (forceFit)
		    this.val = mBi;
		return(false);
	    }
	}

	// Check for max range
	hx = new HexValue(this.bitSize, this.bigEndian);
	hx.parse(max, 10, null);
	mBi = hx.getValue();
	if (mBi != null)
	{
	    if (this.val.compareTo(mBi) > 0)
	    {
		if (forceFit)
		    this.val = mBi;
		return(false);
	    }
	}

	// Passed all tests
	return(true);
    }

    /** Check if the value has a valid value 
     *  @return Return true if it has valid value
     **/
    private boolean hasValue()
    {
	if (val != null)
	    return(true);
	return(false);
    }

    /** Get BigInteger object holding the value 
     *  @return BigInteger object 
     **/
    private BigInteger getValue()
    {
	return(this.val);
    }
}
