package com.i2.srm.eis;

import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.net.ServerSocket;
import java.util.Properties;

import weblogic.Server;

/**
 * The application server for a test class, on free local ports, with its database, staged files
 * and catalog data fresh in a folder of its own; stop() puts the settings back.
 */
public class TestServer
{
	/**
	 * The xd.data value from before start, for stop to put back; null means it was unset.
	 */
	private static String catalog;

	/** Starts the server with eis.cfg's t3://localhost:7001 replaced by its URL, which it returns. */
	public static String start(File dir) throws Exception
	{
		// Leftovers of an earlier run are removed, so every start is fresh.
		delete(dir);
		dir.mkdirs();
		String url = "t3://localhost:" + freePort();
		Properties cfg = new Properties();
		cfg.load(TestServer.class.getResourceAsStream("/eis.cfg"));
		// Every setting that names the default URL is pointed at the new port.
		for (String key : cfg.stringPropertyNames())
			cfg.setProperty(key, cfg.getProperty(key).replace("t3://localhost:7001", url));
		cfg.setProperty("db_tns_name", "localhost:" + freePort() + "/eis");
		cfg.setProperty("staging_directory", new File(dir, "staging").getPath());
		PropertiesHelper.loadProperties(cfg);
		System.setProperty("weblogic.jms.url", "tcp://127.0.0.1:" + freePort());
		System.setProperty("weblogic.data.dir", dir.getPath());
		// Keeps the previous value that setProperty returns.
		catalog = System.setProperty("xd.data", new File(dir, "catalog.xml").getPath());
		Server.start();
		return url;
	}

	public static void stop()
	{
		Server.stop();
		System.clearProperty("weblogic.jms.url");
		System.clearProperty("weblogic.data.dir");
		if (catalog == null)
			System.clearProperty("xd.data");
		else
			System.setProperty("xd.data", catalog);
		PropertiesHelper.reloadProperties();
	}

	/** The job's state once it has left NOT_PROCESSED and IN_PROCESS (at most a minute). */
	public static EISJobStateENC finalState(String job) throws Exception
	{
		EISJobStateENC state = null;
		// 300 polls of 200 ms give about a minute. After that, the last state read is returned,
		// possibly still IN_PROCESS.
		for (int i = 0; i < 300; i++)
		{
			state = EISUtils.getStagingService().getJobState(Integer.parseInt(job));
			if (!state.equals(EISJobStateENC.NOT_PROCESSED) && !state.equals(EISJobStateENC.IN_PROCESS))
				break;
			Thread.sleep(200);
		}
		return state;
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket socket = new ServerSocket(0))
		{
			return socket.getLocalPort();
		}
	}

	private static void delete(File f)
	{
		// listFiles gives null for a plain file or a missing path, which ends the recursion.
		File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++)
			delete(children[i]);
		f.delete();
	}
}
