package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.core.CBusUnitSpecification;
import com.brinono.cgate.cbus.dev.CBusGOCDimmer;
import com.brinono.cgate.cbus.dev.CBusOEMUnit;
import com.brinono.cgate.cbus.pp.PPArrayIndexException;
import com.brinono.cgate.cbus.pp.PPBadParamFormatException;
import com.brinono.cgate.cbus.pp.PPBadParamValueException;
import com.brinono.cgate.cbus.pp.PPBadParameterException;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.PPNoValidDataException;
import com.brinono.cgate.cbus.pp.unitspec.Param;
import com.brinono.cgate.cbus.pp.unitspec.Parameters;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.PP;
import com.brinono.cgate.tag.model.Unit;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import lombok.SneakyThrows;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * Models the memory contents of a C-Bus unit.
 * All memory is tracked with an array holding a memory cell for each byte in the unit.
 * Each cell keeps the value read from the unit, the value set locally, and masks telling which bits are valid or changed.
 * A unit specification defines where each parameter lives in the memory and how it is read and written.
 */
public final class UnitMemory {

private int scratchStart;

private int scratchEnd;

  /*
   * these are the possible settings for the Protection attribute (minimum)
   */
/** No Protection Code level */
  private static byte PROTECTION_NONE_CODE = 0;

/** Checksum Protection Code level */
  private static byte PROTECTION_CHECKSUM_CODE = 2;

/** Lock Protection Code level */
  private static byte PROTECTION_LOCK_CODE = 3;

  /** Factory Protection Code level */
  private static byte PROTECTION_FACTORY_CODE = 4;

/** Special Protection Code level */
  private static byte PROTECTION_SPECIAL_CODE = 5;

  /** factory protection applied to bit parameters */
  private static byte PROTECTION_FACTORY_BIT_CODE = 14;

  /** No Protection Name (lower case only) */
  private static String PROTECTION_NONE_NAME = "none";

  /** Checksum Protection Name (lower case only) */
  private static String PROTECTION_CHECKSUM_NAME = "checksum";

/** Lock Protection Name (lower case only) */
  private static String PROTECTION_LOCK_NAME = "lock";

  /** Factory Protection Name (lower case only) */
  private static String PROTECTION_FACTORY_NAME = "factory";

  /** Special Protection Name (lower case only) */
  private static String PROTECTION_SPECIAL_NAME = "special";

  /*
   * these are the possible settings for the ProgramMethod attribute (maximum)
   * the _CODE values are also used to choose the read and write commands.
   */

  /** DIRECT (program by conventional commands) */
  private static byte PM_DIRECT_CODE = 0;

  /** GIU (program by writing directly to GIU Address space) */
  private static byte PM_GIU_CODE = 1;

  /** GOC programming */
  private static byte PM_GOC_CODE = 2;

/** paged scratch pad programming - requires a page setting */
  private static byte PM_PAGED_CODE = 3;

/** GOC byte programming */
  private static byte PM_GOCBYT_CODE = 4;

  /** secure GIU programming */
  private static byte PM_SGIU_CODE = 5;

/** DALI programming */
  private static byte PM_DALI_CODE = 6;

  /** GOC2 programming */
  private static byte PM_GOC2_CODE = 7;

/** Extended Data Link Table programming. This is similar to GIU mode. */
  private static byte PM_EDLT_CODE = 8;

  /** DIRECT mode name (lower case only) */
  private static String PM_DIRECT_NAME = "direct";

  /** GIU mode name (lower case only) */
  private static String PM_GIU_NAME = "giu";

  /** GOC write pattern mode name (lower case only) */
  private static String PM_GOC_NAME = "goc";

  /** Paged scratch pad mode name (lower case only) */
  private static String PM_PAGED_NAME = "paged";

/** GOC byte mode name (lower case only) */
  private static String PM_GOCBYT_NAME = "gocbyt";

/** Secure GIU mode name (lower case only) */
  private static String PM_SGIU_NAME = "sgiu";

  /** DALI mode name (lower case only) */
  private static String PM_DALI_NAME = "dali";

  /** GOC2 mode name (lower case only) */
  private static String PM_GOC2_NAME = "goc2";

  /** EDLT mode name (lower case only) */
  private static String PM_EDLT_NAME = "edlt";

  /** maximum read block size, indexed by program method */
  private static int MAX_BLOCK_SIZES[] = {12, 12, 6, 12, 6, 12, 12, 255, 255};

  /** SIXBIT Size */
  private static int SIXBIT_SIZE = 6;

  /** max write run size, indexed by ProgramMethod value */
  private static int MAX_RUN_SIZES[] = {12, 12, 10, 12, 10, 12, 12, 11, 12};

  /** marks not-set entries */
  private static byte NOT_SET = -1;

  /** the value 0 as a byte */
 private static byte ZERO_MARKER = 0;

  /** address of the unit */
public String  address;

  /** location identifier of the unit */
String location;

  /** tag */
private String tag;

  /** unit type */
String unitType;

  /** firmware version */
String firmwareVersion;

  /** catalog number (optional) */
String catalogNumber;

  /** the unit specification */
  UnitSpec spec = null;

  /** current page (in the scratch pad areas) */
private int currentPage = -1;

  /** size of the memory represented by this UnitMemory object */
  int memorySize = 0;

  /** the bytes in the unit's memory map. Use memorySize for the length */
  ProgramByteCell bytes[];

  /** user label */
String label;

  /** backpointer to owner */
private CGateTagDatabase owner;

  /** pointer to the unit object (matching the address) */
  Object unit;

  /** construct a new one of these things */
  public UnitMemory(String label, String address, String location) {
    this.label = label;
    this.address = address;
    this.location = location;
    resizeMemory(2048);
  }

  /** get the address */
  public final String getAddress() { return address; }

  /** get the location */
  public final String getLocation() { return location; }

  /**
   * resize the memory block. This will create a new memory block if necessary, or change the size of the existing block.
   */
 private void resizeMemory(int newsize) {
    if (bytes == null) {
      // creation of a new block
      bytes = new ProgramByteCell[newsize];
      for (int a = 0; a < newsize; a++) {
        bytes[a] = new ProgramByteCell(this);
      }
      memorySize = newsize;
    } else if (newsize != bytes.length) {
      // increase or decrease
      SysEvent.log(9, 999, null, "Changing memory size to : " + newsize);
      // Resizing keeps existing cells up to the smaller size and adds fresh cells after them.
      int numHolds = (bytes.length < newsize) ? bytes.length : newsize;
      ProgramByteCell newBytes[] = new ProgramByteCell[newsize];
      for (int x = 0; x < numHolds; x++) {
        newBytes[x] = bytes[x];
      }
      for (int y = numHolds; y < newsize; y++) {
        newBytes[y] = new ProgramByteCell(this);
      }
      bytes = newBytes;
      memorySize = newsize;
    }
  }

  /** create a memory block for a unit from scratch. This loads up a unitSpec with parameters and initialises the array. */
  public final void create(String unitType, String firmwareVersion, String catalogNumber)
      throws PPException {

    /* check the parameters */
    if (spec != null)
      throw new PPException("Unit already exists, can not create new");

    /* location needs to be valid */
    Locations.check(location); // throws

    /* as we are creating this is all new by definition */
    this.firmwareVersion = firmwareVersion;
    this.unitType = unitType;
    this.catalogNumber = catalogNumber;

    try {
      spec = UnitSpecLoader.loadForUnit(unitType, firmwareVersion); // can throw

      /* Reload the defaults AFTER establishing the unit spec! */
      reloadDefaults();
      // End markers need the spec, so they are set after it loads. A failure drops the spec again.
      markEndMarkers(); // can throw

    } catch (PPException e) {
      /* drop the spec */
      spec = null;

      throw new PPException(e.getMessage());
    }
  }

  /**
   * for a given start address and number of bytes, return a single string with the values as
   * hex bytes within (ie the contents of a consecutive block of bytes). For each byte that is not set, ?? is returned.
   */
 final String dumpHex(int startaddr, int numbytes) throws PPException {

    /* check parameters */
    if ((startaddr < 0) || (startaddr >= memorySize))
      throw new PPException("Start address out of range");

    // The block must end at or before the last byte of memory. For example, with 2048 bytes,
    // start 2040 and count 8 is accepted.
    if ((numbytes <= 0) || ((numbytes + startaddr) > memorySize))
      throw new PPException("Byte count out of range");

    String retstring = "";

    /* send back what values there are, record as unknown if they are not set */
    for (int pos = startaddr; pos < startaddr + numbytes; pos++) {
      int value = 0;
      // note that we want values 128 to 255...
      try {
        value = readByteUnsigned(pos, "-", "-", false);
      } catch (PPNoValidDataException e) {
        retstring += "??";
        continue;
      }

      String stringvalue = Integer.toString(value, 16);

      // pad as we need 2 digits
      if (stringvalue.length() < 2)
        stringvalue = "0" + stringvalue;

      retstring = retstring + stringvalue;
    }
    return retstring;
  }

  /**
   * write a consecutive block of byte values to the current memory cells.
   */
 final void writeBytes(int startaddr, int[] values) throws PPException {

    /* check parameters */
    if ((startaddr < 0) || (startaddr >= memorySize))
      throw new PPException("Start address out of range");

    // The same bound applies as in dumpHex. A block ending on the last byte is accepted.
    if ((values.length <= 0) || ((values.length + startaddr) > memorySize))
      throw new PPException("Byte count out of range");

    /* store the values and mark every bit as changed */
    for (int pos = startaddr; pos < startaddr + values.length; pos++) {
      bytes[pos].value = (byte)values[pos - startaddr];
      // -1 marks every bit of the byte as changed, so a save writes the whole value.
      bytes[pos].state = -1;
    }
  }

  /** for tests - retrieve a sixteen byte chunk. This is table format with strings for each piece of memory attribute */
  final String[] dumpTable(int start) {

  /* send an array of strings back as rows of a display */
    String dump[] = new String[9];

    dump[0] = "--------|";
    dump[1] = "    unit>";
    dump[2] = "  toLoad>";
    dump[3] = "   valid>";
    dump[4] = " current>";
    dump[5] = "  change>";
    dump[6] = " protect>";
    dump[7] = " pmethod>";
    dump[8] = "endparam>";

    for (int d = 0; (d < 16) && ((start + d) < memorySize); d++) {
      dump[0] += toHex2((start + d) & 0xFF) + "|";
      dump[1] += toHex2(bytes[start + d].origin) + "|";
      dump[2] += ((bytes[start + d].dirty) ? "yy" : "nn") + "|";
      dump[3] += toHex2(bytes[start + d].mask) + "|";
      dump[4] += toHex2(bytes[start + d].value) + "|";
      dump[5] += toHex2(bytes[start + d].state) + "|";
      dump[6] += toHex2(bytes[start + d].minimum) + "|";
      dump[7] += toHex2(bytes[start + d].maximum) + "|";
      dump[8] += ((bytes[start + d].locked) ? "yy" : "nn") + "|";
    }
    return dump;
  }

