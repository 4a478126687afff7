/*
 * Starts a test server in target/staging-test and exercises the staging service from EISUtils:
 * loading a tab-separated file through sqlldr into rows for a job, reading items by ID ranges,
 * updating their values and states, inserting item sets, running queries, and cleaning jobs with
 * JobClean's command line. The context helper builds a job context with staging columns
 * ITEM_NUMBER, DESCRIPTION and DUMMY. The stage helper generates a job ID, writes and loads a
 * file, and records the job as IN_PROCESS. The staged and jobRow helpers count a job's rows and
 * test whether its job record exists. Failures to stage or read are expected to arrive as
 * EISStagingException.
 */
package com.i2.srm.eis.stagingservice;

import static org.junit.Assert.*;

import com.i2.srm.eis.TestServer;
import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.entities.EISEventContext;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemHeader;
import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISItemStateENC;
import com.i2.srm.eis.engine.entities.EISJobStateENC;
import com.i2.srm.eis.engine.errorhandler.EISStagingException;
import com.i2.srm.eis.utils.EISUtils;
import com.i2.srm.eis.utils.JobClean;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The staging service's SQL paths and the sqlldr load, against the server on free local ports. */
public class OracleStagingServiceImplTest
{
	/**
	 * The server writes its data, .ctl and .bad files to the staging subdirectory here.
	 */
	static File dir = new File("target/staging-test");
	static StagingService svc;

	@BeforeClass
	public static void startServer() throws Exception
	{
		TestServer.start(dir);
		svc = EISUtils.getStagingService();
	}

	@AfterClass
	public static void stopServer()
	{
		TestServer.stop();
	}

	/** Stages a tab-separated file through sqlldr: '#' line skipped, a too long value rejected. */
	@Test
	public void stagesFileAndUpdatesItemsByRanges() throws Exception
	{
		// Four data lines: A1 is full, A2 has an empty description, A3 has a 300-character
		// description, and A4 is full. A3 is expected to be rejected, so IDs 1, 2 and 4 come back.
		EISContext ctx = stage("# a comment\nA1\tfirst\tx\nA2\t\nA3\t" + "y".repeat(300) + "\tx\nA4\tfourth\tx\n");
		// Takes the first file whose name starts with "data_<job>.txt_" and ends with ".bad"; the
		// index fails if no such file exists.
		File staged = new File(dir, "staging").listFiles((d, n) -> n.startsWith("data_" + ctx.getJobID() + ".txt_") && n.endsWith(".bad"))[0];
		assertTrue(Files.readString(staged.toPath()).startsWith("A3\t"));
		// The control file has the same name as the .bad file with ".ctl" at the end, and it must
		// declare tab (X'09') as the field terminator.
		assertTrue(Files.readString(new File(staged.getPath().replace(".bad", ".ctl")).toPath()).contains("TERMINATED BY X'09' "));
		// The range "1-4" includes 3, but only three items return because A3 was never stored.
		EISItemSet items = svc.getItems(ctx, new EISItemIDCollection("1-4"));
		assertEquals(3, items.getItemsCount());
		assertEquals(Arrays.asList(1, 2, 4), Arrays.asList(items.getItem(0).getItemID(), items.getItem(1).getItemID(), items.getItem(2).getItemID()));
		assertEquals("A4", items.getItem(2).getItemValue(0));
		// A2's empty description reads back as null.
		assertNull(items.getItem(1).getItemValue(1));
		// The operation comes from the context, which context() sets to INSERTORMODIFY.
		assertEquals("INSERTORMODIFY", items.getItem(0).getOperation());

		EISItem item = items.getItem(2);
		item.addItemValue(1, "changed");
		item.setItemState(EISItemStateENC.FAILED);
		item.setItemErrorMessage("bad value");
		assertTrue(svc.updateItem(ctx, item));
		// Items 1 and 2 get the COMPLETED state together with the name of the last service.
		assertTrue(svc.updateItemStateAndService(ctx, new EISItemIDCollection("1-2"), EISItemStateENC.COMPLETED, "ReleaseService"));
		// The comma list "2,4" picks item 2 from the range update and item 4 from the single
		// update.
		items = svc.getItems(ctx, new EISItemIDCollection("2,4"));
		assertEquals(2, items.getItemsCount());
		assertEquals(EISItemStateENC.COMPLETED, items.getItem(0).getItemState());
		assertEquals("ReleaseService", items.getItem(0).getLastService());
		item = items.getItem(1);
		assertEquals("changed", item.getItemValue(1));
		assertEquals(EISItemStateENC.FAILED, item.getItemState());
		assertTrue(item.hasError());
		// A message was set but no code, so hasError is true while the code stays null.
		assertNull(item.getErrorCode());
	}

