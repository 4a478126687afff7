/*
 * Integration tests of the asynchronous jobs against a server that TestServer starts once for the
 * class in target/async-test. Inbound and publish requests go through the EISManager bean looked
 * up over JNDI. Back-bus import and export go through EISImportTarget and EISExportSource, set up
 * by the backbus, event and resource helpers. Each test reads the job id from the XML reply and
 * waits for the job's final state with TestServer.finalState. The catalog and staging data of one
 * test stay in place for the next, since the server and its folder persist across the class.
 */
package com.i2.srm.eis.engine.jobcontroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.i2.cis.api.backbus.DataDescriptor;
import com.i2.cis.api.backbus.ParametersHolder;
import com.i2.cis.api.operation.OperationEvent;
import com.i2.cis.api.operation.OperationException;
import com.i2.cis.api.operation.PushContext;
import com.i2.srm.eis.TestServer;
import com.i2.srm.eis.cis.EISBackBusEvent;
import com.i2.srm.eis.cis.EISBackbusInitialization;
import com.i2.srm.eis.cis.EISExportSource;
import com.i2.srm.eis.cis.EISImportTarget;
import com.i2.srm.eis.cis.EISInitializer;
import com.i2.srm.eis.cis.EISMessageListener;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.entities.EISRequestContext;
import com.i2.srm.eis.engine.requesthandler.EISManager;
import com.i2.srm.eis.engine.requesthandler.EISManagerHome;
import com.i2.srm.eis.engine.service.StagingSyncHelper;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.ExploreDatabaseUtility;
import com.i2.srm.eis.utils.JNDIHelper;
import com.i2.srm.eis.utils.PropertiesHelper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.EJBException;
import javax.naming.Context;
import javax.naming.InitialContext;

import org.apache.activemq.command.ActiveMQObjectMessage;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs that run through the job queue (application inbound, publish, back-bus import), the
 * back-bus export and the replay of unsynchronized pages, against the server on free local ports.
 */
public class AsyncJobsTest
{
	/**
	 * TestServer.start deletes and recreates this folder, so every class run starts with fresh
	 * data.
	 */
	static File dir = new File("target/async-test");
	static String url;
	static EISManager manager;
	static StagingService staging;
	/**
	 * Saved before startServer changes user.home, so stopServer can restore it.
	 */
	static String home = System.getProperty("user.home");

	@BeforeClass
	public static void startServer() throws Exception
	{
		// The returned URL carries the free port the server was given, and every later connection
		// uses it.
		url = TestServer.start(dir);
		System.setProperty("user.home", dir.getPath());
		Properties env = new Properties();
		env.put(Context.INITIAL_CONTEXT_FACTORY, PropertiesHelper.getProperty("jndi_appsvr_factory"));
		env.put(Context.PROVIDER_URL, url);
		// Creates the EISManager bean through the home found under eis.EISManager at the test
		// server's URL.
		manager = ((EISManagerHome) new InitialContext(env).lookup("eis.EISManager")).create();
		staging = EISUtils.getStagingService();
	}

	@AfterClass
	public static void stopServer()
	{
		TestServer.stop();
		System.setProperty("user.home", home);
	}

	@Test
	public void inboundJobReleasesItemsAndEndsIncompleteWithABadItem() throws Exception
	{
		// Taken two seconds back, so the job log only has to have been written around or after the
		// job started.
		long start = System.currentTimeMillis() - 2000;
		String job = inbound("ASyncItemMasterIn.xml");
		assertEquals(EISJobStateENC.PROCESSED, TestServer.finalState(job));
		// The job wrote its own log under logs/job<id>.log, and J-300 reached the catalog.
		assertTrue(inCatalog("J-300") && new File("logs/job" + job + ".log").lastModified() > start);
		job = inbound("ASyncItemMasterIn-bad.xml");
		// A bad item leaves the job INCOMPLETE, but J-400 from the same sample is still released
		// to the catalog.
		assertEquals(EISJobStateENC.INCOMPLETE, TestServer.finalState(job));
		assertTrue(inCatalog("J-400"));
	}

