// Stands in for the integration host's part in a synchronous request (Operation11): it configures
// the EIS initializer and handler as the host does from its configuration, builds the request
// event from a file, calls execute and prints the reply. With a user name the request carries a
// Subject holding that user, so the handler checks the user's permissions.
package com.i2.cis.host;

import com.i2.cis.api.operation.OperationContext;
import com.i2.cis.api.operation.OperationEvent;
import com.i2.cis.api.operation.OperationException;
import com.i2.srm.eis.cis.EISInitializer;
import com.i2.srm.eis.cis.EISOperation11Handler;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Principal;

import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

public class HostRunner
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.err.println("Usage: HostRunner <server-url> <event> <request.xml> [user]");
			System.exit(2);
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
}
