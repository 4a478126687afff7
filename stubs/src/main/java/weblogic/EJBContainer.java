/*
 * Part of the application-server stand-in (weblogic.Server): the bean container. It deploys the
 * beans of META-INF/ejb-jar.xml, with the JNDI names of META-INF/weblogic-ejb-jar.xml (jndi-name,
 * local-jndi-name, destination-jndi-name; the ejb-name otherwise). Homes and bean objects are
 * java.lang.reflect.Proxy objects calling the bean class: remote ones exported over RMI, local ones
 * in-process. Each create() makes a new bean instance, kept until remove(); a message-driven bean
 * listens on its queue. setSessionContext / setMessageDrivenContext and ejbCreate are called as a
 * container calls them.
 */
package weblogic;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBContext;
import javax.ejb.MessageDrivenContext;
import javax.ejb.NoSuchObjectLocalException;
import javax.ejb.SessionContext;
import javax.jms.MessageListener;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.InitialContext;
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
			if (!m.getName().startsWith("create"))
				throw new UnsupportedOperationException(m.getName() + " is not offered by this server");
			return create(m, args);
		}));
	}

	/** Deploys the beans of the descriptors on the classpath, binding their names into names. */
	static synchronized void deploy(Map<String, Object> names, QueueConnectionFactory factory) throws Exception
	{
		Element jar = read("/META-INF/ejb-jar.xml");
		Element server = read("/META-INF/weblogic-ejb-jar.xml");
		for (Element bean : children(first(jar, "enterprise-beans"), null))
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
			String destination = or(text(jndi, "destination-jndi-name"), text(bean, "mapped-name"));
			QueueConnection con = factory.createQueueConnection();
			deployed.add(con);
			QueueSession session = con.createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			Object listener;
			try
			{
				listener = newBean(beanClass, "setMessageDrivenContext", MessageDrivenContext.class, null, null);
				callIfPresent(listener, "ejbCreate", new Class[0], new Object[0]);
			}
			catch (Throwable t)
			{
				throw new Exception("Cannot create " + name, t);
			}
			session.createReceiver((Queue) names.get(destination)).setMessageListener((MessageListener) listener);
			con.start();
			return;
		}
		if (text(bean, "home") != null)
			names.put(or(text(jndi, "jndi-name"), name), new EJBContainer(beanClass, text(bean, "home"), text(bean, "remote"), true).home);
		if (text(bean, "local-home") != null)
			names.put(or(text(jndi, "local-jndi-name"), name), new EJBContainer(beanClass, text(bean, "local-home"), text(bean, "local"), false).home);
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

	/** create<X>(args): a new bean instance, ejbCreate<X>(args), and its bean object. */
	private Object create(Method m, Object[] args) throws Throwable
	{
		Object[] object = new Object[1];
		Object bean = newBean(beanClass, "setSessionContext", SessionContext.class, home, object);
		Object[] state = { bean };
		object[0] = Proxy.newProxyInstance(beanClass.getClassLoader(), new Class[] { component }, (proxy, bm, bargs) -> {
			if (bm.getDeclaringClass() == Object.class)
				return objectMethod(proxy, bm, bargs, component.getName());
			String n = bm.getName();
			if (n.equals("getEJBHome") || n.equals("getEJBLocalHome"))
				return home;
			if (n.equals("isIdentical"))
				return proxy == bargs[0] || (remote && UnicastRemoteObject.toStub((Remote) proxy).equals(bargs[0]));
			if (state[0] == null)
				throw remote ? new NoSuchObjectException("removed") : new NoSuchObjectLocalException("removed");
			if (n.equals("remove") && bm.getParameterCount() == 0)
			{
				callIfPresent(state[0], "ejbRemove", new Class[0], new Object[0]);
				state[0] = null;
				if (remote)
					UnicastRemoteObject.unexportObject((Remote) proxy, true);
				return null;
			}
			if (n.equals("getPrimaryKey") || n.equals("getHandle"))
				throw new UnsupportedOperationException(n + " is not offered by session beans here");
			return invoke(state[0], beanClass.getMethod(n, bm.getParameterTypes()), bargs);
		});
		callIfPresent(bean, "ejb" + Character.toUpperCase(m.getName().charAt(0)) + m.getName().substring(1), m.getParameterTypes(), args);
		return remote ? export(object[0]) : object[0];
	}

	/** A new bean instance with its context set through setter when the bean has it. */
	private static Object newBean(Class<?> beanClass, String setter, Class<? extends EJBContext> type, Object home, Object[] object) throws Throwable
	{
		Object bean = beanClass.getConstructor().newInstance();
		Object context = Proxy.newProxyInstance(beanClass.getClassLoader(), new Class[] { type }, (proxy, m, args) -> {
			String n = m.getName();
			if (m.getDeclaringClass() == Object.class)
				return objectMethod(proxy, m, args, type.getName());
			if (n.equals("getEJBObject") || n.equals("getEJBLocalObject"))
				return object[0];
			if (n.equals("getEJBHome") || n.equals("getEJBLocalHome"))
				return home;
			if (n.equals("lookup"))
				return new InitialContext().lookup((String) args[0]);
			if (m.getReturnType() == boolean.class)
				return Boolean.FALSE;
			if (m.getReturnType() == void.class)
				return null;
			throw new IllegalStateException(n + " is not offered by this server");
		});
		callIfPresent(bean, setter, new Class[] { type }, new Object[] { context });
		return bean;
	}

	private static void callIfPresent(Object bean, String name, Class<?>[] types, Object[] args) throws Throwable
	{
		try
		{
			invoke(bean, bean.getClass().getMethod(name, types), args);
		}
		catch (NoSuchMethodException e)
		{
			// the bean does without this callback
		}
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
		java.io.InputStream in = EJBContainer.class.getResourceAsStream(resource);
		if (in == null)
			return null;
		try
		{
			return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		finally
		{
			in.close();
		}
	}

	private static List<Element> children(Element parent, String tag)
	{
		List<Element> list = new ArrayList<Element>();
		for (Node n = (parent == null) ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
			if (n instanceof Element && (tag == null || tag.equals(((Element) n).getTagName())))
				list.add((Element) n);
		return list;
	}

	private static Element first(Element parent, String tag)
	{
		List<Element> list = children(parent, tag);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Text of the first descendant element named tag, or null. */
	private static String text(Element parent, String tag)
	{
		if (parent == null)
			return null;
		org.w3c.dom.NodeList list = parent.getElementsByTagName(tag);
		return (list.getLength() == 0) ? null : list.item(0).getTextContent().trim();
	}

	private static String or(String a, String b)
	{
		return (a != null) ? a : b;
	}
}