	/** An item set with a DUMMY column inserted; distinct and all-column queries; failures to stage or read reach the caller. */
	@Test
	public void insertsItemSetQueriesAndReportsFailures() throws Exception
	{
		EISContext ctx = context(svc.generateJobID());
		EISItemSet set = new EISItemSet();
		// Two identical items, used at 425 to show that the distinct query collapses them.
		for (int i = 0; i < 2; i++)
		{
			EISItem item = new EISItem();
			item.addItemValue(0, "D1");
			item.addItemValue(1, "same");
			item.addItemValue(2, "x");
			set.addItem(item);
		}
		// The new IDs come back as the range text "1-2".
		assertEquals("1-2", svc.insertItems(ctx, set).toString());
		Hashtable q = new Hashtable();
		q.put("JOB_ID", new Integer(ctx.getJobID()));
		// The third argument true makes the query distinct, so the two identical rows give one.
		String[][] rows = svc.executeQuery(new String[] { "ITEM_NUMBER", "DESCRIPTION" }, q, true);
		assertEquals(1, rows.length);
		assertArrayEquals(new String[] { "D1", "same" }, rows[0]);
		// Null columns select every column without distinct, giving both rows.
		rows = svc.executeQuery(null, q);
		assertEquals(2, rows.length);
		assertTrue(Arrays.asList(rows[1]).contains("same"));

		// The context's header list is changed in place, so the next read names a column that does
		// not exist and must fail.
		ctx.getItemHeader().getStagingHeaders().set(1, "NO_SUCH_COLUMN");
		try
		{
			svc.getItems(ctx, null);
			fail("a read that fails returned an item set");
		}
		catch (EISStagingException e)
		{
		}
		File data = new File(svc.createStageDataFile(ctx, "E1\te\n", "data_" + ctx.getJobID() + ".txt"));
		// A directory at the data file's path plus ".ctl" stands where the control file goes, so
		// the load must fail; the new context reuses the same job ID.
		new File(data.getPath() + ".ctl").mkdir();
		try
		{
			svc.insertItems(context(ctx.getJobID()), data, '\t');
			fail("a file that could not be staged returned item IDs");
		}
		catch (EISStagingException e)
		{
		}
	}

	/** JobClean: -s, -l, no option (PROCESSED jobs only), -f and -u; other jobs stay. */
	@Test
	public void jobCleanRemovesWhatEachOptionSays() throws Exception
	{
		// Three jobs with one row each; only a is set to PROCESSED, while b and c stay IN_PROCESS.
		String a = stage("A1\ta\n").getJobID(), b = stage("B1\tb\n").getJobID(), c = stage("C1\tc\n").getJobID();
		svc.setJobState(Integer.parseInt(a), EISJobStateENC.PROCESSED);
		File logA = new File("logs/job" + a + ".log");
		logA.getParentFile().mkdirs();
		logA.createNewFile();

		// With -s only a's rows go, although b is also listed; a's log and job record stay.
		JobClean.main(new String[] { "-j", a + "," + b, "-s" });
		assertArrayEquals(new int[] { 0, 1, 1 }, new int[] { staged(a), staged(b), staged(c) });
		assertTrue(logA.exists() && jobRow(a));

		// With -l a's log and every staging file named "data_<a>." are removed, while the job
		// record stays.
		JobClean.main(new String[] { "-j", a, "-l" });
		assertFalse(logA.exists());
		assertEquals(0, new File(dir, "staging").listFiles((d, n) -> n.startsWith("data_" + a + ".")).length);
		assertTrue(jobRow(a));

		// The range "a-b" with no option removes a's job record, but b keeps its record and its
		// row.
		JobClean.main(new String[] { "-j", a + "-" + b });
		assertFalse(jobRow(a));
		assertTrue(jobRow(b) && staged(b) == 1);

		// With -f b's record and its row go, although b never reached PROCESSED.
		JobClean.main(new String[] { "-j", b, "-f" });
		assertFalse(jobRow(b) || staged(b) == 1);

		Hashtable job = new Hashtable();
		job.put("JOB_ID", new Integer(c));
		// Deleting c's job record leaves its staged row behind; -u, given without -j, then removes
		// that row.
		svc.deleteJobs(job);
		JobClean.main(new String[] { "-u" });
		assertEquals(0, staged(c));
	}

	private EISContext stage(String data) throws Exception
	{
		EISContext ctx = context(svc.generateJobID());
		String file = svc.createStageDataFile(ctx, data, "data_" + ctx.getJobID() + ".txt");
		assertNotNull(svc.insertItems(ctx, new File(file), '\t').toString());
		// The job is recorded as IN_PROCESS, the state the JobClean checks start from.
		svc.persistJobEventContext(new EISEventContext(ctx), EISJobStateENC.IN_PROCESS);
		return ctx;
	}

	private static EISContext context(String jobID) throws Exception
	{
		EISContext ctx = new EISContext("ASyncItemMasterIn");
		ctx.setJobID(jobID);
		ctx.setOperation("INSERTORMODIFY");
		EISItemHeader header = new EISItemHeader();
		header.setBDDHeaders(new ArrayList(Arrays.asList("P1", "P2", "P3")));
		header.setStagingHeaders(new ArrayList(Arrays.asList("ITEM_NUMBER", "DESCRIPTION", "DUMMY")));
		header.setTranslated(true);
		ctx.setItemHeader(header);
		return ctx;
	}

	private int staged(String job) throws Exception
	{
		Hashtable q = new Hashtable();
		q.put("JOB_ID", new Integer(job));
		// "count(*)" is passed as a column, and the first cell of the first row is parsed as the
		// count.
		return Integer.parseInt(svc.executeQuery(new String[] { "count(*)" }, q)[0][0]);
	}

	private boolean jobRow(String job) throws Exception
	{
		// A null state means the job has no record.
		return svc.getJobState(Integer.parseInt(job)) != null;
	}
}
