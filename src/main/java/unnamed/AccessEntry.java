package unnamed;

/**
 * A single entry in the access control list.
 */
public final class AccessEntry
{
    /**
     * User name.
     */
    String userName;

    /**
     * User domain.
     */
    String userDomain;

    /**
     * Interface name.
     */
    String interfaceName;

    /**
     * Remote address.
     */
    String remoteAddress;

    /**
     * Access flags.
     */
    int accessFlags;

    /**
     * Construct the access entry with the given parameters.
     */
    AccessEntry(String userName, String userDomain, String interfaceName,
	String remoteAddress, int accessFlags)
    {
	this.userName = userName;
	this.userDomain = userDomain;
	this.interfaceName = interfaceName;
	this.remoteAddress = remoteAddress;
	this.accessFlags = accessFlags;
    }

    /**
     * Return a printable version of this access control entry.
     * @return a String representing this entry
     */
    @Override
    public final String toString()
    {
	StringBuffer buff;
	String lname;

	// The level name is computed once up front because every printable form ends with it.
	lname = AccessLevel.levelName(this.accessFlags);
	// A user entry takes precedence: if userName is set, the remote address and interface are
	// ignored when printing. The domain is appended as is, so a null domain prints as "null".
	if (this.userName != null) {
	    buff = new StringBuffer("user ");
	    buff.append(this.userName);
	    buff.append(" ");
	    buff.append(this.userDomain);
	    buff.append(" ");
	    buff.append(lname);
	    return buff.toString();
	}
	// Remote address is checked before interface name, so an entry with both prints only as
	// remote.
	if (this.remoteAddress != null) {
	    buff = new StringBuffer("remote ");
	    buff.append(this.remoteAddress);
	    buff.append(" ");
	    buff.append(lname);
	    return buff.toString();
	}
	if (this.interfaceName != null) {
	    buff = new StringBuffer("interface ");
	    buff.append(this.interfaceName);
	    buff.append(" ");
	    buff.append(lname);
	    return buff.toString();
	}
	// Reached only when user, remote address and interface are all null.
	return "#unknown access entry";
    }
}
