/*
 * Starts a test server and uses reflection to point EISNotificationHandler's static configuration
 * at the server URL that start returns. The Send tests run com.i2.srm.eis.utils.Send in a separate
 * JVM on copies of sample files, then check its exit code, the .failed and .unp files beside the
 * copy, the catalog and the staging job state. The export test runs EISTimerAgent and
 * AXAlertRunner and drains the outbound JMS queue before and after each run, so only the messages
 * of that run are counted. Between runs, setTimer rewrites the stored last-run time.
 */
package com.i2.srm.eis.triggers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.i2.explore.axapi.AXAlertRunner;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDEditOperationENC;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDItem;
import com.i2.explore.xdapi.XDItemSet;
import com.i2.srm.eis.TestServer;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.ExploreDatabaseUtility;
import com.i2.srm.eis.utils.XDConnectionHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;

import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.jms.TextMessage;
import javax.naming.InitialContext;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of ExportHelper as the server deploys it: Send (a separate process, as users run it),
 * the timer export and the alert export to the outbound queue.
 */
public class ExportJobsTest
{
	/**
	 * Set from TestServer.start and passed to Send, to the timer agent and to the handler
	 * configuration.
	 */
	private static String URL;
	private static final Path DIR = Paths.get("target", "export-test");

	@BeforeClass
	public static void startServer() throws Exception
	{
		URL = TestServer.start(DIR.toFile());
		// The field is private and static, so it is opened with setAccessible and read with
		// get(null); the Properties object is changed in place, so later handler calls use the
		// test server URL.
		Field handlerCfg = EISNotificationHandler.class.getDeclaredField("_eisconfigs");
		handlerCfg.setAccessible(true);
		((Properties) handlerCfg.get(null)).setProperty("appserver_url", URL);
	}

	@AfterClass
	public static void stopServer()
	{
		TestServer.stop();
	}

