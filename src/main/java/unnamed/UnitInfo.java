/*
 * Collects the attributes reported for one unit, such as type, version strings, IP and gateway
 * addresses, port and C-Bus address. The fields are filled one at a time through setters and read
 * back as text. Dotted IPv4 strings can be built from raw bytes. The type and connection status
 * fall back to readable text when their enum is null. describe joins every field into one
 * space-separated line of key=value pairs.
 */
package unnamed;

import com.brinono.cgate.ccp.message.CcpConstants.ConnectedStatus;
import com.brinono.cgate.ccp.message.CcpConstants.PasswordStatus;
import com.brinono.cgate.ccp.message.CcpConstants.UnitType;

public final class UnitInfo {
    public int cbusUnitAddress;
    /**
     * unitType and unitTypeId are set separately, and neither setter updates the other. The id is
     * what names the type when unitType is null.
     */
    public UnitType unitType;
    public int unitTypeId;
    String gwAddress;
    public int port;
    public String serialNumber;
    public String macAddress;
    public String ipAddress;
    PasswordStatus passwordStatus;
    int manufacturer;
    String version;
    String variant;
    String description;
    String model;
    String pciVersion;
    int ipUnitAddress;
    ConnectedStatus connectedStatus;
    public UnitInfo() {}

    public final String getIpAddress() {
        return ipAddress;
    }

    private PasswordStatus getPasswordStatus() {
        return passwordStatus;
    }

    public final void setPasswordStatus(PasswordStatus passwordStatus) {
        this.passwordStatus = passwordStatus;
    }

    private String getVersion() {
        return version;
    }

    public final void setVersion(String version) {
        this.version = version;
    }

    private String getVariant() {
        return variant;
    }

    public final void setVariant(String variant) {
        this.variant = variant;
    }

    public final String getMacAddress() {
        return macAddress;
    }

    public final void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public final String getSerialNumber() {
        return serialNumber;
    }

    public final void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    private String getGwAddress() {
        return gwAddress;
    }

    private void setGwAddress(String gwAddress) {
        this.gwAddress = gwAddress;
    }

    /**
     * Only bytes 0 to 3 are used. Each is masked with 0xFF, so a byte of -1 prints as 255 rather
     * than -1. An array shorter than four bytes throws ArrayIndexOutOfBoundsException.
     */
    public final void setGwAddressFromBytes(byte[] gwAddress) {
        this.gwAddress = (gwAddress[0] & 0xFF) + "." + (gwAddress[1] & 0xFF)
                + "." + (gwAddress[2] & 0xFF) + "." + (gwAddress[3] & 0xFF);
    }

    public final int getPort() {
        return port;
    }

    public final void setPort(int port) {
        this.port = port;
    }

    public final int getCbusUnitAddress() {
        return cbusUnitAddress;
    }

    public final void setCbusUnitAddress(int cbusUnitAddress) {
        this.cbusUnitAddress = cbusUnitAddress;
    }

    private int getIpUnitAddress() {
        return ipUnitAddress;
    }

    public final void setIpUnitAddress(int ipUnitAddress) {
        this.ipUnitAddress = ipUnitAddress;
    }

    private String getDescription() {
        return description;
    }

    public final void setDescription(String description) {
        this.description = description;
    }

    private int getManufacturer() {
        return manufacturer;
    }

    public final void setManufacturer(int manufacturer) {
        this.manufacturer = manufacturer;
    }

    private String getModel() {
        return model;
    }

    public final void setModel(String model) {
        this.model = model;
    }

    private String getPciVersion() {
        return pciVersion;
    }

    public final void setPciVersion(String pciVersion) {
        this.pciVersion = pciVersion;
    }

    /**
     * Uses the same byte-to-dotted conversion as the gateway address and overwrites any string
     * given earlier to setIpAddress.
     */
    public final void setIpAddressFromBytes(byte[] ipAddress) {
        this.ipAddress = (ipAddress[0] & 0xFF) + "." + (ipAddress[1] & 0xFF)
                + "." + (ipAddress[2] & 0xFF) + "." + (ipAddress[3] & 0xFF);
    }

    public final void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    private ConnectedStatus getConnectedStatus() {
        return connectedStatus;
    }

    /**
     * A null status gives an empty string rather than an exception, so describe can call this at
     * any time.
     */
    public final String getConnectedStatusName() {
        return connectedStatus != null ? connectedStatus.name() : "";
    }

    public final void setConnectedStatus(ConnectedStatus connectedStatus) {
        this.connectedStatus = connectedStatus;
    }

    private int getUnitTypeId() {
        return unitTypeId;
    }

    public final void setUnitTypeId(int unitTypeId) {
        this.unitTypeId = unitTypeId;
    }

    private UnitType getUnitType() {
        return unitType;
    }

    public final void setUnitType(UnitType unitType) {
        this.unitType = unitType;
    }

    /**
     * With no enum value the number is used instead: a null unitType with unitTypeId 7 gives
     * "UNKNOWN_7".
     */
    public final String getUnitTypeName() {
        return unitType != null ? unitType.name() :
            "UNKNOWN_" + this.unitTypeId;
    }

    /**
     * The number always comes first: id 7 with a null type gives "7 (UNKNOWN)", and with a type
     * set the enum name replaces UNKNOWN.
     */
    private String unitTypeLabel() {
        return String.valueOf(this.unitTypeId) + " (" +
            (this.unitType != null ? this.unitType.name() : "UNKNOWN") +
            ")";
    }

    /**
     * Fields are added in a fixed order, each after a single space except the first. String fields
     * that were never set print as null through concatenation, and int fields that were never set
     * print 0.
     */
    private String describe() {
        String result = "";
        result += "unit-type=" + unitTypeLabel();
        result += " version=" + version;
        result += " variant=" + variant;
        result += " mac-address=" + macAddress;
        result += " serial-number=" + serialNumber;
        result += " ip-address=" + ipAddress;
        result += " gw-address=" + gwAddress;
        result += " port=" + port;
        result += " cbus-unit-address=" + cbusUnitAddress;
        result += " ip-unit-address=" + ipUnitAddress;
        result += " description=" + description;
        result += " manufacturer=" + manufacturer;
        result += " model=" + model;
        result += " pci-version=" + pciVersion;
        result += " connected=" + getConnectedStatusName();
        return result;
    }

}