  /**
   * load up a unitSpec with parameters from either a tag path or a physical address.
   * This does the following:
   * load a unit specification for the unit,
   * read the unit's memory (or the database unit's pp values) into the memory array.
   * @param location location
   * @param address address
   * @param setpp should the memory be loaded from the unit's data
   * @param tags tags
   * @param node node
   * @param eventList event list
   * @param response response
   * @param token token
   * @throws PPException exception
   */
 public final void load(String location, String address, boolean setpp, ArrayList<String> tags, ParameterNode node, ArrayList<String> eventList, Response response, AccessToken token) throws PPException {

    /* check the parameters */
    if ((address == null))
      throw new PPException("Bad address");

    /* location needs to be valid */
    Locations.check(this.location); // throws

    /* find the unit object */
    unit = UnitMemory.findUnitObject(location, address); // throws

    String load_versionString = null;
    String load_unitTypeString = null;
    String load_catalogString = null;

    /* establish the type and version for the unit. This is different for a database unit. */
    if (unit instanceof CBusUnit) {
	  CBusUnit cbusUnit = (CBusUnit) unit;
	  load_versionString = cbusUnit.getFirmwareVersion();
	  load_unitTypeString = cbusUnit.getUnitType();
	  load_catalogString = cbusUnit.getCatalogNumber();

      /* get the memory size from the static factory and set it */
	  int memorysize = CBusUnitSpecification.getMemoryPages(cbusUnit.getUnitAddress(), load_unitTypeString, load_versionString, load_catalogString);
      if (memorysize > 0)
        resizeMemory(memorysize << 8);
    } else if (unit instanceof Unit) {
      /* use firmwareVersion, unitType, catalogNumber in the unit object */
      Unit dbUnit = (Unit) unit;
      load_versionString = dbUnit.getFirmwareVersion();
      load_unitTypeString = dbUnit.getUnitType();
      load_catalogString = dbUnit.getCatalogNumber();

      /* get the memory size from the static factory and set it */
      int memorysize = CBusUnitSpecification.getMemoryPages(Integer
          .parseInt(dbUnit.getAddress()), load_unitTypeString, load_versionString, load_catalogString);
      if (memorysize > 0)
        resizeMemory(memorysize << 8);
    } else {
      throw new PPException("Unknown unit");
    }

    // Type and version must both be known to pick the unit spec.
    if ((load_unitTypeString == null) || (load_versionString == null))
      throw new PPException("Bad unit type or version");

    unitType = load_unitTypeString;
    firmwareVersion = load_versionString;
    catalogNumber = load_catalogString;

    /* load the unit specification */
    try {
      spec = UnitSpecLoader.loadForUnit(load_unitTypeString, load_versionString);
      /* note end markers can be established */
      markEndMarkers(); // throws
    } catch (PPException e) {
      /* load has failed so get rid of the old spec if any */
      spec = null;
      throw new PPException(e.getMessage());
    }

    /* retrieve the parameters matching the tags */
    Iterator<Param> params = spec.getParams(tags); // throws
    if (params == null)
      throw new PPException("No parameters");
    if (!params.hasNext() && (response != null)) {
      String mssg = "No parameters found to load";
      if (!tags.isEmpty())
        mssg += " with tags: " + tags.toString();

      response.setPendingReply(199, mssg); // single line error
    }

    /* read unit values into the memory block. Different code for CBus or Database unit access. */
    boolean usePP = setpp || (unit instanceof Unit);
    if (usePP) {
      if (spec == null)
        throw new PPException("Bad unit specification");

      /* types need to be known by now */
      boolean isCBusUnit = unit instanceof CBusUnit;
      boolean isDBUnit = unit instanceof Unit;
      if (!isCBusUnit && !isDBUnit)
        throw new PPException("Unable to load unit data");

      while (params.hasNext()) {
        Param param = params.next();
        if (isDBUnit)
          loadParamFromUnit(param, (Unit) unit, eventList);
        else
          markParam(param, 0, false, false, true); // throws - mark the bytes to be read from the unit
      }
      if (!isDBUnit) {
	    // Reads stay inside a 256 byte page unless the unit is a StatusCheck.
	    boolean lockmark = !(unit instanceof StatusCheck); // keep reads within a 256 byte page
	    readUnit((CBusUnit) unit, lockmark, node, token); // throws
	    // Array remapping must follow the read so that it works on the fresh unit values.
	    remapArrays(true);
      }
    }
  }

  /**
   * returns one line per memory cell with the bits of its unit value.
   */
  private String describeBytes(ProgramByteCell[] bytes) {

    StringBuilder hold = new StringBuilder();
    for (int x = 0; x < bytes.length; x++) {

      StringBuilder hold2 = new StringBuilder().append(Integer.toHexString(x)).append(": ");
      byte mark = bytes[x].origin;

      StringBuilder bits = new StringBuilder();
      bits.append("[");
      bits.append((((mark & 0x80) == 0x80) ? 1 : 0) + " ");
      bits.append((((mark & 0x40) == 0x40) ? 1 : 0) + " ");
      bits.append((((mark & 0x20) == 0x20) ? 1 : 0) + " ");
      bits.append((((mark & 0x10) == 0x10) ? 1 : 0) + " ");
      bits.append((((mark & 0x08) == 0x08) ? 1 : 0) + " ");
      bits.append((((mark & 0x04) == 0x04) ? 1 : 0) + " ");
      bits.append((((mark & 0x02) == 0x02) ? 1 : 0) + " ");
      bits.append((((mark & 0x01) == 0x01) ? 1 : 0) + "]");

      hold.append(hold2.append(bits.toString()).append("\n").toString());
    }
    return hold.toString();

  }

  /** debugging */
private static String describeBits(byte value) {

    StringBuilder hold = new StringBuilder();
    hold.append("[");
    hold.append((((value & 0x80) == 0x80) ? 1 : 0) + " ");
    hold.append((((value & 0x40) == 0x40) ? 1 : 0) + " ");
    hold.append((((value & 0x20) == 0x20) ? 1 : 0) + " ");
    hold.append((((value & 0x10) == 0x10) ? 1 : 0) + " ");
    hold.append((((value & 0x08) == 0x08) ? 1 : 0) + " ");
    hold.append((((value & 0x04) == 0x04) ? 1 : 0) + " ");
    hold.append((((value & 0x02) == 0x02) ? 1 : 0) + " ");
    hold.append((((value & 0x01) == 0x01) ? 1 : 0) + "]");
    return hold.toString();
  }

 /**
  * looks at all array parameters with an ArrayMap and remaps their array elements.
  *
  * This fn is called by the 'load' or 'save' method so that the direction of the remapping is controlled.
  *
  * @param isLoad true when loading from the unit, false when saving
  */
 private void remapArrays(boolean isLoad) throws PPException {

    Iterator<Param> params = spec.getAllParams();

    // Loop through params and find those that need remapping.
    while (params.hasNext()) {

        Param param = params.next();

        if ((param.getArrayMap() != null) && (!param.getArrayMap().equals(""))) // not null and not == ""
        {

            /* check that arrayMap and arraySize parameters match up */
            String[] mapArray = param.getArrayMap().split(" ");
            if (mapArray.length != Integer.parseInt(param.getArraySize())) {
                throw new PPException("ArrayMap size doesn't match ArraySize in the unit spec for "
                        + unitType
                        + " param"
                        + " with description: "
                        + param.getDescription());
            }

            /* check that arrayMap isn't trying to map an index that doesn't exist */
            Integer[] indexArray = new Integer[mapArray.length];
            for (int i = 0; i < mapArray.length; i++) {
                // Map entries count from 1. For example, "2 3 1" becomes indexes 1, 2 and 0.
                indexArray[i] = Integer.parseInt(mapArray[i]) - 1; // the map counts from 1
                if (indexArray[i] > mapArray.length) {
                    throw new PPException(
                            "IndexOutOfBounds: ArrayMap is trying to map element " + indexArray[i] + " but there are only "
                                + mapArray.length + " elements to be mapped for " + unitType
                                + " param with description: " + param.getDescription());
                }
            }

            if (!isLoad) {
                // we're going to create a new indexArray for the save loop below instead of indexing differently.
                Integer[] indexArray2 = new Integer[mapArray.length];
                // Saving uses the inverse of the map. For example, indexes 1, 2, 0 become 2, 0, 1,
                // so a load followed by a save restores the unit's order.
                for (int i = 0; i < mapArray.length; i++)
                    indexArray2[indexArray[i]] = i;

                indexArray = indexArray2;
            }

            /* Remap the array indexes */
            List<Byte> swap = new ArrayList<>();

            for (int i = 0; i < parseArraySize(param); i++) {
                // move values from original bytes array into temp swap array in
                // correct order
                if (isLoad) {
                    // All elements are copied out before any are written back, because the remap
                    // overwrites in place.
                    swap.add(bytes[parseAddress(param) + i * (1 + parseArraySkip(param))].origin);
                } else {
                    swap.add(bytes[parseAddress(param) + i * (1 + parseArraySkip(param))].value);
                }
            }

            for (int i = 0; i < parseArraySize(param); i++) {
                // move data from temp swap list to origin or value in the
                // remapped order. Only the parameter's bits are replaced.
                if (isLoad) {
                    // Element i goes to slot indexArray[i]. Only the parameter's bit range of the
                    // target byte changes.
                    bytes[parseAddress(param) + indexArray[i] * (1 + parseArraySkip(param))].origin = remapBits(
                        swap.get(i).byteValue(),
                            bytes[parseAddress(param) + indexArray[i] * (1 + parseArraySkip(param))].origin,
                        parseBitAddress(param), parseBitSize(param));
                } else {
                    bytes[parseAddress(param) + indexArray[i] * (1 + parseArraySkip(param))].value = remapBits(
                        swap.get(i).byteValue(),
                            bytes[parseAddress(param) + indexArray[i] * (1 + parseArraySkip(param))].value,
                        parseBitAddress(param), parseBitSize(param));
                }
            }
        }
    }

}

 /**
  * Takes the bits in the given range from inByte and the rest of the bits from masterByte.
  *
  * @param inByte - the byte that bits are being taken out of.
  * @param masterByte - This is the existing byte. The bits NOT being pulled from inByte byte are taken from here.
  * @param bitAddress - This is the LSB of the bit range to be mapped.
  * @param bitSize - This is how many bits are being taken from inByte starting with the LSB.
  * @return byte - the combined byte.
  */
 private static byte remapBits(byte inByte, byte masterByte, int bitAddress, int bitSize) throws PPException {

    if ((bitAddress + bitSize) > 8)
        throw new PPException(
                "remapMemoryBlock was called with an invalid combination of offset and size.");

    int mask = 0x01;
    mask = mask << bitAddress;
    // The mask is widened one bit per step. For example, bitAddress 2 and bitSize 3 give 0x04,
    // then 0x0C, then 0x1C.
    for (int i = 0; i < (bitSize - 1); i++) {
        mask |= (mask << 1); // widen the mask according to the specified size
    }

    // keep the non-masked bits of masterByte and use the masked bits from inByte.
    byte returnByte = (byte) (((inByte & mask) | (masterByte & ~mask)) & 0xFF);

    return returnByte;
}

  /** saves the memory into the destination unit (the loaded unit if no address is given) */
  public final void save(String location, String address, ArrayList<String> files, ParameterNode node, Response response, AccessToken token) throws PPException {

    /* find the destination */
    Object destUnit = (address == null) ? unit : UnitMemory.findUnitObject(location, address); // throws

    /* location needs to be valid */
    Locations.check(this.location); // throws

    /* if the destUnit is different from the UnitMemory unit then check for type and version matches */
    if (destUnit != unit) {
      String mem_versionString = null;
      String mem_unitTypeString = null;

      if (destUnit instanceof CBusUnit) {
        CBusUnit destCbus = (CBusUnit) destUnit;
        /* ask the unit for its type and version */
        if (destCbus.matchesTypeAndVersion(token, unitType, firmwareVersion) == false)
          throw new PPException("Destination version or type do not match source" +
              " (physical unit gives different type or version)");
        mem_versionString = destCbus.getFirmwareVersion();
        mem_unitTypeString = destCbus.getUnitType();
      } else if (destUnit instanceof Unit) {
        mem_versionString = ((Unit) destUnit).getFirmwareVersion();
        mem_unitTypeString = ((Unit) destUnit).getUnitType();
      } else {
        throw new PPException("Unknown destination object");
      }

      /* check the type and version. None must be null */
      if ((mem_unitTypeString == null) || (mem_versionString == null) || (!unitType.equals(mem_unitTypeString)) || (!firmwareVersion.equals(mem_versionString)))
        throw new PPException("Destination version or type do not match source");
    }
    // Bytes without valid data are marked for reading only when saving to a different unit, so the
    // full contents can be copied.
    boolean sameUnit = (unit == destUnit);
    boolean readsSourceUnit = unit instanceof CBusUnit;

    requireSpec(); // throws PPException
    /* retrieve the parameters matching the tags */
    Iterator<Param> params = spec.getParams(files); // throws

    if ((params == null) || (!params.hasNext())) {
      if (response != null) {
        String mssg = "No parameters found to save";
        if (!files.isEmpty())
          mssg += " with tags: " + files.toString();

        response.setPendingReply(199, mssg); // single line error
      }
    } else {
      /* mark the bytes to read from the source unit */
      while (params.hasNext()) {
        Param param = params.next();
        if (readsSourceUnit)
          markParam(param, 0, false, !sameUnit, false);
      }
      if (readsSourceUnit) {
        boolean lockmark = !(unit instanceof StatusCheck);

        readUnit((CBusUnit) unit, lockmark, node, token);
        // Saving remaps from memory order back to the unit's array order before writing.
        remapArrays(false);
      }

      /* now save myself into the destination unit and its PP set */
      if (destUnit instanceof CBusUnit) {
        CBusUnit cbusTarget = (CBusUnit) destUnit;
        /* save the memory into the destination unit */
        saveUnit(node, cbusTarget, token);
        cbusTarget.setCatalogNumber(catalogNumber);
      } else if (destUnit instanceof Unit) {
        Unit dbTarget = ((Unit) destUnit);
        /* store my PP values into the database unit */
        storePpValues(dbTarget);
        dbTarget.setCatalogNumber(catalogNumber);
      } else {
        throw new PPException("unknown destination type");
      }
    }
  }

