/*
 * Starts a test server once, looks up EISManager through JNDI with the factory class and server
 * URL read from PropertiesHelper, and sends sample XML files from the samples directory through
 * it. The request helper asks the manager for the event's type and routes the request to the
 * inbound or the outbound call accordingly. Replies are checked only by substring: status codes,
 * item numbers and element text. All tests share one manager and one server, so items saved by an
 * inbound request stay visible to later requests.
 */
package com.i2.srm.eis.engine.requesthandler;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.i2.srm.eis.TestServer;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The synchronous requests of the integration host, through EISManager as the server deploys it,
 * on the shipped samples, against the server on free local ports.
 */
public class EISManagerTest
{
	/**
	 * Created once in startServer and shared by every test; its calls go to the running test
	 * server.
	 */
	private static EISManager manager;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The server must be up before the JNDI lookup below, which connects to it.
		TestServer.start(new File("target/manager-test"));
		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, PropertiesHelper.getProperty("jndi_appsvr_factory"));
		env.put(Context.PROVIDER_URL, PropertiesHelper.getProperty("appserver_url"));
		// The home is found under the name "eis.EISManager", and create() yields the manager that
		// every request goes through.
		manager = ((EISManagerHome) new InitialContext(env).lookup("eis.EISManager")).create();
	}

	@AfterClass
	public static void stopServer()
	{
		TestServer.stop();
	}

	private static String request(String event, String sample) throws Exception
	{
		EISContext context = new EISContext(event);
		String xml = new String(Files.readAllBytes(Paths.get("samples", sample)), StandardCharsets.UTF_8);
		// Only the type "RequestInbound" goes to processRequestInbound; every other type is sent
		// as an outbound request.
		if (manager.getEventType(event).equals("RequestInbound"))
			return manager.processRequestInbound(new EISRequestContext(context), event, xml);
		// The operation is set on the context before it is wrapped in the request context.
		context.setOperation("EXPORT");
		return manager.processRequestOutbound(new EISRequestContext(context), event, xml);
	}

	@Test
	public void inboundRequestReleasesValidItemsAndReturnsFailedOnes() throws Exception
	{
		// The first reply must carry status SIS-STATUS-0003 and an ErrorInfo for N-700, and must
		// not name N-500.
		String reply = request("SyncItemMasterIn", "SyncItemMasterIn.xml");
		assertTrue(reply, reply.contains("SIS-STATUS-0003") && reply.contains("<ItemNumber>N-700</ItemNumber>") && reply.contains("<ErrorInfo>"));
		assertFalse(reply, reply.contains("N-500"));
		// These calls must run in this order: the outbound request at 67 expects descriptions that
		// only the inbound requests before it can have saved.
		reply = request("SyncItemMasterIn", "SyncItemMasterIn-again.xml");
		assertTrue(reply, reply.contains("SIS-STATUS-0001"));
		reply = request("SyncItemMasterOut", "SyncItemMasterOut-new.xml");
		assertTrue(reply, reply.contains("<Description>Washer M8 zinc</Description>") && reply.contains("<Description>Cable tie 300 mm</Description>"));
		reply = request("SyncItemMasterIn", "SyncItemMasterIn-invalid.xml");
		// The invalid sample must name both N-800 and N-900 under status SIS-STATUS-0002.
		assertTrue(reply, reply.contains("SIS-STATUS-0002") && reply.contains("N-800") && reply.contains("N-900"));
	}

	@Test
	public void outboundRequestReturnsTheItemsTheDatesSelect() throws Exception
	{
		String reply = request("SyncItemMasterOut", "SyncItemMasterOut.xml");
		// The dates in the sample select A-100 and A-200 but not B-300.
		assertTrue(reply, reply.contains("SIS-STATUS-0001") && reply.contains("<ItemNumber>A-100</ItemNumber>") && reply.contains("<ItemNumber>A-200</ItemNumber>"));
		assertFalse(reply, reply.contains("B-300"));
		reply = request("SyncItemMasterOut", "SyncItemMasterOut-none.xml");
		// A selection that matches nothing gives status SIS-STATUS-0004 and no Item element.
		assertTrue(reply, reply.contains("SIS-STATUS-0004") && !reply.contains("<Item>"));
	}

	@Test
	public void onlyUsersWithCreateRightsMaySendItems() throws Exception
	{
		// The same context is checked twice, with only the user name changed in between.
		EISContext context = new EISContext("SyncItemMasterIn");
		context.setUserName("reader");
		assertFalse(manager.checkPermission(context));
		context.setUserName("admin");
		assertTrue(manager.checkPermission(context));
	}
}
