// Stands in for the integration host's part in a synchronous request (Operation11): it configures
// the EIS initializer and handler as the host does from its configuration, builds the request
// event from a file, calls execute and prints the reply. With a user name the request carries a
// Subject holding that user, so the handler checks the user's permissions. It also drives the
// back-bus plug-ins (EISImportTarget on the records of files, one per line; EISExportSource with
// a queryCriteria parameter, printing each page) and the front-bus listener (EISInitializer with
// startListener=true, printing each event pushed to the host until stopped).
package com.i2.cis.host;

import com.i2.cis.api.backbus.DataDescriptor;
import com.i2.cis.api.backbus.ParametersHolder;
import com.i2.cis.api.operation.OperationContext;
import com.i2.cis.api.operation.OperationEvent;
import com.i2.cis.api.operation.OperationException;
import com.i2.cis.api.operation.PushContext;
import com.i2.srm.eis.cis.EISBackBusEvent;
import com.i2.srm.eis.cis.EISBackbusInitialization;
import com.i2.srm.eis.cis.EISExportSource;
import com.i2.srm.eis.cis.EISImportTarget;
import com.i2.srm.eis.cis.EISInitializer;
import com.i2.srm.eis.cis.EISOperation11Handler;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Principal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

public class HostRunner
{
	public static void main(String[] args) throws Exception
	{
		if (args.length == 2 && args[1].equals("listen"))
		{
			listen(args[0]);
			return;
		}
		if (args.length < 3)
		{
			System.err.println("Usage: HostRunner <server-url> <event> <request.xml> [user]\n"
				+ "       HostRunner <server-url> import <event> <page-size> <records-file>...\n"
				+ "       HostRunner <server-url> export <event> <criteria-file>\n"
				+ "       HostRunner <server-url> listen");
			System.exit(2);
		}
		try
		{
			if (args[1].equals("import") && args.length >= 5)
			{
				importRecords(args[0], args[2], Integer.valueOf(args[3]), Arrays.copyOfRange(args, 4, args.length));
				return;
			}
			if (args[1].equals("export") && args.length == 4)
			{
				export(args[0], args[2], args[3]);
				return;
			}
		}
		catch (OperationException e)
		{
			System.out.println("Refused: " + e.getMessage() + (e.getCause() == null ? "" : " " + e.getCause().getMessage()));
			System.exit(1);
		}
		final String event = args[1];
		final EISInitializer initializer = new EISInitializer();
		initializer.setServerHost(args[0]);
		initializer.setBeanName("eis.EISManager");
		initializer.setJNDIFactory("weblogic.jndi.WLInitialContextFactory");
		EISOperation11Handler handler = new EISOperation11Handler();
		handler.setSender("HostRunner");
		handler.setTransaction("false");
		handler.setSequenceProcess("false");

		final Subject subject;
		if (args.length > 3)
		{
			final String user = args[3];
			subject = new Subject();
			subject.getPrincipals().add((Principal) () -> user);
		}
		else
			subject = null;
		OperationContext context = new OperationContext()
		{
			public Object getOperationInitializer()
			{
				return initializer;
			}

			public Subject getSubject()
			{
				return subject;
			}

			public OperationEvent createEventFromXML(String xml) throws OperationException
			{
				try
				{
					DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
				}
				catch (Exception e)
				{
					throw new OperationException("Reply is not well-formed XML: " + e.getMessage(), e);
				}
				return new OperationEvent(event, "EIS", xml);
			}
		};
		String body = new String(Files.readAllBytes(Paths.get(args[2])), "UTF-8");
		try
		{
			OperationEvent reply = handler.execute(context, new OperationEvent(event, "HostRunner", body));
			System.out.println(reply.getBodyAsXML());
		}
		catch (OperationException e)
		{
			System.out.println("Request refused: " + e.getMessage());
			System.exit(1);
		}
	}

	/** The back-bus settings the host gives both plug-ins. */
	private static EISBackbusInitialization backbus(String url, Integer pageSize)
	{
		EISBackbusInitialization init = new EISBackbusInitialization();
		init.setAppServerURL(url);
		init.setBeanName("eis.EISManager");
		init.setJNDIFactory("weblogic.jndi.WLInitialContextFactory");
		init.setPageSize(pageSize);
		return init;
	}

	private static EISBackBusEvent backbusEvent(String eventName)
	{
		EISBackBusEvent event = new EISBackBusEvent();
		event.setEventName(eventName);
		event.setSequenceProcess("false");
		return event;
	}

	private static DataDescriptor resource(final Map parameters)
	{
		return new DataDescriptor()
		{
			public String getResourceID()
			{
				return "resource";
			}

			public ParametersHolder getParameters()
			{
				return () -> parameters;
			}
		};
	}

	/**
	 * Back-bus import: one run (begin, process for each line of the file, end) per file on one
	 * configured target, printing the reply of each run.
	 */
	static void importRecords(String url, String eventName, Integer pageSize, String[] files) throws Exception
	{
		EISImportTarget target = new EISImportTarget();
		target.configure(backbus(url, pageSize), null);
		target.configureResource("resource", backbusEvent(eventName), new HashMap(), "xml", String.class);
		for (String file : files)
		{
			target.begin(resource(null));
			for (String line : Files.readAllLines(Paths.get(file), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty())
					target.process(() -> line);
			target.end(null);
			System.out.println(new String(Files.readAllBytes(Paths.get(System.getProperty("user.home"), "BackbusImportResponse.xml")), StandardCharsets.UTF_8));
		}
	}

	/** Back-bus export: the file's content is the queryCriteria parameter; prints each page. */
	static void export(String url, String eventName, String criteriaFile) throws Exception
	{
		EISExportSource source = new EISExportSource();
		source.configure(backbus(url, null), null);
		source.configureResource("resource", backbusEvent(eventName), new HashMap());
		Map parameters = new HashMap();
		parameters.put("queryCriteria", new String(Files.readAllBytes(Paths.get(criteriaFile)), StandardCharsets.UTF_8));
		Iterator pages = source.getIterator(resource(parameters));
		int count = 0;
		while (pages.hasNext())
			System.out.println("Page " + (++count) + ":\n" + pages.next());
		System.out.println("End of the export after " + count + " page(s)");
	}

	/** Front-bus listener: prints every event pushed to the host until the process is stopped. */
	static void listen(String url) throws Exception
	{
		final EISInitializer initializer = new EISInitializer();
		initializer.setServerHost(url);
		initializer.setBeanName("eis.EISManager");
		initializer.setJNDIFactory("weblogic.jndi.WLInitialContextFactory");
		initializer.setStartListener("true");
		Runtime.getRuntime().addShutdownHook(new Thread(initializer::stopPolling));
		System.out.println("Starting the listener (its first attempt comes after 30 s); stop with Ctrl-C");
		initializer.startPolling(new PushContext()
		{
			public OperationEvent createOutputEvent(String operationName)
			{
				return new OperationEvent(operationName, "EIS", null);
			}

			public void push(OperationEvent event)
			{
				System.out.println("Pushed " + event);
			}
		});
		Thread.currentThread().join();
	}
}