  /**
   * Load a parameter value from the pp set of a database unit, or its default if the unit has no such pp.
   * @param param - the required parameter
   * @param unit - the unit to load the parameter from
   * @param eventList - holds events
   * @throws PPException - problems with the pp, index, parameter, or unit
  */
 private void loadParamFromUnit(Param param, Unit unit, ArrayList<String> eventList) throws PPException {

    if (param == null)
      throw new PPBadParameterException("Bad parameter");

    if (unit == null)
      throw new PPException("Bad database Unit");

    String paramName = param.getName();
    if (paramName == null)
      throw new PPException("Bad name in param");

    PP foundPP = null;

    Enumeration ppEnum = unit.enumeratePP();
    PP pp = null;

    while (ppEnum.hasMoreElements()) {
        pp = (PP) ppEnum.nextElement();
        String ppName = pp.getName();

        if ((paramName != null) && (paramName.equals(ppName))) {
            foundPP = pp;
            break;
        }
    }

    // found a pp then load up the bytes. Validation happens in setParamValue
    if (foundPP != null) {
        // An existing PP value replaces the default.
        setParamValue(param, foundPP.getValue(), 0, eventList);
    }
    else{
        // if no pp found, then use default values
        String defaultValue = param.getDefaultValue();
        if(defaultValue != null){
                setParamValue(param, defaultValue, 0, eventList);
        }
    }
  }

  /**
   * Marks the bytes of a parameter to be read from the unit, and records its protection and program method.
   * @param param - the param
   * @param index - the first array index to mark
   * @param checkPPChange - mark bytes with local changes
   * @param checkStateChange - mark bytes without valid unit data
   * @param markClean - mark all bytes
  */
 void markParam(Param param, int index, boolean checkPPChange, boolean checkStateChange, boolean markClean)
      throws PPException {

    int address, size; // used in calculation
    int arrayskip; // values to skip to next element for arrays with an interleaved repeat distance.
    byte protection; // minimum operation code such as none, factory, chksum, special, or lock
    byte pmethod; // maximum operation code, e.g. method used to save the data.
    boolean typebit; // work out if type is bit

    if (param == null)
      throw new PPBadParameterException("Bad parameter");

    address = parseAddress(param);
    size = parseArraySize(param);
    arrayskip = parseArraySkip(param);
    protection = protectionCode(param);
    pmethod = programMethodCode(param);
    // A sixbit parameter always covers 6 bytes, whatever its ArraySize.
    if (param.getType().toLowerCase().equalsIgnoreCase("sixbit"))
      size = SIXBIT_SIZE;

    /* if the param is an int - cover at least the bytes of its bit size */
    if (param.getType().toLowerCase().equalsIgnoreCase("int")) {
    	// For example, bitSize 12 needs 2 bytes.
    	int sizeIWouldLikePlease = (parseBitSize(param) + 7) / 8;
    	if (size < sizeIWouldLikePlease)
    		size = sizeIWouldLikePlease;
    }

    // check type
    typebit = param.getType().toLowerCase().equalsIgnoreCase("bit");

    for (int num = index; num < size; num++) {
        int loc = address + ((arrayskip + 1) * num);

        boolean updated = (bytes[loc].state != 0);
        boolean protect = (bytes[loc].mask == -1);

        if (typebit) {
            if (protection != PROTECTION_FACTORY_CODE) {
                // Bits are marked for reading when changed and not fully valid, or when reading
                // everything. They are also marked when local changes are checked and the byte
                // changed, or when state is checked and the byte is not fully valid.
                bytes[loc].dirty = (updated & !protect) || (markClean) || (checkPPChange & updated)
                    || (checkStateChange & !protect);
            } else {
                // factory protected bits are written partially
                protection = PROTECTION_FACTORY_BIT_CODE;
                bytes[loc].dirty = true;
            }
        } else {
            bytes[loc].dirty = ((markClean) ||
                (checkPPChange & updated) ||
                (checkStateChange & !protect));
        }

        bytes[loc].minimum = protection;
        bytes[loc].maximum = pmethod;
    }
}

  /**
   * Reads the marked (dirty) bytes of the connected unit into the memory, in blocks suited to each program method.
   * The read bytes are marked valid and no longer dirty.
   */
 void readUnit(CBusUnit unit, boolean islocked, ParameterNode killNode, AccessToken token)
      throws PPException {

    /* find the start points and sizes of the blocks to read */
    int[] startpoint = new int[(memorySize / SIXBIT_SIZE) + 1]; // sixbit is smallest
    int[] length = new int[(memorySize / SIXBIT_SIZE) + 1];
    int totalLength = 0;
    int numblocks = 0;
    int pos = 0;

    for (int a = 0; a < startpoint.length; a++) {
      startpoint[a] = NOT_SET;
    }

    while (pos < memorySize) {
      if (bytes[pos].dirty) {
        /* we have a dirty byte. find start and run of dirty bytes. */
        int blocklength = MAX_BLOCK_SIZES[bytes[pos].maximum]; // byte read limit on the command used
        startpoint[numblocks] = pos; // start read point

        int runlength = blocklength;

        if (islocked) {
          // Reads may not cross a 256 byte page when locked. For example, pos 0x1FA leaves 6
          // bytes, so a 12 byte block is cut to 6.
          int toEndOfPage = 256 - (pos & 0xFF); // no reads over 256 boundary
          if (toEndOfPage == 0)
            toEndOfPage = blocklength;
          runlength = (toEndOfPage < blocklength) ? toEndOfPage : blocklength;
        }

        // Runs longer than the paged limit (12) are trimmed back to the last dirty byte. This
        // avoids reading a long tail of unneeded bytes. The scan stops at pos + 1, so a trimmed
        // run is never shorter than 2 bytes.
        if (runlength > MAX_BLOCK_SIZES[PM_PAGED_CODE]) {
          // long runs end at the last dirty byte
          int ptr;
          // The scan starts at the last byte the run could cover, capped at the end of memory.
          for (ptr = ((pos + runlength < memorySize) ? pos + runlength : memorySize) - 1;
              (ptr > (pos + 1)) && ((bytes[ptr] == null) || !bytes[ptr].dirty); ptr--) {
          }

          runlength = (ptr - pos) + 1;
        }

        length[numblocks] = runlength;
        totalLength += runlength;
        // Skipping the whole block means bytes inside it are read even if they are not dirty.
        pos += length[numblocks];
        numblocks++;
      } else {
        pos += 1;
      }
    }

    int bytesRead = 0;

    /* read each of those blocks, and write the contents into the memory */
    boolean stopped = false;
    try {
    for (int readBlock = 0; (readBlock < numblocks); readBlock++) {

      // Hiding the kill node aborts the read between blocks. Blocks already read stay in memory,
      // and a halted unit is restarted below.
      if (killNode != null) {
        if (killNode.isHidden()) {
          throw new PPException("Killed");
        }
      }

      if (startpoint[readBlock] < 0)
        break;

      // does this block continue the previous one
      boolean moreToRead = (readBlock > 0) ? (startpoint[(readBlock - 1)] + length[(readBlock - 1)] == startpoint[readBlock]) : false;

      int[] dataPayload;
      switch (bytes[startpoint[readBlock]].maximum) {
        case 0: // PM_DIRECT_CODE
          dataPayload = readBlock(token, unit, startpoint[readBlock], length[readBlock]);
          break;
        case 1: // PM_GIU_CODE
          // The unit is halted once, before the first GIU block. It is restarted after all blocks
          // are read, so it is halted no more than once per call.
          if (!stopped) {
            /* the unit has to be halted to read GIU addresses */
            haltUnit(token, unit);
            stopped = true;
          }
          dataPayload = readGiuBlock(token, unit, startpoint[readBlock], length[readBlock]);
          break;
        case 2: // PM_GOC_CODE
        case 4: // PM_GOCBYT_CODE
          dataPayload = readGocBlock(token, unit, startpoint[readBlock], length[readBlock]);
          break;
        case 3: // PM_PAGED_CODE
          dataPayload = readPagedBlock(token, unit, startpoint[readBlock], length[readBlock]);
          break;
        case 5: // PM_SGIU_CODE
          dataPayload = readGiuBlock(token, unit, startpoint[readBlock], length[readBlock]);
          break;
        case 6: // PM_DALI_CODE
          dataPayload = readGiuBlock(token, unit, startpoint[readBlock], length[readBlock]);
          break;
        case 7: // PM_GOC2_CODE
          dataPayload = readGoc2Block(token, unit, startpoint[readBlock], length[readBlock]);
          break;
        case 8: // PM_EDLT_CODE
          // The initial flag is true unless this block directly continues the previous one.
          dataPayload = readEdltBlock(token, unit, startpoint[readBlock], length[readBlock], !moreToRead);
          break;
        default:
          /* ERROR */
          throw new PPException("Bad ProgramMethod type in read");
      }

      if (dataPayload == null)
        throw new PPException("Read failed");

      // Write to memory and clear dirty bits
      for (int num = 0; ((num < length[readBlock]) && ((startpoint[readBlock] + num) < memorySize)); num++) {
        bytes[startpoint[readBlock] + num].origin = (byte) dataPayload[num];
        // mark clean and valid
        bytes[startpoint[readBlock] + num].dirty = false;
        // A mask of -1 marks every bit of the byte as valid unit data. readByte and the save merge
        // rely on this.
        bytes[startpoint[readBlock] + num].mask = -1;
      }

      if (killNode != null) {
        // report progress
        bytesRead += length[readBlock];
        killNode.setLabel("read " + Integer.toString(bytesRead) + "/" + Integer.toString(totalLength));
      }
    }
    } finally {
    if (stopped) {
      /* restart the unit if it had to be stopped */
      runUnit(token, unit);
    }
    }
  }

  /** issue a read command to the network for a consecutive block of memory addresses */
 private static int[] readBlock(AccessToken token, CBusUnit unit, int startpoint, int length)
      throws PPException {

    MemoryReadCommand readCommand = new MemoryReadCommand();
    readCommand.setAccess(token, unit.getNetwork());

    readCommand.prepareRead(unit.getUnitAddress(), startpoint, length);

    try {
      readCommand.execute();
    } catch (CBusCommandException e) {
      throw new PPException(e.getMessage());
    }
    return readCommand.getData(startpoint, length);
  }

  /** Read 'length' bytes from address. Addresses from 256 up are read with GIU commands. */
  private int[] readGiuBlock(AccessToken token, CBusUnit unit, int startpoint, int length)
      throws PPException {

    int[] dataPayload = null;

    /* check for scratchpad or main memory */
    if (startpoint < 256)
      return readBlock(token, unit, startpoint, length);
    else {
      if (unit instanceof CBusOEMUnit) {
        CBusOEMUnit oemUnit = (CBusOEMUnit) unit;
        synchronized (oemUnit.lock) {
          GiuReadCommand readCommand = new GiuReadCommand();
          readCommand.setAccess(token, unit.getNetwork());

          try {
            // GIU addresses are offset by 256. For example, memory address 0x110 is recalled as
            // GIU address 0x10.
            readCommand.recall(token, unit.getUnitAddress(), startpoint - 256, length, 2);
          } catch (CBusCommandException e) {
            throw new PPException(e.getMessage());
          }

          // The GIU payload starts at index 1, while the EDLT payload below starts at index 0.
          dataPayload = readCommand.getData(1, length);
        }
        return dataPayload;
      } else {
        throw new PPException("Recall failed (unit class does not support GIU recall commands)");
      }
    }
  }

  /**
   * Read from EDLT - This uses a variation of GIU addressing.
   */
  private int[] readEdltBlock(AccessToken token, CBusUnit unit, int startpoint, int length, boolean initialread)
      throws PPException {

    int[] dataPayload = null;

    /* check for scratchpad or main memory */
    if (startpoint < 256)
      return readBlock(token, unit, startpoint, length);
    else {
      if (unit instanceof CBusOEMUnit) {
        CBusOEMUnit oemUnit = (CBusOEMUnit) unit;
        synchronized (oemUnit.lock) {
          EdltReadCommand readCommand = new EdltReadCommand();
          readCommand.setAccess(token, unit.getNetwork());

          try {
            readCommand.recall(token, unit.getUnitAddress(), startpoint - 256, length, 2, initialread);
          } catch (CBusCommandException e) {
            throw new PPException(e.getMessage());
          }

          dataPayload = readCommand.getData(0, length);
        }
        return dataPayload;
      } else {
        throw new PPException("Recall failed (unit class does not support EDLT recall commands)");
      }
    }
  }

