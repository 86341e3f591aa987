/*
 * Server advertising subclass whose two advertise methods, for the entity-authentication port and
 * the registry port, have empty bodies, so neither port is advertised and no exception is thrown.
 */
package com.qualatia.indelible.server.windows;

import com.qualatia.indelible.server.IndelibleServer;
import com.qualatia.indelible.server.IndelibleServerBonjour;

public class IndelibleServerBonjourWindows extends IndelibleServerBonjour 
{

	public IndelibleServerBonjourWindows(IndelibleServer parent) {
		super(parent);
	}

	@Override
	public void advertiseEntityAuthenticationServer(
			int entityAuthenticationPort) throws Exception 
	{
        // Do nothing for now
	}

	@Override
	public void advertiseRegistry(int registryPort) throws Exception 
	{
		// Do nothing for now
	}

}
