/*
 * Part of the application-server stand-in (weblogic.Server): the bean container. It deploys the
 * beans of META-INF/ejb-jar.xml, with the JNDI names of META-INF/weblogic-ejb-jar.xml (jndi-name,
 * local-jndi-name, destination-jndi-name). Homes and bean objects are
 * java.lang.reflect.Proxy objects calling the bean class: remote ones exported over RMI, local ones
 * in-process. Each create() makes a new bean instance, kept until remove(); a message-driven bean
 * listens on its queue. The beans' context setters and ejbCreate/ejbRemove callbacks are all
 * empty, so they are not called.
 */
package weblogic;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

class EJBContainer
{
	private static final List<Object> deployed = new ArrayList<Object>();

	private final Class<?> beanClass;
	private final Class<?> component;
	private final boolean remote;
	private final Object home;

	private EJBContainer(Class<?> beanClass, String home, String component, boolean remote) throws Exception
	{
		this.beanClass = beanClass;
		this.component = Class.forName(component);
		this.remote = remote;
		this.home = export(Proxy.newProxyInstance(beanClass.getClassLoader(), new Class[] { Class.forName(home) }, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class)
				return objectMethod(proxy, m, args, home);
			// Every home method not from Object makes a new bean object and ignores its arguments,
			// even remove or getEJBMetaData of EJBHome, unlike an EJB container, which runs only
			// create through ejbCreate with those arguments.
			return create();
		}));
	}

	/** Deploys the beans of the descriptors on the classpath, binding their names into names. */
	static synchronized void deploy(Map<String, Object> names, QueueConnectionFactory factory) throws Exception
	{
		Element jar = read("/META-INF/ejb-jar.xml");
		Element server = read("/META-INF/weblogic-ejb-jar.xml");
		for (Element bean : children((Element) jar.getElementsByTagName("enterprise-beans").item(0), null))
		{
			String name = text(bean, "ejb-name");
			try
			{
				deploy(names, factory, bean, name, server);
			}
			catch (Exception e)
			{
				System.out.println("Bean " + name + " not deployed: " + e);
			}
		}
	}

	private static void deploy(Map<String, Object> names, QueueConnectionFactory factory, Element bean, String name, Element server) throws Exception
	{
		Element jndi = null;
		for (Element e : children(server, "weblogic-enterprise-bean"))
			if (name.equals(text(e, "ejb-name")))
				jndi = e;
		Class<?> beanClass = Class.forName(text(bean, "ejb-class"));
		if (bean.getTagName().equals("message-driven"))
		{
			QueueConnection con = factory.createQueueConnection();
			deployed.add(con);
			QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			session.createReceiver((Queue) names.get(text(jndi, "destination-jndi-name"))).setMessageListener((MessageListener) beanClass.getConstructor().newInstance());
			con.start();
			return;
		}
		if (text(bean, "home") != null)
			names.put(text(jndi, "jndi-name"), new EJBContainer(beanClass, text(bean, "home"), text(bean, "remote"), true).home);
		if (text(bean, "local-home") != null)
			names.put(text(jndi, "local-jndi-name"), new EJBContainer(beanClass, text(bean, "local-home"), text(bean, "local"), false).home);
	}

	/** Stops the listeners and withdraws the remote homes. */
	static synchronized void undeploy()
	{
		for (Object o : deployed)
		{
			try
			{
				if (o instanceof QueueConnection)
					((QueueConnection) o).close();
				else
					UnicastRemoteObject.unexportObject((Remote) o, true);
			}
			catch (Exception e)
			{
				System.out.println("Undeploy: " + e);
			}
		}
		deployed.clear();
	}

	/** create(): a new bean instance and its bean object; remove() withdraws a remote one. */
	private Object create() throws Exception
	{
		Object bean = beanClass.getConstructor().newInstance();
		Object object = Proxy.newProxyInstance(beanClass.getClassLoader(), new Class[] { component }, (proxy, m, args) -> {
			if (m.getDeclaringClass() == Object.class)
				return objectMethod(proxy, m, args, component.getName());
			if (m.getName().equals("remove") && remote)
			{
				UnicastRemoteObject.unexportObject((Remote) proxy, true);
				return null;
			}
			// EJBObject methods such as getEJBHome, getHandle or isIdentical are also looked up on
			// the bean class here, whereas a container answers them itself.
			return invoke(bean, beanClass.getMethod(m.getName(), m.getParameterTypes()), args);
		});
		return remote ? export(object) : object;
	}

	private static Object invoke(Object target, Method m, Object[] args) throws Throwable
	{
		try
		{
			return m.invoke(target, args);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}

	private static Object objectMethod(Object proxy, Method m, Object[] args, String name)
	{
		if (m.getName().equals("equals"))
			return proxy == args[0];
		if (m.getName().equals("hashCode"))
			return System.identityHashCode(proxy);
		return name + "@" + Integer.toHexString(System.identityHashCode(proxy));
	}

	private Object export(Object proxy) throws Exception
	{
		if (remote)
		{
			UnicastRemoteObject.exportObject((Remote) proxy, 0, null, Server.LOCAL);
			if (home == null)
				deployed.add(proxy);
		}
		return proxy;
	}

	private static Element read(String resource) throws Exception
	{
		try (java.io.InputStream in = EJBContainer.class.getResourceAsStream(resource))
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
	}

	private static List<Element> children(Element parent, String tag)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName())))
				list.add((Element) n);
		return list;
	}

	/** Text of the first descendant element named tag, or null. */
	private static String text(Element parent, String tag)
	{
		org.w3c.dom.NodeList list = parent.getElementsByTagName(tag);
		return (list.getLength() == 0) ? null : list.item(0).getTextContent().trim();
	}
}