  /** Read 'length' bytes in paged mode. On success the page of the start address becomes the current page. */
  private int[] readPagedBlock(AccessToken token, CBusUnit unit, int startpoint, int length)
      throws PPException {

    int[] dataPayload = null;

    ScratchPadReadCommand scratchPadCommand = new ScratchPadReadCommand();
    scratchPadCommand.setAccess(token, unit.getNetwork());

    scratchPadCommand.prepareRead(unit.getUnitAddress(), startpoint, length);

    try {
      scratchPadCommand.execute();
    } catch (CBusCommandException e) {
      throw new PPException(e.getMessage());
    }

    if ((dataPayload = scratchPadCommand.getData(startpoint, length)) != null) {
      // The current page is only updated when data came back. A failed read leaves the previous
      // page in place.
      setCurrentPage(startpoint);
    }
    return dataPayload;
  }

  /**
   * Read block for GOC units. Addresses from 256 up are read with GOC commands.
   *
   * @return an array of ints with the memory contents
   */
 private int[] readGocBlock(AccessToken token, CBusUnit unit, int startpoint, int length)
      throws PPException {

    int[] dataPayload = null;
    if (startpoint < 256)
      return readBlock(token, unit, startpoint, length);

    if (unit instanceof CBusGOCDimmer) {

      CBusGOCDimmer dimmer = (CBusGOCDimmer) unit;

      synchronized (dimmer.gocLock) {
        GocReadCommand readMemCommand = new GocReadCommand();
        readMemCommand.setAccess(token, unit.getNetwork());

        // the read command needs the dimmer state
        readMemCommand.dimmerOn = dimmer.isOn();

        try {
          dataPayload = readMemCommand.recall(token, unit.getUnitAddress(), startpoint - 256, length);
        } catch (CBusCommandException e) {
          throw new PPException(e.getMessage());
        }
      }

    } else {
      throw new PPException("Recall failed (unit class does not support GOC recall commands)");
    }
    return dataPayload;
  }

  /**
   * Read block for GOC2 units. Below 256 a block of at least 12 bytes is read.
   * @return an array of ints with the memory contents
   */
 private int[] readGoc2Block(AccessToken token, CBusUnit unit, int startpoint, int length)
      throws PPException {
    int[] dataPayload = null;
    if (startpoint < 256)
      return readBlock(token, unit, startpoint, Math.max(length, SIXBIT_SIZE * 2));

    if (unit instanceof CBusGOCDimmer) {
      CBusGOCDimmer dimmer = (CBusGOCDimmer) unit;

      synchronized (dimmer.gocLock) {
        GocReadCommand readMemCommand = new GocReadCommand();
        readMemCommand.setAccess(token, unit.getNetwork());

        // the read command needs the dimmer state
        readMemCommand.dimmerOn = dimmer.isOn();

        try {
          dataPayload = readMemCommand.recall(token, unit.getUnitAddress(), startpoint
              - 256, length);
        } catch (CBusCommandException e) {
          throw new PPException(e.getMessage());
        }
      }

    } else {
      throw new PPException("Recall failed (unit class does not support GOC recall commands)");
    }
    return dataPayload;
  }

  /**
   * Stores the parameter values of this memory as the pp set of a database unit.
   * @param unit unit
   */
 private void storePpValues(Unit unit) throws PPException {
    /* check the parameters */
    if (unit == null)
      throw new PPException("Bad param or unit");

    /* check for a spec */
    requireSpec(); // throws PPException
    Iterator<Param> params;
    if ((params = spec.getAllParams()) == null)
      throw new PPException("No params for unit");

    /* building is easier with a vector to add the pps to */
    Vector<PP> vec = new Vector<>();

    while (params.hasNext()) {

      Param param = params.next();

      /* set the value; parameters without valid data are skipped */
      PP hold = new PP();
      try {
        // Parameters lacking valid data are left out of the PP set, not stored as empty.
        hold.setValue(formatParam(param, 0, null));
        hold.setName(param.getName());
        vec.add(hold);
      }
	  catch (PPNoValidDataException e) {
	    continue;
	  }
    }

    /* convert the vector to a PP array ready to set in the object */
    int size = vec.size();
    PP[] pp = new PP[size];
    for (int a = 0; a < size; a++) {
      pp[a] = vec.get(a);
    }

    // The unit's PP set is replaced as a whole, so PPs not built here are dropped.
    unit.setPP(pp);
  }

  /**
   * This function writes the changed bytes to the unit, gathered in runs of the same protection and program method.
   * Factory and special protected bytes are not written.
   */
  void saveUnit(ParameterNode killNode, CBusUnit unit, AccessToken token) throws PPException {

    Vector<ProgramIntSlot> v_Slots = new Vector<ProgramIntSlot>();
    int changedBytes = 0; // changed count
    int savedBytes = 0; // total of runs saved
    boolean haltFlag = false;
    boolean unitHasDelayed = false;
    ProgramIntSlot pv = null;
    // When writing back to the same loaded C-Bus unit, only changed bytes are written. For any
    // other destination, all bytes with valid unit bits are written too, which copies the full
    // contents.
    boolean saveDirtyBitsInBlock = (this.unit instanceof CBusUnit) && (this.unit == unit);
    // This must run before runs are gathered. It widens the changed state of GOC byte and GOC2
    // parameters to whole parameters.
    mergeChangedBits();
    // Forgetting the page makes the first paged write always send a page command.
    resetPage();

    // get a list of runs that are safe to gather together
    for (int i = 0; i < memorySize; i++) {

      byte protection = bytes[i].minimum;
      byte programMethod = bytes[i].maximum;

      // changed bytes, and valid bytes when writing to another unit
      if ((bytes[i].state != 0) || ((bytes[i].mask != 0) && !saveDirtyBitsInBlock)) {
        // Factory and special bytes are skipped, so they break runs. The next written byte starts
        // a new run because it is not adjacent.
        if ((protection == PROTECTION_FACTORY_CODE) || (protection == PROTECTION_SPECIAL_CODE)) {
          continue;
        }
        // A factory bit write merges unit bits with changed bits, so every bit of the byte must
        // have been read first.
        if ((protection == PROTECTION_FACTORY_BIT_CODE) && (bytes[i].mask != -1)) {
          throw new PPException("Cannot write to factory bit in unread byte " + Integer.toString(i));
        }

        if (pv == null) {
          // the first pv in the list
          pv = new ProgramIntSlot(this);
          pv.first = i;
          pv.last = 1;
          // In a ProgramIntSlot, first is the start address, last is the length, count holds the
          // protection and offset holds the program method.
          pv.count = protection;
          pv.offset = programMethod;
        } else {
          boolean savePV = true; // if the run can't be extended, store it

          // extend if the byte is next, has the same protection and program method,
          // doesn't start a page, and the run hasn't reached an end marker
          if ((pv.first + pv.last) == i)
            if (pv.last < MAX_RUN_SIZES[pv.offset])
              if (protection == pv.count)
                if (programMethod == pv.offset)
                  if (i % 256 != 0)
                    if (protection != PROTECTION_SPECIAL_CODE)
                      if (!pv.changed) {
                        savePV = false;
                      }
          if (savePV) {
            // save the PV
            v_Slots.add(pv);
            pv = new ProgramIntSlot(this);
            pv.first = i;
            pv.last = 1;
            pv.count = protection;
            pv.offset = programMethod;
          } else {
            pv.last++;
          }
        }
        // This counts every byte considered for writing, including bytes whose write later does
        // nothing. It is only used for the progress label.
        changedBytes++; // this is the total of possible changes
        // The changed flag of a run carries the end marker of its last byte. An end marker byte
        // closes the run, so the next byte starts a new one.
        pv.changed = bytes[i].locked; // an end marker closes the run
      }
    }

    if (pv != null)
      v_Slots.add(pv);

    // loop through v_Slots and save them; a halted unit runs again however the loop ends
    try {
    for (int saveslot = 0; saveslot < v_Slots.size(); saveslot++) {
      // A kill between slots leaves earlier slots written and already recorded as saved.
      if (killNode != null) {
        if (killNode.isHidden()) {
          throw new PPException("Killed");
        }
      }

      pv = v_Slots.get(saveslot);
      int save[] = new int[pv.last];

      // combine the valid unit bits with the changed bits
      for (int idx = 0; idx < pv.last; idx++) {
        int index = pv.first + idx;
        // Worked example of the merge: origin 0xA5, mask 0xFF, state 0x0F and value 0x03 give 0xA0
        // from the unit and 0x03 from local changes, so 0xA3 is written. Bits that are neither
        // valid nor changed come out as 0.
        int state = (bytes[index].origin & bytes[index].mask & (~bytes[index].state));
        int value = (bytes[index].value & bytes[index].state);
        save[idx] = (state | value) & 0xFF;
      }

      // save the above data.
      switch (pv.offset) {
        case 0: // PM_DIRECT_CODE
          writeBlock(token, unit, pv, save, saveslot);
          break;

        case 1: // PM_GIU_CODE
          /* the unit has to be halted to write GIU addresses */
          if (!haltFlag && (pv.offset == PM_GIU_CODE)) {
            haltUnit(token, unit);
            haltFlag = true;
          }

          writeGiuBlock(token, unit, pv, save, saveslot);
          break;

        case 2: // PM_GOC_CODE
          writeGocBlock(token, unit, pv, save, saveslot);
          break;
        case 3: // PM_PAGED_CODE
          writePagedBlock(token, unit, pv, save, saveslot);
          break;
        case 4: // PM_GOCBYT_CODE
          writeGocBlock(token, unit, pv, save, saveslot);
          break;
        case 5: // PM_SGIU_CODE
          writeGiuBlock(token, unit, pv, save, saveslot);
          break;

        case 6: // PM_DALI_CODE
          // DALI writes wait one second once per save, before the first DALI block.
          if (!unitHasDelayed) {
            try {
              Thread.sleep(1000L); // 1 sec
            } catch (InterruptedException e) {
            }
            unitHasDelayed = true;
          }
          writeGiuBlock(token, unit, pv, save, saveslot);
          break;

        case 7: // PM_GOC2_CODE
          writeGocDimmerBlock(token, unit, pv, save, saveslot);
          break;
        case 8: // PM_EDLT_CODE
          writeGiuBlock(token, unit, pv, save, saveslot);
          break;
        default:
          break;
      }

      // mark data as valid and unchanged
      storeBytes(pv.count, pv.first, pv.last, save);

      savedBytes += pv.last;
      if (killNode != null) {
        // report progress
        killNode.setLabel("saved " + Integer.toString(savedBytes) + "/" + Integer.toString(changedBytes));
      }
    }

    } finally {
    // resume run if we halted it
    if (haltFlag)
      runUnit(token, unit);
    }
    return;
  }

  /**
   * issue a write command to the network - this writes an array of bytes to the unit's memory map.
   * Lock protected bytes are unlocked first.
   */
private static void writeBlock(AccessToken token, CBusUnit unit, ProgramIntSlot pv, int[] save, int index)
      throws PPException {

      switch (pv.count) {
        case 0: // PROTECTION_NONE_CODE
        case 1:
        case 2: // PROTECTION_CHECKSUM_CODE
        case 14: { // PROTECTION_FACTORY_BIT_CODE
            UnitCommand writeCommand = new UnitCommand();
            writeCommand.bind(token, unit.getNetwork());
            // The slot number is passed in the low 8 bits, so it wraps after 255 slots.
            writeCommand.sendCommandWithData(unit.getUnitAddress(), pv.first, index & 0xFF, save, pv.last);
            try {
              writeCommand.send();
            } catch (CBusCommandException e) {
              throw new PPException("Unit save failed (store command failed)");
            }
            if (!writeCommand.isComplete())
              throw new PPException("Unit save failed (no response from unit)");

            if (writeCommand.isFound())
              throw new PPException("Unit save failed (negative acknowledge response from unit)");
          }
            break;

          case 3: { // PROTECTION_LOCK_CODE
            // Lock protected bytes are unlocked with a poll of the start address before the store.
            PollCommand unlock = new PollCommand();
            unlock.bind(token, unit.getNetwork());
            unlock.setTarget(unit.getUnitAddress(), pv.first);

            try {
              unlock.execute();
            } catch (CBusCommandException e) {
              throw new PPException("Unit unlock failed (unlock command failed)");
            }
            if (!unlock.hasResponse())
              throw new PPException("Unit unlock failed (no response to unlock)");

            UnitCommand writeCommand = new UnitCommand();
            writeCommand.bind(token, unit.getNetwork());
            writeCommand.sendCommandWithData(unit.getUnitAddress(), pv.first, index & 0xFF, save, pv.last);
            try {
            	writeCommand.send();
            } catch (CBusCommandException e) {
            	throw new PPException("Unit save failed (store command failed)");
            }
            if (!writeCommand.isComplete())
              throw new PPException("Unit save failed (no response to store command)");

            if (writeCommand.isFound())
              throw new PPException("Unit save failed (negative acknowledge response to store command)");
          }
            break;
          // Protections not listed here, such as factory and special, send nothing, but the caller
          // still records the run as saved.
          default:
            break; // nothing is written for other protections
        }

        return;
}

