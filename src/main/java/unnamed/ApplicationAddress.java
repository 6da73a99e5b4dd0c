package unnamed;

/**
Parses and encodes a short-form application address: a header byte (two hex digits)
followed by a hex prefix and a remainder.
<p>
If bit 7 of the header byte is set (extended form), bits 5-6 hold the group and bits 0-4 the count;
otherwise bits 3-6 hold the group and bits 0-2 the count.
The count is the number of bytes in the hex prefix.
*/

public final class ApplicationAddress {

  /** True if the header byte uses the extended form. */
  private boolean extended = false;

  /** The group field of the header byte. */
  private int group = 0;

  /** The count field of the header byte: the number of bytes in the hex prefix. */
  private int count = 0;

  /**
  The hex digits of the prefix that follow the header byte.
  */
  private String hexPrefix = "";

  /**
  The hex digits that follow the prefix.
  */
  private String remainder = "";


  /*---PRIVATE OPERATIONS---*/
  /**
  Parses a short-form hex-string Application Address, allowing trailing digits after the prefix.
  @param address the string to parse
  @return false if the header is not valid hex or the string is too short
  */
  public final boolean parse (final String address)
  {
    try {
      // PARSE THE HEADER
      return parseHeader(HexUtil.parseHexByte(address.substring(0, 2)), address.substring(2, address.length()), true);
    }
    catch (final StringIndexOutOfBoundsException e) {
      // Strings shorter than two characters end up here and are rejected.
      return false;
    }
    catch (final NumberFormatException e) {
      return false;
    }
  }


  /*---OPERATIONS---*/
  /**
  Parses the header byte and the hex prefix, rejecting trailing digits after the prefix.
  */
  private boolean parseHeader (final int addressByte, final String _hexPrefix)
  {
    return parseHeader(addressByte, _hexPrefix, false);
  }


  /**
  Parses the header byte and the hex prefix.
  Returns false if '_hexPrefix' is shorter than the count requires, or, unless
  'inputIsTerminated' is set, if it is longer.
  */
  private boolean parseHeader (final int addressByte, final String _hexPrefix, final boolean inputIsTerminated)
  {
    // Example: 0x83 is extended with group 0 and count 3, so the prefix must hold 6 hex digits.
    final boolean _extended = (addressByte & 128) != 0 ;

    final int _group;
    final int _count;

    if (_extended) {
      // Example: header 0x1A is not extended and gives group 3 and count 2.
      _group = (addressByte >> 5) & 3;
      _count = addressByte & 31;
    }
    else {
      _group = (addressByte >> 3) & 15;
      _count = addressByte & 7;
    }

    // Each prefix byte is two hex digits, so the count is doubled before comparing with the string
    // length.
    if (_count << 1 > _hexPrefix.length())  return false;
    else if (!inputIsTerminated & _count << 1 < _hexPrefix.length())  return false;

    // Fields are assigned only after validation, so a failed parse leaves the previous values
    // unchanged.
    this.extended = _extended;
    this.group = _group;
    this.count = _count;
    this.hexPrefix = _hexPrefix.substring(0, _count << 1);
    this.remainder = _hexPrefix.substring(_count<<1, _hexPrefix.length());
    return true;
  }


  /**
  Returns the encoded header byte followed by the hex prefix.
  */
  @Override
  public final String toString ()
  {
    return new StringBuilder().append(encodeHeader()).append(hexPrefix).toString();
  }


  /**
  Returns the header byte encoded as two hex digits.
  */
  private String encodeHeader ()
  {
    final String code;
    final int addressByte;

    if (this.extended) {
      // Fields are masked to their bit widths, so out-of-range values are truncated rather than
      // spilling into other fields.
      addressByte = 128 | (this.group&3) << 5 | this.count&31;
    }
    else {
      addressByte = (this.group&15) << 3 | this.count&7;
    }

    code = HexUtil.toPaddedHex(addressByte, 1);
    return code;
  }


  /**
  Returns true if the header byte uses the extended form.
  */
  public final boolean isExtended ()
  {
    return this.extended;
  }


  /**
  Returns the group field of the header byte.
  */
  public final int getGroup ()
  {
    return this.group;
  }


  /**
  Returns the count field of the header byte.
  */
  public final int getCount ()
  {
    return this.count;
  }


  /**
  Returns the encoded header byte as an integer.
  */
  public final int getHeaderByte ()
  {
    return HexUtil.parseHexByte(encodeHeader());
  }


  /**
  Returns the hex prefix, without the header byte and remainder.
  */
  public final String getHexPrefix ()
  {
    return this.hexPrefix;
  }


  /**
  Returns the hex digits following the hex prefix.
  */
  public final String getRemainder ()
  {
    return this.remainder;
  }


  /**
  Returns the value of the byte at 'index' in the hex prefix.
  */
  public final int intByteAt (final int index)
  {
    return HexUtil.parseHexByte(hexByteAt(index));
  }


  /**
  Returns the two hex digits of the byte at 'index' in the hex prefix.
  */
  private String hexByteAt (final int index)
  {
    // 'index' counts bytes, so it is doubled to get the character offset; an index past the prefix
    // throws.
    return this.hexPrefix.substring(index<<1, (index<<1)+2);
  }
}
