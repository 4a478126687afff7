/*
 * Stand-in for the application server's JNDI factory (weblogic.jndi.WLInitialContextFactory). Inside
 * the server (weblogic.Server running in this JVM) it gives the server's own names for no URL and for
 * the server's own t3:// URL; otherwise it looks the names up over RMI at the URL's host and port.
 */
package weblogic.jndi;

import java.net.URI;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoInitialContextException;
import javax.naming.Reference;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.NamingManager;

import weblogic.Server;

public class WLInitialContextFactory implements InitialContextFactory
{
	/** Registry name of the server's names. */
	public static final String NAMES = "weblogic.jndi";

	/** The server's names as other processes see them. */
	public interface Names extends Remote
	{
		Object lookup(String name) throws RemoteException, NamingException;

		void bind(String name, Object obj) throws RemoteException;
	}

	public Context getInitialContext(Hashtable env) throws NamingException
	{
		Object url = (env == null) ? null : env.get(Context.PROVIDER_URL);
		Map<String, Object> local = Server.names;
		// Only the port is compared, so a URL with another host but this server's port still gives
		// this JVM's names.
		if (local != null && (url == null || URI.create(url.toString()).getPort() == Server.port))
			return new WLContext(local, null);
		if (url == null)
			throw new NoInitialContextException("No provider URL and no server in this process");
		try
		{
			URI uri = URI.create(url.toString());
			return new WLContext(null, (Names) LocateRegistry.getRegistry(uri.getHost(), uri.getPort()).lookup(NAMES));
		}
		catch (Exception e)
		{
			CommunicationException ce = new CommunicationException("Cannot reach the server at " + url);
			ce.setRootCause(e);
			throw ce;
		}
	}

	/** A context over the server's names, local or remote; it offers lookup and bind. */
	static class WLContext extends InitialContext
	{
		private final Map<String, Object> local;
		private final Names remote;

		WLContext(Map<String, Object> local, Names remote) throws NamingException
		{
			super(true);
			this.local = local;
			this.remote = remote;
		}

		public Object lookup(String name) throws NamingException
		{
			Object obj;
			try
			{
				obj = (local != null) ? local.get(name) : remote.lookup(name);
				if (obj instanceof Reference)
					obj = NamingManager.getObjectInstance(obj, null, null, null);
			}
			catch (NamingException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				CommunicationException ce = new CommunicationException(name);
				ce.setRootCause(e);
				throw ce;
			}
			if (obj == null)
				throw new NameNotFoundException(name);
			return obj;
		}

		public void bind(String name, Object obj) throws NamingException
		{
			if (local != null)
			{
				if (local.putIfAbsent(name, obj) != null)
					throw new NameAlreadyBoundException(name);
				return;
			}
			try
			{
				remote.bind(name, obj);
			}
			catch (RemoteException e)
			{
				CommunicationException ce = new CommunicationException(name);
				ce.setRootCause(e);
				throw ce;
			}
		}
	}
}