  /** write a run of bytes; addresses from 256 up are written with GIU commands */
 private void writeGiuBlock(AccessToken token, CBusUnit unit, ProgramIntSlot pv, int[] save, int index)
      throws PPException {

    /* check for scratchpad or main memory */
    if (pv.first < 256)
      writeBlock(token, unit, pv, save, index & 0xFF);
    else {
      if (unit instanceof CBusOEMUnit) {
        CBusOEMUnit oemUnit = (CBusOEMUnit) unit;

        synchronized (oemUnit.lock) {
          GiuWriteCommand writeCommand = new GiuWriteCommand();
          writeCommand.setAccess(token, unit.getNetwork());

          try {
            writeCommand.store(token, unit.getUnitAddress(), (pv.first) - 256, save);
          } catch (CBusCommandException e) {
            throw new PPException("Unit save failed (GIU store command failed)");
          }
        }
      } else {
        throw new PPException("Unit save failed (unit class does not support GIU store commands)");
      }
    }
}

  /** halt the units program */
 private void haltUnit(AccessToken token, CBusUnit unit) throws PPException {

    setRunFlag(token, unit, false);
}

  /** restart the running of the units program */
 private void runUnit(AccessToken token, CBusUnit unit) throws PPException {

    setRunFlag(token, unit, true);
}

  /**
   * issue a giu write command to the network - this writes the run flag.
   * true sets the run flag, false halts the unit.
   */
  private static void setRunFlag(AccessToken token, CBusUnit unit, boolean runflag)
      throws PPException {

    try {
      GiuWriteCommand writeCommand = new GiuWriteCommand();
      writeCommand.setAccess(token, unit.getNetwork());
      writeCommand.setRunFlag(token, unit.getUnitAddress(), runflag);
    } catch (CBusCommandException e) {
      throw new PPException("Set or reset of run/halt flag failed");
    }
  }

 private static void pause() {

    try {
      Thread.sleep(1000L); // 1 sec pause
    } catch (InterruptedException ie) {
    }
  }

  private static void doNothing () { }

  /**
   * Write block for GOC units. Addresses from 256 up are written with GOC commands.
   *
   * @throws PPException Throws an appropriate exception on error
   */
private void writeGocBlock(AccessToken token, CBusUnit unit, ProgramIntSlot pv, int[] save, int index)
      throws PPException {

    /* check for scratchpad or main memory */
    if (pv.first < 256)
      writeBlock(token, unit, pv, save, index);
    else {
      GocWriteCommand writeMemCommand = new GocWriteCommand();
      writeMemCommand.setAccess(token, unit.getNetwork());

      try {
        writeMemCommand.setData(unit.getUnitAddress(), pv.first - 256, index & 0xFF, save, pv.last);
        writeMemCommand.execute();
      } catch (CBusCommandException e) {
        throw new PPException("Store failed: " + e.getMessage());
      }

      if (writeMemCommand.isNak())
        throw new PPException("Store failed: Negative Acknowledge response");
    }

  }

  /** Write block for GOC dimmers. Addresses from 256 up are written with GOC commands carrying the dimmer state. */
 private void writeGocDimmerBlock(AccessToken token, CBusUnit unit, ProgramIntSlot pv, int[] save, int index)
      throws PPException {

    /* check for scratchpad or main memory */
    if (pv.first < 256)
      writeBlock(token, unit, pv, save, index);
    else {
      if (unit instanceof CBusGOCDimmer) {
        CBusGOCDimmer dimmer = (CBusGOCDimmer) unit;
        synchronized (dimmer.gocLock) {
          GocWriteCommand writeMemCommand = new GocWriteCommand();
          writeMemCommand.setAccess(token, unit.getNetwork());

          // the write command needs the dimmer state
          writeMemCommand.dimmerOn = dimmer.isOn();

          try {
            writeMemCommand.setData(unit.getUnitAddress(), pv.first - 256, index & 0xFF, save, pv.last);
            writeMemCommand.execute();
          } catch (CBusCommandException e) {
            throw new PPException("Store failed: " + e.getMessage());
          }

          if (writeMemCommand.isNak())
            throw new PPException("Store failed: Negative Acknowledge response");
        }

      } else {
        throw new PPException("Store failed (unit class does not support GOC store commands)");
      }

    }

  }

  /**
   * Write block for scratch pad memory mode. Sets the page first if it is not the current page.
   */
 private void writePagedBlock(AccessToken token, CBusUnit unit, ProgramIntSlot pv, int[] save, int index)
      throws PPException {

    /* check the paging */
    if (!isCurrentPage(pv.first)) {
      PageCommand pageCommand = new PageCommand();
      pageCommand.bind(token, unit.getNetwork());
      pageCommand.configure(unit.getUnitAddress(), pageOf(pv.first));
      try {
        pageCommand.send();
      } catch (CBusCommandException e) {
        throw new PPException("Page setting failed: " + e.getMessage());
      }

      if (!pageCommand.isComplete())
        throw new PPException("no response to page setting command");

      setCurrentPage(pv.first);
    }
    // Paged writes use the offset within the page. For example, 0x1FA becomes 0xFA after the page
    // is set to 1. The slot's start is put back after, so storeBytes marks the real cells.
    int first = pv.first;
    pv.first &= 0xFF;
    writeBlock(token, unit, pv, save, index & 0xFF);
    pv.first = first;
}

  /**
   * change the stored data to represent what has been saved. Factory protected runs are left unchanged.
   */
 private void storeBytes(int protection, int startAddr, int size, int[] bytesnewValue) {

    // Factory runs keep their changed state and old unit value.
    if (protection == PROTECTION_FACTORY_CODE)
      return;

    int location = 0;
    /* the saved values become valid unit values and are no longer changed */
    for (int num = 0; num < size; num++) {
      location = startAddr + num;
      bytes[location].origin = (byte) bytesnewValue[num];
      bytes[location].mask = -1;
      bytes[location].state = 0;
    }
}

  /**
   * Make sure that value is hex, two characters wide and with a leading zero.
   * This is used for the table type dumps of memory info.
   */
  static String toHex2(int value) {

	  // Bytes are signed in Java. For example, -1 becomes 255 and prints as "ff".
	  if (value < 0)      // negative values stored as above 128 (i.e. two's comp)
		  value += 256;
    String retstring = Integer.toString(value, 16);

    if (retstring.length() < 2)
      retstring = "0" + retstring;

    return retstring;
  }

  /** load up defaults for this specification. */
 final void reloadDefaults() throws PPException {
    applyDefaults(spec, null, null);
  }

  /** load the defaults of another specification. */
 final void loadSpec(String name) throws PPException {
    applyDefaults(UnitSpecLoader.loadSpecification(name), null, null); // throws
  }

  /**
   * sets the default values of all parameters of a unit specification. Errors are thrown after all defaults are set.
   */
  @SneakyThrows
  void applyDefaults(UnitSpec thespec, ArrayList<String> tags, ArrayList<String> eventList) {

      /* check the new spec */
      if (thespec == null)
        throw new PPException("Bad unit specification");

      Iterator<Param> params = thespec.getParams((ArrayList<String>) null); // get all the parameters
      if (params == null)
        new PPException("No parameters"); // created but not thrown

      // Defaults are applied as far as possible. Only the last failure is rethrown, after the
      // loop.
      PPException delssh = null; // load what we can - keep the last exception and throw it at the end.

      while (params.hasNext()) {
        Param param = params.next();
        String value = param.getDefaultValue();
        if (value != null)
          try {
            setParamValue(param, value, 0, null);
          } catch (PPException e) {
            delssh = e;
          }
      }

      // if we had a problem, throw it here
      if (delssh != null)
        throw delssh;

  }

  /**
   * Marks the last byte of each GOC byte or GOC2 parameter as an end marker, so that write runs stop there.
   */
 final void markEndMarkers()
      throws PPException {

    // check the unit specification
    if (spec == null)
      throw new PPException("Bad unit specification");

    Iterator<Param> parameterIterator = spec.getAllParams();
    if (parameterIterator == null)
      new PPException("No parameters"); // created but not thrown

    while (parameterIterator.hasNext()) {

      Param currentParameter = parameterIterator.next();
      int memAddress = parseAddress(currentParameter); // set address, or exit with exception
      int arraySize = parseArraySize(currentParameter); // set size, or exit with exception
      int arraySkip = parseArraySkip(currentParameter); // set skip value, or exit with exception
      int bitSize = parseBitSize(currentParameter);
      int bitAddress = parseBitAddress(currentParameter);

      int protectionLevel = programMethodCode(currentParameter);

      if ((protectionLevel == PM_GOCBYT_CODE) || (protectionLevel == PM_GOC2_CODE)) {
        // find the last byte of the parameter
        int endLoc;
        String type = currentParameter.getType();

        if (type.equals("bit")) {
          // For example, bitAddress 3 and arraySize 10 put the last bit at 12, which is in
          // memAddress + 1.
          endLoc = memAddress + ((bitAddress + arraySize - 1) / 8);
        } else if (type.equals("int")) {
          // For example, bitSize 16, arraySize 2 and arraySkip 0 give 2 * 2 - 1, so the end is
          // memAddress + 3. A bitSize under 8 still takes its byte.
          endLoc = (memAddress + ((((bitSize + 7) / 8) * (arraySize * (arraySkip + 1))) - 1));
        } else if (type.equals("long")) {
          endLoc = (memAddress + (((bitSize / 8) * (arraySize * (arraySkip + 1))) - 1));
        } else if (type.equals("string")) {
          endLoc = (arraySize + memAddress - 1);
        } else if (type.equals("sixbit")) {
          endLoc = (memAddress + SIXBIT_SIZE) - 1;
        } else {
          throw new PPException("unknown type: " + type + " in unit specification (parameter "
              + currentParameter.getName() + " (" + currentParameter.getSourceSpec() + ")");
        }

        // set the end marker - protect against a bad unit spec
        try {
          // An end marker stops a save run at this byte. An index outside memory is turned into a
          // PPException naming the parameter.
          bytes[endLoc].locked = true;
        } catch (ArrayIndexOutOfBoundsException e) {
          throw new PPException("array index " + endLoc + " in unit specification out of bounds while setting end markers (parameter "
              + currentParameter.getName() + " in " + currentParameter.getSourceSpec() + ")");
        }
      }
    }
  }


  /**
   * For each GOC byte or GOC2 parameter with changed bits, merges the valid unit values into the changed values
   * and marks the whole parameter as changed, so it is written as a whole.
   */
 private void mergeChangedBits()
      throws PPException {

    // check the unit specification
    if (spec == null)
      throw new PPException("Bad unit specification");

    Iterator<Param> parameterIterator = spec.getAllParams();
    if (parameterIterator == null)
      new PPException("No parameters"); // created but not thrown

    while (parameterIterator.hasNext()) {

      Param currentParameter = parameterIterator.next();
      int memAddress = parseAddress(currentParameter); // set address, or exit with exception
      int arraySize = parseArraySize(currentParameter); // set size, or exit with exception
      int arraySkip = parseArraySkip(currentParameter); // set skip value, or exit with exception
      int bitSize = parseBitSize(currentParameter);
      int bitAddress = parseBitAddress(currentParameter);

      int protectionLevel = programMethodCode(currentParameter);

      if ((protectionLevel == PM_GOCBYT_CODE) || (protectionLevel == PM_GOC2_CODE)) {
        // find the last byte of the parameter
        int endLoc;
        String type = currentParameter.getType();

        if (type.equals("bit")) {
          endLoc = memAddress + ((bitAddress + arraySize - 1) / 8);
        } else if (type.equals("int")) {
          endLoc = (memAddress + ((((bitSize + 7) / 8) * (arraySize * (arraySkip + 1))) - 1));
        } else if (type.equals("long")) {
          endLoc = (memAddress + (((bitSize / 8) * (arraySize * (arraySkip + 1))) - 1));
        } else if (type.equals("string")) {
          endLoc = (arraySize + memAddress - 1);
	    } else if (type.equals("sixbit")) {
	      endLoc = (memAddress + SIXBIT_SIZE) - 1;
	    }
        else {
          throw new PPException("unknown type: " + type + " in unit specification (parameter "
              + currentParameter.getName() + " (" + currentParameter.getSourceSpec() + ")");
        }

        // has any byte of the parameter been changed locally
        boolean haschanged = false;
        // This scans every byte from the start to the end of the parameter, including skipped
        // bytes between array elements.
        for (int pos = memAddress; pos <= endLoc; pos++) {
            haschanged |= (bytes[pos].state != 0);
        }

        if (haschanged) {

            for (int pos = memAddress; pos <= endLoc; pos++) {
                // merge changed bits with the valid unit bits
                int origin = bytes[pos].origin & bytes[pos].mask & (~bytes[pos].state);
                int value = bytes[pos].value & bytes[pos].state;
                bytes[pos].value = (byte) ((origin | value) & 0xFF);
                // The whole parameter is now marked changed, so saveUnit writes all of its bytes.
                bytes[pos].state = -1;
            }
        }

      }
    }
  }

