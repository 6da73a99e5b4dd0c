/*
 * Checks objects from the CGL model: each validate method rejects a null object, or one whose
 * address lies outside 0 to 255, by throwing CglException with the object's name in the message.
 * describeRoot builds a nested text dump of a Root, indenting networks, applications, groups and
 * levels by depth.
 */
package unnamed;

import com.brinono.cgate.cgl.CglException;
import com.brinono.cgate.cgl.model.Application;
import com.brinono.cgate.cgl.model.Group;
import com.brinono.cgate.cgl.model.Level;
import com.brinono.cgate.cgl.model.Network;
import com.brinono.cgate.cgl.model.Root;

public final class CglValidator
{
	
	/**
	 * Walks networks, then applications, groups and levels in nested order, adding two spaces of
	 * indent per depth; level entries are appended without a line break after them.
	 */
	private static String describeRoot(Root r) 
	{  
	    String s = "";  
	    s += "Root: ";  
	    s += "cglVersion=" + r.getCglVersion();  
	    s += " createdBy=" + r.getCreatedBy();  
	    s += "\n";  
	    for (Network n : r.getNetworks()) 
	    {  
	        s += "  Network: address=" + n.getAddress();  
	        s += " name=" + n.getName();  
	        s += "\n";  
	        for  (Application a : n.getApplications())
	        {  
	            s += "    Application: address=" + a.getAddress();  
	            s += " name=" + a.getName();  
	            s += "\n";
	            for (Group g : a.getGroups())
	            {  
	                s += "      Group: address=" + g.getAddress();  
	                s += " name=" + g.getName();  
	                s += "\n";
	                for (Level l : g.getLevels())
	                {      
	                	s += "        Level: address=" + l.getAddress();  
		                s += " name=" + l.getName();  
	                }
	            }
	        }
	    }
	    return s;  
	}	
	
	
	
	/**
	 * The address must lie in 0..255; for example -1 or 256 fails, while 0 and 255 pass. The null
	 * check comes first, so getAddress is never called on a null network.
	 */
	public static void validateNetwork(final Network network) throws CglException
	{
		if(network == null)
		{
			throw new CglException("Network is null.");
		}
		else if(network.getAddress() < 0|network.getAddress() > 255)
		{
			throw new CglException("Invalid address "+ network.getAddress() + " for network '" + network.getName() + "'.");
		}
	}
	
	/**
	 * Same rule as validateNetwork, applied to an application's address: null first, then the
	 * 0..255 range.
	 */
	public static void validateApplication(final Application application) throws CglException
	{
		if(application == null)
		{
			throw new CglException("Application is null.");
		}
		else if(application.getAddress() < 0|application.getAddress() > 255)
		{
			throw new CglException("Invalid address "+ application.getAddress() + " for application '" + application.getName() + "'.");
		}
	}
	
	/**
	 * Same rule again for a group: null is rejected, then any address below 0 or above 255.
	 */
	public static void validateGroup(final Group group) throws CglException
	{
		if(group == null)
		{
			throw new CglException("Group is null.");
		}
		else if(group.getAddress() < 0|group.getAddress() > 255)
		{
			throw new CglException("Invalid address "+ group.getAddress() + " for group '" + group.getName() + "'.");
		}
	}
	
	/**
	 * Same rule for a level: null is rejected, then any address outside 0..255.
	 */
	public static void validateLevel(final Level level) throws CglException
	{
		if(level == null)
		{
			throw new CglException("Level is null.");
		}
		else if(level.getAddress() < 0|level.getAddress() > 255)
		{
			throw new CglException("Invalid address "+ level.getAddress() + " for level '" + level.getName() + "'.");
		}
	}

}