	@Test
	public void replayMarksTheItemsOfAnUnsynchronizedPageSuspended() throws Exception
	{
		String job = inbound("ASyncItemMasterIn.xml");
		assertEquals(EISJobStateENC.PROCESSED, TestServer.finalState(job));
		// Marks items 2-3 of the processed job as an unsynchronized page left at ReleaseService.
		StagingSyncHelper.getInstance().setUnSynchronizedPage(job, "2-3", "ReleaseService");
		// The next staged job replays the page first.
		TestServer.finalState(inbound("ASyncItemMasterIn.xml"));
		// Reads the first job's items back through its service context on the queue bean, after
		// the second job has run.
		EISContext ctx = JNDIHelper.getServiceQueue(url).getServiceContxt(job).getEISContext();
		EISItemSet items = staging.getItems(ctx, new EISItemIDCollection("1-3"));
		// The first item, outside the unsynchronized page, stays COMPLETED. The second becomes
		// SUSPENDED, and the third still shows ReleaseService as its last service.
		assertEquals(EISItemStateENC.COMPLETED, items.getItem(0).getItemState());
		assertEquals(EISItemStateENC.SUSPENDED, items.getItem(1).getItemState());
		assertEquals("ReleaseService", items.getItem(2).getLastService());
	}

	/** An event the broker cannot fire (its job is gone from staging) fails the delivery instead of passing as done. */
	@Test(expected = EJBException.class)
	public void dispatcherFailsTheDeliveryOfAnEventItCannotFire() throws Exception
	{
		EISContext ctx = new EISContext("ASyncItemMasterIn");
		// Job 999 has no staging data, so the event cannot be fired and onMessage has to throw the
		// expected EJBException.
		ctx.setJobID("999");
		ActiveMQObjectMessage message = new ActiveMQObjectMessage();
		message.setObject(new EISEventContext(ctx));
		new EventDispatcher().onMessage(message);
	}

	@Test
	public void publishPushesANotificationWithTheQueriedItems() throws Exception
	{
		EISInitializer initializer = new EISInitializer();
		initializer.setServerHost(url);
		initializer.setJNDIFactory(PropertiesHelper.getProperty("jndi_appsvr_factory"));
		LinkedBlockingQueue<OperationEvent> pushed = new LinkedBlockingQueue<OperationEvent>();
		// Starts false. getAndSet returns false only on the first push, so only that push throws
		// and later ones are collected.
		AtomicBoolean refused = new AtomicBoolean();
		EISMessageListener listener = new EISMessageListener(new PushContext()
		{
			public OperationEvent createOutputEvent(String name)
			{
				return new OperationEvent(name, "EIS", null);
			}

			public void push(OperationEvent event) throws Exception
			{
				// The front bus refuses the first push; the message comes again.
				if (refused.getAndSet(true))
					pushed.add(event);
				else
					throw new Exception("front bus not ready");
			}
		}, initializer);
		listener.startListener();
		EISContext ctx = new EISContext("PublishItemMaster");
		ctx.setOperation("EXPORT");
		String job = jobID(manager.processApplicationPublish(new EISRequestContext(ctx), "PublishItemMaster", sample("PublishItemMaster.xml")));
		// Waits up to sixty seconds for the redelivered notification. With none, event is null and
		// the next line fails.
		OperationEvent event = pushed.poll(60, TimeUnit.SECONDS);
		listener.close();
		assertEquals("PublishItemMasterNotification", event.getOperationName());
		assertTrue(event.getBodyAsXML(), event.getBodyAsXML().contains("<ItemNumber>A-100</ItemNumber>") && event.getBodyAsXML().contains("<ItemNumber>A-200</ItemNumber>"));
		assertEquals(EISJobStateENC.PROCESSED, TestServer.finalState(job));
	}

	/** Five records in pages of two make one job; a second run on the same target a new one. */
	@Test
	public void backbusImportMakesOneJobPerRun() throws Exception
	{
		EISImportTarget target = new EISImportTarget();
		// A page size of two splits the five records into pages of two, two and one.
		target.configure(backbus(2), null);
		target.configureResource("items", event("ImportItemMaster"), new HashMap());
		String[] jobs = new String[2];
		for (int run = 0; run < 2; run++)
		{
			target.begin(resource(null));
			for (String line : Files.readAllLines(Paths.get("samples", "ImportItemMaster.txt")))
				target.process(() -> line);
			target.end(null);
			// end writes the reply, with the job id, to BackbusImportResponse.xml in the server
			// folder.
			jobs[run] = jobID(new String(Files.readAllBytes(new File(dir, "BackbusImportResponse.xml").toPath()), StandardCharsets.UTF_8));
			assertEquals(EISJobStateENC.PROCESSED, TestServer.finalState(jobs[run]));
			Hashtable q = new Hashtable();
			q.put("JOB_ID", Integer.valueOf(jobs[run]));
			// All five staged rows carry this run's job id.
			assertEquals("5", staging.executeQuery(new String[] { "count(*)" }, q)[0][0]);
		}
		assertNotEquals(jobs[0], jobs[1]);
		assertTrue(inCatalog("K-500"));
	}

