/*
 * Stand-in for the application server (its main class weblogic.Server). On localhost only it starts
 * the JMS broker (ActiveMQ), the staging database (H2 over TCP, Oracle mode, schema applied when
 * missing) and an RMI registry on the port of eis.cfg appserver_url, binds the data source, the
 * queue connection factory and every queue eis.cfg names, and deploys the beans (EJBContainer).
 * Other processes reach these names through
 * weblogic.jndi.WLInitialContextFactory; inside the server new InitialContext() gives them directly.
 */
package weblogic;

import com.i2.explore.jaguar.common.text.Password;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.jms.QueueConnectionFactory;
import javax.naming.NamingException;
import javax.naming.Referenceable;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.activemq.command.ActiveMQQueue;
import org.h2.jdbcx.JdbcDataSource;

import weblogic.jndi.WLInitialContextFactory;

public class Server
{
	/** The server's names; null while no server runs in this JVM. */
	public static volatile Map<String, Object> names;
	/** The RMI port of the running server. */
	public static int port;

	/**
	 * Every RMI socket listens on the loopback address only, so no other host reaches these names.
	 */
	static final RMIServerSocketFactory LOCAL = p -> new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
	private static Registry registry;
	private static WLInitialContextFactory.Names remoteNames;
	private static BrokerService broker;
	private static org.h2.tools.Server db;
	private static Connection dbKeeper;

	public static void main(String[] args) throws Exception
	{
		start();
		Runtime.getRuntime().addShutdownHook(new Thread(Server::stop));
		System.out.println("Server started at " + PropertiesHelper.getProperty("appserver_url") + ", names: " + names.keySet());
		Thread.currentThread().join();
	}

	/** Starts everything; settings of weblogic.properties may be overridden by system properties. */
	public static synchronized void start() throws Exception
	{
		Properties cfg = new Properties();
		try (InputStream in = Server.class.getResourceAsStream("/weblogic.properties"))
		{
			cfg.load(in);
		}
		cfg.putAll(System.getProperties());
		File dir = new File(cfg.getProperty("weblogic.data.dir")).getAbsoluteFile();
		port = URI.create(PropertiesHelper.getProperty("appserver_url")).getPort();
		System.setProperty("java.naming.factory.initial", WLInitialContextFactory.class.getName());
		System.setProperty("java.rmi.server.hostname", "127.0.0.1");
		System.setProperty("h2.bindAddress", "127.0.0.1");
		System.setProperty("org.apache.activemq.SERIALIZABLE_PACKAGES", "java.lang,java.util,com.i2.srm.eis");
		Map<String, Object> map = new ConcurrentHashMap<String, Object>();

		// Staging database: db_tns_name is host:port/name of the database.
		URI tns = URI.create("//" + PropertiesHelper.getProperty("db_tns_name"));
		String user = PropertiesHelper.getProperty("db_user_name");
		String password = Password.decryptPassword(PropertiesHelper.getProperty("db_user_password"));
		File dbDir = new File(dir, "db");
		dbKeeper = DriverManager.getConnection("jdbc:h2:" + new File(dbDir, tns.getPath()) + ";MODE=Oracle", user, password);
		applySchema(dbKeeper);
		db = org.h2.tools.Server.createTcpServer("-tcpPort", String.valueOf(tns.getPort()), "-baseDir", dbDir.getPath()).start();
		JdbcDataSource ds = new JdbcDataSource();
		ds.setURL("jdbc:h2:tcp://" + tns.getHost() + ":" + tns.getPort() + tns.getPath() + ";MODE=Oracle");
		ds.setUser(user);
		ds.setPassword(password);
		map.put(PropertiesHelper.getProperty("data_source_name"), ds);

		// JMS broker, its queue connection factory and the queues eis.cfg names.
		String jmsUrl = cfg.getProperty("weblogic.jms.url");
		broker = new BrokerService();
		broker.setBrokerName("eis");
		broker.setPersistent(false);
		broker.setUseJmx(false);
		broker.setDataDirectoryFile(new File(dir, "jms"));
		broker.addConnector(jmsUrl);
		broker.start();
		map.put(PropertiesHelper.getProperty("jms_queue_factory"), new ActiveMQConnectionFactory(jmsUrl));
		for (Enumeration e = PropertiesHelper.getNames(); e.hasMoreElements(); )
		{
			String key = (String) e.nextElement();
			if (key.matches("jms_\\w+_queue|queue_\\w+") && !key.endsWith("_host"))
				map.put(PropertiesHelper.getProperty(key), new ActiveMQQueue(PropertiesHelper.getProperty(key)));
		}

		// Names for other processes: one remote object in an RMI registry on the server's port.
		registry = LocateRegistry.createRegistry(port, null, LOCAL);
		remoteNames = new WLInitialContextFactory.Names()
		{
			public Object lookup(String name) throws NamingException
			{
				// Referenceable objects (the data source, the JMS objects) travel as references.
				Object obj = map.get(name);
				return (obj instanceof Referenceable) ? ((Referenceable) obj).getReference() : obj;
			}

			public void bind(String name, Object obj)
			{
				// A name already bound is kept and the call succeeds, unlike JNDI bind, which
				// throws NameAlreadyBoundException.
				map.putIfAbsent(name, obj);
			}
		};
		registry.rebind(WLInitialContextFactory.NAMES, UnicastRemoteObject.exportObject(remoteNames, 0, null, LOCAL));
		names = map;
		EJBContainer.deploy(map, (QueueConnectionFactory) map.get(PropertiesHelper.getProperty("jms_queue_factory")));
	}

	/** Creates the staging schema when EIS_JOBTABLE is missing, and what H2 lacks of Oracle's SQL. */
	private static void applySchema(Connection con) throws Exception
	{
		try (Statement st = con.createStatement())
		{
			st.execute("CREATE ALIAS IF NOT EXISTS EMPTY_BLOB FOR 'weblogic.Server.emptyBlob'");
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_NAME = 'EIS_JOBTABLE'");
			rs.next();
			if (rs.getInt(1) > 0)
				return;
			try (InputStream in = Server.class.getResourceAsStream("/staging_schema.sql"))
			{
				for (String sql : new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "").split(";"))
					if (!sql.isBlank())
						st.execute(sql);
			}
		}
	}

	/** Oracle's EMPTY_BLOB(): an empty binary value. */
	public static byte[] emptyBlob()
	{
		return new byte[0];
	}

	public static synchronized void stop()
	{
		names = null;
		try
		{
			EJBContainer.undeploy();
			if (registry != null)
			{
				UnicastRemoteObject.unexportObject(remoteNames, true);
				UnicastRemoteObject.unexportObject(registry, true);
			}
			if (broker != null)
				broker.stop();
			if (db != null)
				db.stop();
			if (dbKeeper != null)
				dbKeeper.close();
		}
		catch (Exception e)
		{
			System.out.println("Server stop: " + e);
		}
		registry = null;
		broker = null;
		db = null;
		dbKeeper = null;
	}
}