  /**
   * Sets a parameter from a value string, starting at a specific array index.
   * Out of range values are replaced by the default value.
   * @param param param
   * @param newValue new value
   * @param arrayIndex array index
   * @param eventList event list
   */
 private void setParamValue(Param param, String newValue, int arrayIndex, ArrayList<String> eventList) throws PPException {

    if (param == null)
      throw new PPBadParameterException("Bad Parameter");

    Locations.check(this.location); // throws

    // check for a null value, and intercept with an exception
    if (newValue == null)
      throw new PPBadParamFormatException("Setting null value in param " + param.getName());

    // check unit parameter validity or throw
    int address = parseAddress(param);
    int arraySize = parseArraySize(param);
    int arraySkip = parseArraySkip(param);
    int bitSize = parseBitSize(param);
    int bitAddress = parseBitAddress(param);

    byte protection = protectionCode(param);
    byte pmethod = programMethodCode(param);

    int i = arrayIndex;
    // The start for strings and sixbits; ints, longs and bits work out their own start below.
    int arrayLoc = address + i;

    int location = arrayLoc;

    String type = param.getType().toLowerCase(); // make reading comparisons easier

    // raise exception if the array is not big enough for the index
    if (i >= arraySize)
      throw new PPArrayIndexException("Array index out of range in " + param.getName() + " (" + param.getSourceSpec() + ")");

    // out of range values are replaced by the default value
    newValue = validateValue(newValue, type, param, eventList);
    if (newValue == null)
      throw new PPBadParamValueException("Value out of range in " + param.getName() + " (" + param.getSourceSpec() + ")");

    // branch the data interpretation depending on the type of value read.
    if (type.equals("int")) {
    	// Mask of the value's width. For example, bitSize 4 gives 0x0F, and with bitAddress 2 it
    	// is shifted to 0x3C. A bitSize above 8 gives a mask over 255, which spills into the next
    	// byte.
    	int mask = (1 << bitSize) - 1;
      // the first element's cell as formatParam lays them out: skips apply, wide values take two cells
      location = address + (arraySkip + 1) * arrayIndex * (((mask << bitAddress) > 255) ? 2 : 1);
      // values are separated by whitespace: <value_1> <value_2> <value_3> etc.
      StringTokenizer tokenizer = new StringTokenizer(newValue);

      for (i = arrayIndex; ((tokenizer.hasMoreTokens()) && (i < arraySize)); i++) {
            int valueMask = mask;
            int value;
	    try {
			  value = IntParser.parseNumber(tokenizer.nextToken(), 10, -1);
	      }
	      catch (NumberFormatException e) {
	        throw new PPBadParamFormatException("Number format error in parameter "
	            + param.getName() + " (" + param.getSourceSpec() + ")");
	   	  }
	    	// Bits above the width are dropped. For example, 0x1F with a 4-bit mask stores 0x0F.
	    	value &= mask;
	    	if (bitAddress > 0) {
	    		value <<= bitAddress;
	    		valueMask <<= bitAddress;
	    	}
            byte hold = bytes[location].value;
            bytes[location].value = (byte) ((hold & ~(valueMask & 0xFF)) | (value & 0xFF));
            // Only the bits of this value are marked changed, so neighbouring fields in the same
            // byte keep their unit value on save.
            bytes[location].state |= (byte) valueMask; // mark the bits as changed

            bytes[location].minimum = protection;
            bytes[location].maximum = pmethod;
            // A mask wider than 8 bits means the value takes two consecutive cells, low byte
            // first. The extra skip that follows keeps the next element after both of those cells.
            if (valueMask > 255) {
                hold = bytes[(location + 1)].value;
                bytes[(location + 1)].value = (byte) ((hold & (~(valueMask >>> 8) & 0xFF)) | ((value >>> 8) & 0xFF));
                bytes[location + 1].state |= (byte) ((valueMask >>> 8) & 0xFF); // mark the bits as changed
                bytes[(location + 1)].minimum = protection;
                bytes[(location + 1)].maximum = pmethod;
                location += (arraySkip + 1);
            }
            // iterate between arrays
            location += (arraySkip + 1);
        }

    } else if (type.equals("long")) {
      // values are separated by whitespace: <value_1> <value_2> <value_3> etc.
      StringTokenizer tokenizer = new StringTokenizer(newValue);

      for (i = arrayIndex; ((tokenizer.hasMoreTokens()) && (i < arraySize)); i++) {

        HexValue hexValue = new HexValue(bitSize, isBigEndian(param));
        int byteoffset = (hexValue.bitSize / 8);

        // For example, a 32-bit value with skip 0 puts element 2 at address + 8.
        location = address + byteoffset * (arraySkip + 1) * i; // location of this array element

        try {
          hexValue.parse(tokenizer.nextToken(), 10, null);
        } catch (NumberFormatException e) {
          throw new PPBadParamFormatException("Number format error in parameter "
              + param.getName() + " (" + param.getSourceSpec() + ")");
        }

        byte[] bytesValue = hexValue.toBytes();

        // copy the bytes out to the memory
        for (int j = 0; j < byteoffset; j++) {
          bytes[(location + j)].state = -1;
          bytes[(location + j)].value = bytesValue[j];
          bytes[(location + j)].minimum = protection;
          bytes[(location + j)].maximum = pmethod;
        }
      }

    } else if (type.equals("bit")) {

      // the byte holding the first bit
      location = address + (bitAddress + arrayIndex) / 8;

      StringTokenizer tokenizer = new StringTokenizer(newValue);
      int bitNumber = (bitAddress + arrayIndex) % 8;
      int bitValue = 0;
      int bitMask = 0;
      i = arrayIndex;

      while ((tokenizer.hasMoreTokens()) && (i < arraySize)) {

        bitMask = 1 << bitNumber;

        try {
          bitValue = IntParser.parseNumber(tokenizer.nextToken(), 10, -1);
        } catch (NumberFormatException e) {
          throw new PPBadParamFormatException("Number format error in parameter "
              + param.getName() + " (" + param.getSourceSpec() + ")");
        }

        bitValue = bitValue << bitNumber;
        // this logical AND guarantees that only one bit is on
        bitValue = bitValue & bitMask;

        byte hold = bytes[location].value;

        bytes[location].value = (byte) ((hold & (~bitMask)) | (bitValue));

        bytes[location].state = (byte) ((bytes[location].state) | bitMask);
        bytes[location].minimum = protection;
        bytes[location].maximum = pmethod;

        bitNumber++;
        i++;

        // After bit 7 the next bit goes to bit 0 of the following byte.
        if (bitNumber > 7) {
          bitNumber = 0;
          location++;
        }

      }

    } else if (type.equals("string")) {
      // The check counts characters; the loop below writes one ISO-8859-1 byte for each.
      if (( newValue.length() + arrayIndex ) > arraySize ){
        throw new PPBadParamFormatException("Value too long for parameter" + " in "
          + param.getName() + " (" + param.getSourceSpec() + ")");
      }
      byte[] bytesValue = newValue.getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
      int loop = bytesValue.length;
      for (int j = 0; j < loop; j++) {

        bytes[(location + j)].value = bytesValue[j]; // set the new bytes
        bytes[(location + j)].state = -1;
        bytes[(location + j)].minimum = protection;
        bytes[(location + j)].maximum = pmethod;
      }
      // clear the rest of the string
      for (int j = loop; j < arraySize - arrayIndex; j++) {
        bytes[(location + j)].value = 0;
        bytes[(location + j)].state = -1;
        bytes[(location + j)].minimum = protection;
        bytes[(location + j)].maximum = pmethod;
      }

	} else if (type.equals("sixbit")) {
		// Eight characters pack into six bytes (8 x 6 = 48 bits). Every byte is marked changed.
		byte[] saved = sixbitFromString(newValue);
	   for (int i1 = 0 ; i1 < SIXBIT_SIZE ; i1++) {
		   bytes[location+i1].value = saved[i1];
		   bytes[location+i1].state = -1;
		   bytes[location+i1].minimum = protection;
           bytes[location+i1].maximum = pmethod;
	   }
    } else {
      throw new PPException("unknown type: " + type + " in unit specification (parameter "
          + param.getName() + " (" + param.getSourceSpec() + ")");
    }
  }

  /**
   * Sets a given parameter. Factory protected parameters of a C-Bus unit are silently ignored.
   * @param paramName paramName
   * @param value value
   * @param eventList event list
   */
 public final void setParam(String paramName, String value, ArrayList<String> eventList) throws PPException {

    requireSpec(); // throws PPException

    Param param = spec.getParam(paramName);

    if (param == null)
      throw new PPBadParameterException("No such parameter: " + paramName);

    // Factory parameters of a live C-Bus unit are ignored without error. Database units still
    // accept them.
    if (((unit instanceof CBusUnit) && param.getProtection().equalsIgnoreCase(PROTECTION_FACTORY_NAME))) {
      return;
    }

    // A name such as "Level[3]" sets from index 2.
    setParamValue(param, value, parseArrayIndex(paramName), null);
  }

  /**
   * Gets a given parameter value, reading it from the unit first for a C-Bus unit.
   * @param paramName paramName
   * @param killNode nodename
   * @param fileNames files
   * @param token token
   */
 public final String getParam(String paramName, ParameterNode killNode, ArrayList<String> fileNames, AccessToken token) throws PPException {
    requireSpec();

    Param param = spec.getParam(paramName);

    Locations.check(location); // throws

    if (param == null)
      throw new PPBadParameterException("No such parameter: " + paramName);

    String retval = null;
    int arrayIndex = parseArrayIndex(paramName);

    if (unit instanceof CBusUnit) {
      CBusUnit cbusUnit = (CBusUnit) unit;
      /* read unit's values into a memory block */
      markParam(param, arrayIndex, false, true, false);
      // Only this parameter's bytes without valid data are marked, so cached unit values are not
      // read again.
      readUnit(cbusUnit, (unit instanceof StatusCheck) ? false : true, killNode, token); // throws
    }

    retval = formatParam(param, arrayIndex, fileNames);

    return retval;
}