	private static int send(String sample, String... more) throws Exception
	{
		Path file = DIR.resolve(sample);
		// The sample is copied into DIR so the .failed and .unp output lands beside the copy;
		// REPLACE_EXISTING lets the test run again.
		Files.copy(Paths.get("samples", sample), file, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		List<String> cmd = new ArrayList<String>(List.of("java", "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
				"com.i2.srm.eis.utils.Send", URL, file.toString(), "ASyncItemMasterIn"));
		cmd.addAll(List.of(more));
		// inheritIO shows the child's output in the test output, and waitFor returns its exit
		// code.
		return new ProcessBuilder(cmd).inheritIO().start().waitFor();
	}

	/** Whether the catalog holds the item, asked up to tries more times while it does not. */
	private static boolean inCatalog(String number, int tries) throws Exception
	{
		HashMap<String, String> criteria = new HashMap<String, String>();
		criteria.put("CDM_ITEM : CDM_ITEM_NUMBER", number);
		boolean found;
		// The existence check runs first and the wait happens only while the item is absent: with
		// tries 50 there are up to 51 checks and 50 × 200 ms = 10 s of sleep, while with tries 0
		// there is a single check.
		while (!(found = ExploreDatabaseUtility.existsItem("Item", null, criteria, false)) && tries-- > 0)
			Thread.sleep(200);
		return found;
	}

	/** Messages now on the outbound queue. */
	private static List<String> outbound() throws Exception
	{
		// No environment is passed, so the lookup uses the default JNDI environment.
		InitialContext ctx = new InitialContext();
		QueueConnection con = ((QueueConnectionFactory) ctx.lookup("EISJMSQueueConnectionFactory")).createQueueConnection();
		try
		{
			con.start();
			// The session is non-transacted with AUTO_ACKNOWLEDGE, so received messages are taken
			// off the queue.
			QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			QueueReceiver receiver = session.createReceiver((Queue) ctx.lookup("EISOutboundQueue"));
			List<String> texts = new ArrayList<String>();
			// Each receive waits up to one second, and the loop stops at the first null, so it
			// takes every message waiting now; each one is cast to TextMessage.
			for (Message m; (m = receiver.receive(1000)) != null;)
				texts.add(((TextMessage) m).getText());
			return texts;
		}
		finally
		{
			// The connection is closed even if receiving fails.
			con.close();
		}
	}

	@Test
	public void sendsGoodLinesPlainAndZipped() throws Exception
	{
		assertEquals(0, send("ASyncItemMasterIn.dat"));
		assertTrue(inCatalog("S-500", 50) && inCatalog("S-600", 50));
		// The same file sent again with "-zip" must also exit 0 and leave no .failed or .unp file.
		assertEquals(0, send("ASyncItemMasterIn.dat", "-zip"));
		assertFalse(Files.exists(DIR.resolve("ASyncItemMasterIn.dat.failed")));
		assertFalse(Files.exists(DIR.resolve("ASyncItemMasterIn.dat.unp")));
	}

	@Test
	public void badLinesComeBackForResubmission() throws Exception
	{
		// Exit code 1 when some lines fail.
		assertEquals(1, send("ASyncItemMasterIn-bad.dat"));
		List<String> failed = Files.readAllLines(DIR.resolve("ASyncItemMasterIn-bad.dat.failed"));
		assertEquals(2, failed.size());
		// The .failed file holds a header line starting with "Org Code" and then the line for
		// S-710.
		assertTrue(failed.get(0).startsWith("Org Code\t") && failed.get(1).startsWith("M1\tS-710\t"));
		List<String> unprocessed = Files.readAllLines(DIR.resolve("ASyncItemMasterIn-bad.dat.unp"));
		assertEquals(2, unprocessed.size());
		// The .unp file also holds two lines, the second for an S-720 item.
		assertTrue(unprocessed.get(1).startsWith("M1\tS-720-"));
		assertTrue(inCatalog("S-700", 50));
		// Tries 0 checks once, with no waiting.
		assertFalse(inCatalog("S-710", 0));
		Hashtable<String, String> row = new Hashtable<String, String>();
		row.put("ITEM_NUMBER", "S-700");
		// The job is found through S-700's staged row, and the job must end INCOMPLETE because
		// some of its lines failed.
		String job = EISUtils.getStagingService().executeQuery(new String[] {"JOB_ID"}, row)[0][0];
		assertEquals(EISJobStateENC.INCOMPLETE, TestServer.finalState(job));
	}

	@Test
	public void missingFileOrWrongServerFails() throws Exception
	{
		assertEquals(1, new ProcessBuilder("java", "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
				"com.i2.srm.eis.utils.Send", URL, "target/no-such-file.dat", "ASyncItemMasterIn").inheritIO().start().waitFor());
		assertEquals(1, new ProcessBuilder("java", "-cp", "target/classes" + File.pathSeparator + "target/lib/*",
				"com.i2.srm.eis.utils.Send", "t3://localhost:1", "samples/ASyncItemMasterIn.dat", "ASyncItemMasterIn").inheritIO().start().waitFor());
	}

	@Test
	public void timerAndAlertExportChangedItems() throws Exception
	{
		// Drains messages left from earlier runs so they are not counted.
		outbound();
		EISTimerAgent.main(new String[] {"EIS Export Agent", URL, "ASyncItemMasterOut"});
		List<String> sent = outbound();
		assertEquals(1, sent.size());
		// The timer export must contain A-200 and B-300 but not A-100.
		assertTrue(sent.get(0), sent.get(0).contains("A-200") && sent.get(0).contains("B-300") && !sent.get(0).contains("A-100"));

		// The last-run time is set 60000 ms ahead, after which the next timer run must send
		// nothing.
		setTimer(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(System.currentTimeMillis() + 60000)));
		EISTimerAgent.main(new String[] {"EIS Export Agent", URL, "ASyncItemMasterOut"});
		assertEquals(0, outbound().size());

		// The alert export, run with the arguments shown, must send one message naming A-100 but
		// not A-200.
		AXAlertRunner.main(new String[] {"ASyncItemMasterOut", "11", "MODIFY"});
		sent = outbound();
		assertEquals(1, sent.size());
		assertTrue(sent.get(0), sent.get(0).contains("A-100") && !sent.get(0).contains("A-200"));
	}

	/**
	 * Queries the default form of class S_TMA_CLASS, writes the given text into S_TMA_LAST_TIME of
	 * the first row, and saves the row as a MODIFY edit.
	 */
	private static void setTimer(String lastRun) throws Exception
	{
		XDConnection con = XDConnectionHelper.getInstance().getXDConnection();
		XDForm form = con.getXDClassByDBName("S_TMA_CLASS").getDefaultXDForm();
		XDItemSet set = form.getXDItemSet();
		set.executeQuery();
		// Only the first row is changed; the query must return at least one row.
		XDItem item = set.getXDItem(0);
		item.setStringValue(form.getXDFormPropertyByDBName("S_TMA_LAST_TIME"), lastRun);
		item.setEditOperation(XDEditOperationENC.MODIFY);
		assertTrue(set.executeEdit());
		XDConnectionHelper.getInstance().closeConnection(con);
	}
}
