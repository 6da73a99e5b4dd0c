/*
 * Holds an ordered route of networks from a source toward a target, capped at six entries, and
 * renders it in four forms: an OID array, a concatenated hex address string, an integer list and a
 * slash-separated address string. Each renderer throws PathDiscoverException for an empty route or
 * for an address that does not parse as an integer. copy gives an independent list sharing the
 * same network objects, so one copy can be extended without changing another.
 */
package unnamed;

import com.brinono.cgate.tag.PathDiscoverException;
import com.brinono.cgate.tag.model.Network;

import java.util.ArrayList;
import java.util.List;

/**
 *  Describes a route between two networks.
 */

public final class NetworkPath
{
	ArrayList<Network> networks = new ArrayList<Network>();	
	Network source = null;
	Network target = null;
	
	NetworkPath(Network source, Network target)
	{
		super();
		this.source = source;
		this.target = target;
	}

	private NetworkPath(Network source, Network target, ArrayList<Network> list)
	{
		super();
		this.source = source;
		this.target = target;
		this.networks = list;
	}

	final int size()
	{
		return networks.size();
	}

	final String[] getOidPath() throws PathDiscoverException
	{
		if (networks.size() > 0)
		{
			String[] path = new String[networks.size()];

			for (int i = 0; i < networks.size(); i++)
			{
				Network network = networks.get(i);

				// Unlike the address renderers below, which skip null entries, this conversion
				// aborts on a null entry.
				if (network != null)
				{
					path[i] = network.getOID();
				}
				else
				{
					throw new PathDiscoverException("Bad network in path");
				}
			}

			return path;
		}
		else
		{
			throw new PathDiscoverException("Empty path");
		}
	}

	final String getAddressPath() throws PathDiscoverException
	{
		if (networks.size() > 0)
		{
			String path = "";

			for (int i = 0; i < networks.size(); i++)
			{
				Network network = networks.get(i);

				if (network != null)
				{
					try
					{
						// Each address string is parsed as a decimal integer and appended as a hex
						// byte; a null or non-numeric address turns into a PathDiscoverException
						// through the catch.
						path += HexUtil.toHexByte(Integer.parseInt(network
								.getAddress()));
					} catch (Exception e)
					{
						throw new PathDiscoverException(
								"Bad network address in path");
					}
				}
			}

			return path;	
		}
		else
		{
			throw new PathDiscoverException("Empty path");
		}
	}

	/**
	 * @return list of the network addresses along the path
	 * @throws PathDiscoverException
	 */
	
	public final List<Integer> getAddressList() throws PathDiscoverException
	{
		if (networks.size() > 0)
		{
			List<Integer> path = new ArrayList<Integer>();

			for (int i = 0; i < networks.size(); i++)
			{
				Network network = networks.get(i);

				if (network != null)
				{
					try
					{
						path.add(Integer.parseInt(network.getAddress()));
					} catch (Exception e)
					{
						throw new PathDiscoverException(
								"Bad network address in path");
					}
				}
			}

			return path;
		}
		else
		{
			throw new PathDiscoverException("Empty path");
		}
	}

	final String getPathString() throws PathDiscoverException
	{
		if (networks.size() > 0)
		{
			String path = "";

			for (int i = 0; i < networks.size(); i++)
			{
				Network network = networks.get(i);

				if (network != null)
				{
					try
					{
						// The separator goes before every entry after the first, so addresses 254
						// and 1 yield "254/1".
						if (i > 0)
						{
							path += "/";
						}

						path += Integer.parseInt(network.getAddress());
					} catch (Exception e)
					{
						throw new PathDiscoverException(
								"Bad network address in path");
					}
				}
			}

			return path;
		}
		else
		{
			throw new PathDiscoverException("Empty path");
		}
	}

	/**
	 * Rejects the source, any network already on the route (compared by reference) and any
	 * addition once six are held; the result says whether the network was appended.
	 */
	public final boolean addNetwork(Network n)
	{
		if (networks.size() < 6)
		{
			if (n != source)
			{
				for (int i = 0; i < networks.size(); i++)
				{
					if (n == networks.get(i))
					{
						return false;
					}
				}

				networks.add(n);

				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}

	public final NetworkPath copy()
	{
		NetworkPath result = new NetworkPath(source, target);
		for (Network next : networks)
		{
			result.networks.add(next);
		}

		return result;
	}

	public final boolean reachesTarget()
	{
		if (networks.size() > 0)
		{
			// contains compares with equals, whereas addNetwork compares by reference.
			if (networks.contains(target))
			{
				return true;
			}
		}

		return false;
	}


}