  /**
   * xml output of one parameter, or of all parameters for "*".
   */
 @SneakyThrows
 public final void exportParam(String paramName, Response response, ParameterNode killNode) {
    Param param;

      // check the unit spec
      if (spec == null)
        throw new PPException("No valid unit specification");

      Locations.check(location); // throws

      if (paramName == null)
        throw new PPBadParameterException("bad parameter");

      // export all the parameters
      if (paramName.equals("*")) {
        Iterator<Param> paramIter;
        if ((paramIter = spec.getAllParams()) == null)
          throw new PPException("No valid parameters");

        // read everything in one hit if CBusUnit
        if (unit instanceof CBusUnit) {
          CBusUnit cbusUnit = (CBusUnit) unit;
          while (paramIter.hasNext()) {
            Param tmpParam = paramIter.next();
            // All parameters are marked first so that a single readUnit call covers them.
            markParam(tmpParam, 0, true, true, false);
          }
          readUnit(cbusUnit, (unit instanceof StatusCheck) ? false : true, killNode, ManagedObject.getContext(killNode)); // throws
        }

        // make the param list and include all the parameters
        paramIter = spec.getAllParams();
        Parameters params = new Parameters();
        ArrayList<String> fileNames = new ArrayList<>();

        while (paramIter.hasNext()) {
          Param tmpParam = (Param) paramIter.next();
          params.addParam(tmpParam);
          // set the value in the parameter
          tmpParam.setCurrentValue(formatParam(tmpParam, 0, fileNames));
        }

        Marshaller m;

        try {
          response.setPendingReply(343, "Begin XML snippet");
          m = new Marshaller(response.getWriter());
          m.setValidation(false);
          m.setSuppressNamespaces(true);
          m.setEncoding("utf-8");

          m.marshal(params);
          response.flushBuffer();
          response.setPendingReply(344, "End XML snippet");
        } catch (MarshalException e) {
          response.setPendingReply(444, "XML creation failed: " + e.getMessage()); // single line error
          return;
        } catch (ValidationException e) {
          response.setPendingReply(444, "XML creation failed: " + e.getMessage()); // single line error
          return;
        } catch (IOException e) {
          response.setPendingReply(444, "XML creation failed: " + e.getMessage()); // single line error
          return;
        }

        return;
      }

      // check is actual param name
      if ((param = spec.getParam(paramName)) == null)
        throw new PPBadParameterException("Bad parameter");

      if (unit instanceof CBusUnit) {
          CBusUnit cbusUnit = (CBusUnit) unit;
          markParam(param, 0, true, true, false);
          readUnit(cbusUnit, (unit instanceof StatusCheck) ? false : true, killNode, ManagedObject.getContext(killNode)); // throws
      }
      ArrayList<String> fileNames = new ArrayList<>();
      param.setCurrentValue(formatParam(param, 0, fileNames));

      try {
        response.setPendingReply(343, "Begin XML snippet");
        Marshaller m = new Marshaller(response.getWriter());
        m.setValidation(false);
        m.marshal(param);
        response.flushBuffer();
        response.setPendingReply(344, "End XML snippet");
      } catch (MarshalException e) {
        response.setPendingReply(444, "XML creation failed: " + e.getMessage()); // single line error
      } catch (ValidationException e) {
        response.setPendingReply(444, "XML creation failed: " + e.getMessage()); // single line error
      } catch (IOException e) {
        response.setPendingReply(444, "XML creation failed: " + e.getMessage()); // single line error
      }
}

  /**
   * Reads the memory section of the parameter from the given array index and returns it as a string.
   * @param param param
   * @param arrayIndex array index
   * @param eventList event list
   */
  String formatParam(Param param, int arrayIndex, ArrayList<String> eventList) throws PPException {

    int address, size;
    int arrayskip, bitSize, bitAddress; // position in the array and skipping
    String retString = "";
    boolean bigEndian; // endianess

    address = parseAddress(param);
    size = parseArraySize(param);
    arrayskip = parseArraySkip(param);
    bitSize = parseBitSize(param);
    bigEndian = isBigEndian(param);
    bitAddress = parseBitAddress(param);

    String type = param.getType().toLowerCase(); // make reading comparisons easier
    String paramName = param.getName(); // error label
    String paramSource = param.getSourceSpec(); // error label

    // raise exception if the array is not big enough for the index
    if (arrayIndex >= size)
      throw new PPArrayIndexException("Array index out of range in " + paramName + " (" + paramSource + ")");

    if (type.equals("int")) {
      // the mask of the bits to read
      int mask = (1 << bitSize) - 1;

      // move the mask as required
      if (bitAddress > 0)
        mask = mask << bitAddress;

      // position start: wide values take two cells
      int loc = address + arrayIndex * (arrayskip + 1) * ((mask > 255) ? 2 : 1);

      for (int i = arrayIndex; i < size; i++) {

        int value, low;

        // values wider than a byte take two bytes (higher bits top)
        if (mask > 255) {
          // Values wider than a byte are read low byte first. For example, low 0x34 and high 0x12
          // give 0x1234 before masking and shifting.
          low = readByteUnsigned(loc, paramName, paramSource,  false);
          int high = readByteUnsigned(loc + 1, paramName, paramSource, false); // get next byte
          value = (high << 8) + low;
          loc += arrayskip + 1;
        } else {
          value = readByteUnsigned(loc, paramName, paramSource, false);
        }

        // keep the bits we want (mask), move to the position required (bitShift)
        value = value & mask;

		  if (bitAddress > 0)
        value >>>= bitAddress;

        // Each int is written as hex with a 0x prefix and a trailing space. validateValue trims
        // the space and decodes the prefix.
        retString = retString + "0x" + Integer.toString(value, 16) + " ";
        // go to the next number
        loc += arrayskip + 1;
      }
	    // out of range values are replaced by the default value
	    retString = validateValue(retString, type, param, eventList);

    } else if (type.equals("long")) {

      HexValue hexObject = new HexValue(bitSize, bigEndian);

      int step = hexObject.bitSize / 8;

      for (int i = arrayIndex; i < size; i++) {
        int loc = address + i * (step * (arrayskip + 1)); // location of this array element

        byte[] bytesValue = new byte[step];

        for (int j = 0; j < step; j++)
          bytesValue[j] = readByte(loc + j, paramName, paramSource,  false);

        hexObject.fromBytes(bytesValue);

        retString += hexObject.toString() + " ";
      }
      retString = validateValue(retString, type, param, eventList);

    } else if (type.equals("string")) {
      byte[] bytesValue = new byte[size];
      // loop through and pull in all the bytes
      for (int j = 0; j < size; j++) {
        bytesValue[j] = readByte(address + j, paramName, paramSource,  false);
      }
      retString = bytesToString(bytesValue);
    } else if (type.equals("bit")) {
      StringBuffer buffer = new StringBuffer();
      for (int i = arrayIndex; i < size; i++) {
        // have to calculate the bit address into the memory
        int bitloc = i + bitAddress;
        int valueUnsigned = readByteUnsigned(address + (bitloc / 8), paramName, paramSource,  false);
        int bitMask = 1 << (bitloc % 8);

        int bitValue = valueUnsigned & bitMask;

        // This returns "1" or "0" for each element, space separated.
        buffer.append(((bitValue > 0) ? true : false) ? "1 " : "0 ");
      }
      retString = buffer.toString().trim(); // take that last space away

    } else if (type.equals("sixbit")) {
      byte[] bytesValue = new byte[6];
      // make sure the array size is consistent with a sixbit
      if (size != 8)
        throw new PPArrayIndexException("Bad array size for sixbit Param " + param.getName() + " (" + paramSource + ")");

      // loop through and pull in all the bytes
      for (int j = 0; j < 6; j++) {
        bytesValue[j] = readByte(address + j, paramName, paramSource,  false);
      }
      retString = sixbitToString(bytesValue);
    }
    return retString;
  }

  /**
   * checks the newValue to see if it is in range. If the newValue is out of range, it is replaced by the
   * default value and a message is added to the event list.
   *
   * @param newValue
   *            newValue - May be valid or not.
   * @param type
   *            type
   * @param param
   *            param
   * @param eventList
   *            eventList
   * @return String
   */
  private static String validateValue(String newValue, String type,
      Param param, ArrayList<String> eventList) {

    // Values are trimmed first, so the split on single spaces sees no empty leading or trailing
    // token.
    newValue = newValue.trim(); // no trailing whitespace
    boolean reset = false;
    String maxValueStr = param.getMaxValue();
    String minValueStr = param.getMinValue();

    if (type.equals("int")) {
      // without limits the string is returned unchanged
      if (maxValueStr == null || minValueStr == null){
        return newValue;
      }

      // arrays have values separated by spaces
      String[] newValueArray = newValue.split(" ");

      int arrayIndex = 0;
      int checkValueInt = -1;
      try {
        // A leading "$" in the spec limits means hex. For example, "$FF" decodes as 255.
        int maxValueInt = Integer.decode(maxValueStr.replace("$","0x"));
        int minValueInt = Integer.decode(minValueStr.replace("$","0x"));

        for (arrayIndex = 0; arrayIndex < newValueArray.length; arrayIndex++) {
          checkValueInt = Integer.decode(newValueArray[arrayIndex].replace("$","0x"));
          // if anything is too big or too small, set reset flag.
          if (checkValueInt < minValueInt) {
            reset = true;
            break;
          } else if (checkValueInt > maxValueInt) {
            reset = true;
            break;
          }
        }
      } catch (NumberFormatException e) {
        // can't parse so just return the string unchanged
        return newValue;
      }
    } else if (type.equals("long")) {
      if (maxValueStr == null || minValueStr == null)
        return newValue;

      try {
        // as for ints: hex limits may start with "$", and arrays have values separated by spaces
        long maxValueLong = Long.decode(maxValueStr.replace("$","0x"));
        long minValueLong = Long.decode(minValueStr.replace("$","0x"));
        for (String value : newValue.split(" ")) {
          long newValueLong = Long.decode(value.replace("$","0x"));
          if ((newValueLong < minValueLong) || (newValueLong > maxValueLong)) {
            reset = true;
            break;
          }
        }
      } catch (NumberFormatException e) {
        // can't parse so just return the string unchanged
        return newValue;
      }

    } else if (type.equals("bit")) {
      // bits are always 0 or 1
      minValueStr = "0";
      maxValueStr = "1";

      String[] newValueArray = newValue.split(" ");
      int arrayIndex = 0;
      int checkValueInt = -1;
      try {
        int maxValueInt = Integer.decode(maxValueStr);
        int minValueInt = Integer.decode(minValueStr);

        for (arrayIndex = 0; arrayIndex < newValueArray.length; arrayIndex++) {

          checkValueInt = Integer.decode(newValueArray[arrayIndex].replace("$","0x"));
          // if anything is too big or too small, set reset flag.
          if (checkValueInt < minValueInt) {
            reset = true;
            break;
          } else if (checkValueInt > maxValueInt) {
            reset = true;
            break;
          }
        }
      } catch (NumberFormatException e) {
        // can't parse so just return the string unchanged
        return newValue;
      }

    }
    // reset the value if it is out of range.
    if (reset) {
      String originalValue = newValue;
      // The default may be null, in which case null is returned.
      newValue = param.getDefaultValue();

      if (eventList != null) {
          eventList.add("Parameter '" + param.getName() + "' value '" + originalValue + "' was reset to default value '"
              + newValue + "' as it is out of range '" + minValueStr + "' to '" + maxValueStr + "'");
      }
    }
    return newValue;
  }

  /**
   * Reads a byte from the memory as an unsigned value.
   */
 private int readByteUnsigned(int location, String paramName, String paramSource,  boolean useDefault) throws PPNoValidDataException {
    byte temp = readByte(location, paramName, paramSource,  false);
    int retVal;

    // For example, a stored -6 becomes 250.
    retVal = temp;

    if (temp < 0)
      retVal += 256;

    return retVal;
}

  /**
   * Reads a byte from the memory. A changed value wins over a valid unit value.
   */
 private byte readByte(int location, String paramName, String paramSource,  boolean useDefault) throws PPNoValidDataException {

    boolean found = false;
    byte value = 0;

    // a valid value read from the unit
    if (bytes[location].mask != 0) {
        value = bytes[location].origin;
        found = true;
    }
    // a value changed locally overrides it
    if (bytes[location].state != 0) {
        value = bytes[location].value;
        found = true;
    }

    if (useDefault && !found) {
        value = (byte) 0xFF;
        found = true;
    }

    if (!found)
      throw new PPNoValidDataException("No valid or current value for parameter " + paramName + " (" + paramSource + ")");
    return value;
  }

  /** Parses Address from the param. Missing, negative or bad values throw. */
 private static int parseAddress(Param param) throws PPException {
    int address = -1;
    try {
      // IntParser is given -1 as the fallback for a missing Address, which is then rejected as
      // negative.
      address = IntParser.parseNumber(param.getAddress(), 10, -1);
      if (address < 0)
        throw new PPException("Missing or bad Address in " + param.getName());
    } catch (NumberFormatException e) {
      throw new PPException("Bad value for Address in " + param.getName());
    }
    return address;
  }

  /**
   * Parses ArraySize (number of elements in memory) from the param, default 1. Bad values throw.
   */
  private static int parseArraySize(Param param) throws PPException {
    int size = -1;
    try {
      size = IntParser.parseNumber(param.getArraySize(), 10, 1);
    } catch (NumberFormatException e) {
      throw new PPException("Bad value for ArraySize in " + param.getName() + " (" + param.getSourceSpec() + ")");
    }
    return size;
  }

  /** Parses BitSize from the param, default 8. Bad values throw. */
 private static int parseBitSize(Param param) throws PPException {
    int bitSize = 8;
    try {
      bitSize = IntParser.parseNumber(param.getBitSize(), 10, 8);
    } catch (NumberFormatException e) {
      throw new PPException("Bad value for BitSize in " + param.getName());
    }
    return bitSize;
  }