	/**
	 * A run stops with an OperationException when the server cannot be reached or a page is not
	 * taken; a run the host ends with an exception makes no job.
	 */
	@Test
	public void backbusImportReportsFailuresAndFinalizesNoAbortedRun() throws Exception
	{
		List<String> lines = Files.readAllLines(Paths.get("samples", "ImportItemMaster.txt"));
		EISImportTarget target = new EISImportTarget();
		EISBackbusInitialization init = backbus(2);
		// Nothing listens on port 1, so begin cannot reach the server.
		init.setAppServerURL("t3://localhost:1");
		target.configure(init, null);
		target.configureResource("items", event("ImportItemMaster"), new HashMap());
		try
		{
			target.begin(resource(null));
			fail("import begun without a server");
		}
		catch (OperationException e)
		{
		}
		// Configuring again with the working URL lets the same target be reused.
		target.configure(backbus(2), null);
		target.begin(resource(null));
		for (String line : lines)
			target.process(() -> line);
		target.end(new Exception("aborted by the host"));
		// An end given an exception leaves the reply file empty, so no job id is written.
		assertEquals("", new String(Files.readAllBytes(new File(dir, "BackbusImportResponse.xml").toPath()), StandardCharsets.UTF_8));
		// The fifth record, in the last page, is cut off.
		lines.set(4, lines.get(4).substring(0, 60));
		target.begin(resource(null));
		for (String line : lines)
			target.process(() -> line);
		try
		{
			target.end(null);
			fail("import of a broken page finished");
		}
		catch (OperationException e)
		{
		}
	}

	@Test
	public void backbusExportGivesPagesUntilTheEndAndRefusesCriteriaWithoutCDATA() throws Exception
	{
		EISExportSource source = new EISExportSource();
		// A null page size is passed to the export setup here.
		source.configure(backbus(null), null);
		source.configureResource("items", event("ExportItemMaster"), new HashMap());
		Iterator pages = source.getIterator(resource(criteria("ExportItemMaster.xml")));
		assertTrue(pages.hasNext());
		// Asking again does not skip the page.
		assertTrue(pages.hasNext());
		String page = (String) pages.next();
		assertTrue(page, page.contains("<ItemNumber>A-100</ItemNumber>") && page.contains("<ItemNumber>A-200</ItemNumber>"));
		// Both items come in one page, so there is no second page.
		assertTrue(!pages.hasNext());
		try
		{
			source.getIterator(resource(criteria("ExportItemMaster-nocdata.xml")));
			fail("criteria without CDATA accepted");
		}
		catch (OperationException e)
		{
			// The reason is carried as the cause of the OperationException.
			assertEquals("Invalid Query Criteria provided", e.getCause().getMessage());
		}
	}

	private static String inbound(String sample) throws Exception
	{
		return jobID(manager.processApplicationInbound(new EISRequestContext(new EISContext("ASyncItemMasterIn")), "ASyncItemMasterIn", sample(sample)));
	}

	private static String sample(String name) throws Exception
	{
		return new String(Files.readAllBytes(Paths.get("samples", name)), StandardCharsets.UTF_8);
	}

	private static String jobID(String reply)
	{
		// Takes the digits of the first JobID element. With none, the assertion fails and shows
		// the whole reply.
		Matcher m = Pattern.compile("<JobID>(\\d+)</JobID>").matcher(reply);
		assertTrue(reply, m.find());
		return m.group(1);
	}

	private static boolean inCatalog(String itemNumber) throws Exception
	{
		HashMap<String, String> crit = new HashMap<String, String>();
		crit.put("CDM_ITEM : CDM_ITEM_NUMBER", itemNumber);
		return ExploreDatabaseUtility.existsItem("Item", null, crit, false);
	}

	private static EISBackbusInitialization backbus(Integer pageSize)
	{
		EISBackbusInitialization init = new EISBackbusInitialization();
		init.setAppServerURL(url);
		init.setBeanName("eis.EISManager");
		init.setJNDIFactory(PropertiesHelper.getProperty("jndi_appsvr_factory"));
		// The page size is an Integer, so null can be passed, as the export test does.
		init.setPageSize(pageSize);
		return init;
	}

	private static EISBackBusEvent event(String name)
	{
		EISBackBusEvent event = new EISBackBusEvent();
		event.setEventName(name);
		return event;
	}

	private static HashMap criteria(String sample) throws Exception
	{
		HashMap parameters = new HashMap();
		parameters.put("queryCriteria", sample(sample));
		return parameters;
	}

	private static DataDescriptor resource(HashMap parameters)
	{
		return new DataDescriptor()
		{
			public String getResourceID()
			{
				return "items";
			}

			public ParametersHolder getParameters()
			{
				// The holder returns the given map, which is null for resource(null).
				return () -> parameters;
			}
		};
	}
}