  /** Parses BitAddress from the param, default 0. Bad values throw. */
 private static int parseBitAddress(Param param) throws PPException {
    int bitAddress = 0;
    try {
      bitAddress = IntParser.parseNumber(param.getBitAddress(), 10, 0);
    } catch (NumberFormatException e) {
      throw new PPException("Bad value for BitAddress in " + param.getName());
    }
    return bitAddress;
  }

  /** Parses ArraySkip from the param, default 0. Bad values throw. */
 private static int parseArraySkip(Param param) throws PPException {
    int arraySkip = 0;
    try {
      arraySkip = IntParser.parseNumber(param.getArraySkip(), 10, 0);
    } catch (NumberFormatException e) {
      throw new PPException("Bad value for ArraySkip in " + param.getName());
    }
    return arraySkip;
  }

  /** Checks Endian type. returns true for big, false for little or none */
  private static boolean isBigEndian(Param param) throws PPException {
    // default shouldn't give an error
    String endian = param.getEndian();
    if (endian == null)
      return false;
    else if (endian.equalsIgnoreCase("big"))
      return true;
    else if (endian.equalsIgnoreCase("little"))
      return false;
    else{
      throw new PPException("Bad value for endian in " + param.getName());
    }
  }

  /** turns a byte array into a string, dropping trailing zeroes */
 private static String bytesToString(byte[] bytesValue) throws PPException {

    String retString = "";
    try {
      retString = new String(bytesValue, "ISO-8859-1");
    } catch (UnsupportedEncodingException e) {
      throw new PPException("Unexpected exception: " + e.getMessage());
    }

    // strip trailing zeroes
    while (retString.length() > 0){
        // Only trailing NUL characters are removed. Zeroes inside the string stay.
        if (retString.charAt(retString.length() - 1) == 0){
            retString = new String(retString.substring(0, retString.length() - 1));
        }
        else{
            break;
        }
    }

    return retString;

  }

  /** Turn sixbit to string. */
 private static String sixbitToString(byte[] bytesValue) {
    // The six bytes are read as a signed big-endian number. Masking each 6-bit group with 0x3F
    // keeps the decoded characters independent of the sign.
    BigInteger bigIntVal = new BigInteger(bytesValue);
    char[] retChar = new char[8];
    BigInteger temp = new BigInteger("3F", 16); // six ones

    for (int i = 0; i < 8; i++) {
      // mask the low 6 bits
      BigInteger result = bigIntVal.and(temp);

      bigIntVal = bigIntVal.shiftRight(6);
      byte resultByte = (byte) result.intValue();
      resultByte &= 0x3F;

      // code 30 is a space
      if (resultByte == 30)
        retChar[7 - i] =  (char) 32;
      else
        retChar[7 - i] = (char) (33 + resultByte);

    }
    String returnC = new String(retChar);
    return returnC;
  }

  /** sixbitFromString converts a string to sixbit code.
   * The string is converted to upper case and padded with spaces to 8 characters.
   * @param text text
   * @throws PPBadParamFormatException if the argument string is too long
   * @throws PPBadParamValueException if the char set is out of bounds
   * @return byte
   */
 private static byte[] sixbitFromString(String text) throws PPBadParamFormatException, PPBadParamValueException {
    String str = text.toUpperCase();

    if (str.length() > 8)
      throw new PPBadParamFormatException("sixbit string too long");

    while (str.length() < 8)
      str += " ";

    // build from the string
    BigInteger bi, newBi = new BigInteger("0");
    for (int i = 0; i < 8; i++) {
      char now = str.charAt(i);
      if ((now < 32) || (now > 96)) // out of range for sixbit
        throw new PPBadParamValueException("Character out of sixbit range");
      // Space is encoded as 30 and other characters as code - 33. For example, 'A' (65) becomes
      // 32. Allowed characters run from 32 to 96, which keeps codes within 0 to 63.
      byte nowByte = (byte) ((now == 32) ? 30 : (((byte) now) & 0xFF) - 33);

      bi = BigInteger.valueOf(nowByte);
      newBi = newBi.shiftLeft(6);
      newBi = newBi.add(bi);
    }

    // The value is built from non-negative codes, so abs() leaves it as it is.
    newBi = newBi.abs();

    byte[] saved = newBi.toByteArray();
    byte[] returnSaved = new byte[6];

    for (int i = 0; i < 6; i++) {
      // toByteArray adds a leading zero sign byte when the top bit of the 48 bits is set, giving 7
      // bytes. That byte is skipped.
      if (saved.length > 6) // skip the leading sign byte
        returnSaved[i] = saved[i + 1];
      else if (i >= 6 - saved.length) // fewer bytes are right-aligned
        returnSaved[i] = saved[i - 6 + saved.length];
    }

    return returnSaved;
  }

  /**
   * For an address, which may be a tag database address (starting with /db/) or a cbus address, return the unit object.
   * Throws exceptions for not found, not unique, etc.
   * Use instanceof to find out the unit type.
   * @param location the location
   * @param address the unit address
   */
  public static Object findUnitObject(String location, String address) throws PPException {
    Object retObject = null;

    if (address.startsWith("/db/") || address.startsWith("/DB/")) {
      // tag database node or dbunit
      String
        tag = address.substring(4, address.length());

      // After "/db/" is removed, a tag that still starts with "/" gets another "/" in front.
      if (tag.startsWith("/"))
        tag = "/" + tag;

      // the unit must be uniquely referenced
      CGateTagDatabase tagdb = TagDatabaseRegistry.resolveDatabase(location, tag);
      if (tagdb == null)
        throw new PPException("No such address");

          Vector v_eventList;
          try {
          v_eventList = tagdb.findObjects(tag);
          } catch (TagAddressException tae) {
            throw new PPException(tae.getMessage());
          }

          // note tag MUST be unique
          if (v_eventList.size() > 1) {
            throw new PPException("Address is not unique");
          }
          retObject = v_eventList.get(0);
    } else {
      AddressResolver eventListResolutionCommand = new AddressResolver();

      EntityList v_eventList = null;
      try {
        v_eventList = AddressResolver.resolveAddress(location, address, false, null);
      } catch (AddressParseException e) {
        throw new PPException("No such address");
      }

      // should only get zero or one items.
      if ((v_eventList != null) && (v_eventList.events.size() > 0)) {
        if (v_eventList.events.size() > 1) {
          throw new PPException("Address is not unique");
        } else {
          retObject = v_eventList.get(0);
        }
      } else {
        throw new PPException("No such address");
      }
    }
    return retObject;
  }

  /** return the value of the parameter from the unit's PP set, or null */
 private static String getPpValue(Param param, Unit unit) throws PPException {

    if (param == null)
      throw new PPBadParameterException("Bad parameter");

    if (unit == null)
      throw new PPException("Bad unit");

    int ppCount = unit.getPPCount();
    String paramName = param.getName();

    for (int i = 0; i < ppCount; i++) {
      PP pp = unit.getPP(i);
      String ppName = pp.getName();

      if (paramName.equals(ppName)) {
        return pp.getValue();
      }
    }
    return null;
}

  /**
   * sets the value of the pp with the param's name on the unit. If none is found, a new pp is created but not added to the unit.
   */
 private static void setPpValue(Param param, Unit unit, String value) throws PPException {
    PP pp;

    if (param == null)
      throw new PPBadParameterException("Bad parameter");

    if (unit == null)
      throw new PPException("Bad unit");

    int ppCount = unit.getPPCount();
    String paramName = param.getName();

    for (int i = 0; i < ppCount; i++) {
      pp = unit.getPP(i);
      String ppName = pp.getName();

      if (paramName.equals(ppName)) {
        pp.setValue(value);
        return;
      }
    }

    pp = new PP();
    pp.setName(param.getName());
    pp.setValue(value);
  }

  /**
   * Return the code of the protection, and throw an exception for unknown protections.
   */
 private static byte protectionCode(Param param) throws PPException {
    byte code = 0;

    if (param == null) {
      throw new PPBadParameterException("bad parameter");
    }

    String prot = param.getProtection();
    if (prot == null) {
      throw new PPException("No protection for Param " + param.getName());
    }

    if (prot.equalsIgnoreCase(PROTECTION_NONE_NAME)) {
      code = PROTECTION_NONE_CODE;
    } else if (prot.equalsIgnoreCase(PROTECTION_CHECKSUM_NAME)) {
      code = PROTECTION_CHECKSUM_CODE;
    } else if (prot.equalsIgnoreCase(PROTECTION_LOCK_NAME)) {
      code = PROTECTION_LOCK_CODE;
    } else if (prot.equalsIgnoreCase(PROTECTION_FACTORY_NAME)) {
      code = PROTECTION_FACTORY_CODE;
    } else if (prot.equalsIgnoreCase(PROTECTION_SPECIAL_NAME)) {
      code = PROTECTION_SPECIAL_CODE;
    } else {
      throw new PPException("Unknown protection type for Param " + param.getName());
    }
    return code;
  }

  /** Return the code for the program method. Direct is the default and unknown names throw exceptions */
 private static byte programMethodCode(Param param) throws PPException {
    byte code = 0;

    if (param == null)
      throw new PPBadParameterException("bad parameter");

    String prot = param.getProgramMethod();
    if (prot == null)
      return 0; // default to direct

    if (prot.equalsIgnoreCase(PM_DIRECT_NAME)) {
      code = PM_DIRECT_CODE;
    } else if (prot.equalsIgnoreCase(PM_GIU_NAME)) {
      code = PM_GIU_CODE;
    } else if (prot.equalsIgnoreCase(PM_DALI_NAME)) {
      code = PM_DALI_CODE;
    } else if (prot.equalsIgnoreCase(PM_SGIU_NAME)) {
      code = PM_SGIU_CODE;
    } else if (prot.equalsIgnoreCase(PM_GOC_NAME)) {
      code = PM_GOC_CODE;
    } else if (prot.equalsIgnoreCase(PM_PAGED_NAME)) {
      code = PM_PAGED_CODE;
    } else if (prot.equalsIgnoreCase(PM_GOCBYT_NAME)) {
      code = PM_GOCBYT_CODE;
    } else if (prot.equalsIgnoreCase(PM_GOC2_NAME)) {
      code = PM_GOC2_CODE;
    } else if (prot.equalsIgnoreCase(PM_EDLT_NAME)) {
      code = PM_EDLT_CODE;
    } else {
      throw new PPException("Unknown ProgramMethod type for Param " + param.getName());
    }
    return code;
  }

  /** Parse any (single value) array index off the end of the param name; indexes count from 1 */
 private static int parseArrayIndex(String paramName) throws PPArrayIndexException {
    if (paramName == null)
      return 0;

    int locp = paramName.indexOf('[');
    int locq = paramName.lastIndexOf(']');
    int bracketIdx = 0;

    // An index is only looked for when "[" is not the first character. For example, "Level[3]"
    // gives 2, and "Level[0]" throws.
    if (locp > 0)
      if ((locq > 0) && (locq > locp)) {
        try {
          bracketIdx = Integer.parseInt(paramName.substring(locp + 1, locq));
        } catch (NumberFormatException e) {
          throw new PPArrayIndexException("Bad format of array index");
        }
        if (bracketIdx <= 0)
          throw new PPArrayIndexException("Bad array index (indexes must be 1 or more)");

        // the name counts from 1, the memory from 0
        bracketIdx--;
      } else {
        throw new PPArrayIndexException("Bad format of array index");
      }
    else
      bracketIdx = 0;

    return bracketIdx;
  }

  /**
   * returns the unit specification
   */
 public final UnitSpec getSpec() {
    return spec;
  }

  /**
   * Require a unit specification to be defined
   */
 private void requireSpec()
      throws PPException {
    if (spec == null) {
      throw new PPException("No valid Unit Specification");
    }
  }

  /** keep the page of the address as the current page */
private void setCurrentPage(int newaddr) {
    currentPage = pageOf(newaddr);
}

  /** returns true if the address is in the current page */
 private boolean isCurrentPage(int newaddr) {
    if (currentPage == pageOf(newaddr)) {
      return true;
    } else {
      return false;
    }
}

  /** returns the page for the address */
 private static int pageOf(int newaddr) {
    // For example, 0x1FA is page 1. Pages above 255 wrap because of the 0xFF mask.
    return (newaddr >> 8) & 0xFF;
  }

  /** forgets the current page */
 private void resetPage() {
    currentPage = -1;
  }

  }
