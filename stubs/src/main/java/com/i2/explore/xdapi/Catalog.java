// Stand-in for the catalog server's database: the class definitions, rows, users and locale that
// the XD API classes of this package read and edit. The content is seeded from the shipped file
// xd-catalog.xml (classpath) into a working copy (system property xd.data, default
// target/xd/catalog.xml) that every edit rewrites, so another process sees the changes; the working
// copy is read again whenever it changed on disk. xd.fresh=true reseeds it once per process.
package com.i2.explore.xdapi;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class Catalog
{
	static final String SEED = "/xd-catalog.xml";
	static final String STAMP = "S_ROT_TIME_STAMP";
	static final String CANONICAL_DATE = "yyyy-MM-dd HH:mm:ss";

	static final class PropDef
	{
		ClassDef owner;
		String db, label, storage = "VARCHAR2", display = "STRING", pointsTo, defaultValue, description, caseStyle = "MIXED", uom, min, max;
		int length = 255, displayLength, precision;
		boolean required, pk, hidden, stamp;
		String[] enums;
	}

	static final class ClassDef
	{
		String db, label, parent;
		Element element;
		List<PropDef> props = new ArrayList<PropDef>();
		Map<String, List<String>> forms = new LinkedHashMap<String, List<String>>(); // lower-case name -> prop db names
		Map<String, List<String[]>> related = new LinkedHashMap<String, List<String[]>>(); // form -> {class, "in"/"out", pointer, props}
		Map<String, Map<String, String>> patterns = new LinkedHashMap<String, Map<String, String>>();
		List<Row> rows = new ArrayList<Row>();

		PropDef prop(String name)
		{
			for (PropDef p : props)
				if (p.db.equalsIgnoreCase(name))
					return p;
			return null;
		}

		List<PropDef> keys()
		{
			List<PropDef> l = new ArrayList<PropDef>();
			for (PropDef p : props)
				if (p.pk)
					l.add(p);
			return l;
		}
	}

	static final class Row
	{
		String id;
		ClassDef cls;
		Map<String, String> values = new LinkedHashMap<String, String>(); // prop db -> canonical value
	}

	static final class User
	{
		String name, password, rights = "";
	}

	Map<String, ClassDef> classes = new LinkedHashMap<String, ClassDef>();
	Map<String, User> users = new LinkedHashMap<String, User>();
	Document doc;
	String trueWord = "true", falseWord = "false", dateFormat = CANONICAL_DATE, locale = "en_US";
	long nextId = 1;

	private static Catalog current;
	private static long loadedStamp = -1;
	private static boolean reseeded;

	static File file()
	{
		return new File(System.getProperty("xd.data", "target/xd/catalog.xml"));
	}

	/** The catalog as it is on disk now, read again if the working copy changed. */
	static synchronized Catalog get() throws XDException
	{
		File f = file();
		try
		{
			URL seed = Catalog.class.getResource(SEED);
			if (seed == null)
				throw new XDException("Catalog data " + SEED + " not found on the classpath");
			boolean fresh = Boolean.getBoolean("xd.fresh") && !reseeded;
			long seedTime = "file".equals(seed.getProtocol()) ? new File(seed.toURI()).lastModified() : 0;
			if (!f.exists() || fresh || seedTime > f.lastModified())
			{
				reseeded = true;
				if (f.getAbsoluteFile().getParentFile() != null)
					f.getAbsoluteFile().getParentFile().mkdirs();
				try (InputStream in = seed.openStream())
				{
					Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			if (current == null || f.lastModified() != loadedStamp)
			{
				current = load(f);
				loadedStamp = f.lastModified();
			}
			return current;
		}
		catch (XDException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new XDException("Cannot read the catalog data " + f + ": " + e);
		}
	}

	private static String attr(Element e, String name)
	{
		return e.hasAttribute(name) ? e.getAttribute(name) : null;
	}

	private static List<Element> children(Element e, String tag)
	{
		List<Element> l = new ArrayList<Element>();
		NodeList nl = e.getChildNodes();
		for (int i = 0; i < nl.getLength(); i++)
			if (nl.item(i) instanceof Element && ((Element) nl.item(i)).getTagName().equals(tag))
				l.add((Element) nl.item(i));
		return l;
	}

	private static Catalog load(File f) throws Exception
	{
		Catalog c = new Catalog();
		c.doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
		Element root = c.doc.getDocumentElement();
		if (root.hasAttribute("nextId"))
			c.nextId = Long.parseLong(root.getAttribute("nextId"));
		for (Element e : children(root, "locale"))
		{
			c.trueWord = attr(e, "true");
			c.falseWord = attr(e, "false");
			c.dateFormat = attr(e, "dateFormat");
			c.locale = attr(e, "locale");
		}
		for (Element e : children(root, "user"))
		{
			User u = new User();
			u.name = attr(e, "name");
			u.password = attr(e, "password");
			u.rights = attr(e, "rights");
			c.users.put(u.name, u);
		}
		for (Element ce : children(root, "class"))
		{
			ClassDef cd = new ClassDef();
			cd.element = ce;
			cd.db = attr(ce, "db");
			cd.label = attr(ce, "label");
			cd.parent = attr(ce, "parent");
			for (Element pe : children(ce, "prop"))
			{
				PropDef p = new PropDef();
				p.owner = cd;
				p.db = attr(pe, "db");
				p.label = attr(pe, "label");
				if (pe.hasAttribute("storage")) p.storage = attr(pe, "storage");
				if (pe.hasAttribute("display")) p.display = attr(pe, "display");
				if (pe.hasAttribute("length")) p.length = Integer.parseInt(attr(pe, "length"));
				p.displayLength = pe.hasAttribute("displayLength") ? Integer.parseInt(attr(pe, "displayLength")) : p.length;
				if (pe.hasAttribute("precision")) p.precision = Integer.parseInt(attr(pe, "precision"));
				if (pe.hasAttribute("case")) p.caseStyle = attr(pe, "case");
				p.pointsTo = attr(pe, "pointsTo");
				if (p.pointsTo != null)
					p.display = "POINTER";
				p.defaultValue = attr(pe, "default");
				p.description = attr(pe, "description");
				p.uom = attr(pe, "uom");
				p.min = attr(pe, "min");
				p.max = attr(pe, "max");
				p.required = "true".equals(attr(pe, "required"));
				p.pk = "true".equals(attr(pe, "key"));
				p.hidden = "true".equals(attr(pe, "hidden"));
				p.stamp = "true".equals(attr(pe, "stamp"));
				if (pe.hasAttribute("values"))
					p.enums = attr(pe, "values").split("\\|");
				cd.props.add(p);
			}
			if (cd.prop(STAMP) == null)
			{
				PropDef p = new PropDef();
				p.owner = cd;
				p.db = STAMP;
				p.label = "Last Modified";
				p.storage = "DATE";
				p.display = "TIMESTAMP";
				p.hidden = true;
				p.stamp = true;
				cd.props.add(p);
			}
			for (Element fe : children(ce, "form"))
			{
				List<String> names = new ArrayList<String>();
				for (String s : attr(fe, "props").trim().split("\\s+"))
					names.add(s);
				cd.forms.put(attr(fe, "name").toLowerCase(), names);
				List<String[]> rel = new ArrayList<String[]>();
				for (Element re : children(fe, "related"))
					rel.add(new String[] {attr(re, "class"), re.hasAttribute("in") ? "in" : "out",
						re.hasAttribute("in") ? attr(re, "in") : attr(re, "out"), attr(re, "props")});
				cd.related.put(attr(fe, "name").toLowerCase(), rel);
			}
			for (Element pe : children(ce, "pattern"))
			{
				Map<String, String> crit = new LinkedHashMap<String, String>();
				NamedNodeMap a = pe.getAttributes();
				for (int i = 0; i < a.getLength(); i++)
					if (!a.item(i).getNodeName().equals("name"))
						crit.put(a.item(i).getNodeName(), a.item(i).getNodeValue());
				cd.patterns.put(attr(pe, "name").toLowerCase(), crit);
			}
			for (Element re : children(ce, "row"))
			{
				Row r = new Row();
				r.cls = cd;
				NamedNodeMap a = re.getAttributes();
				for (int i = 0; i < a.getLength(); i++)
				{
					Node n = a.item(i);
					if (n.getNodeName().equals("id"))
						r.id = n.getNodeValue();
					else
						r.values.put(n.getNodeName(), n.getNodeValue());
				}
				cd.rows.add(r);
			}
			c.classes.put(cd.db, cd);
		}
		// rows without an id get one, the same in every process (the seed is written back below)
		boolean assigned = false;
		for (ClassDef cd : c.classes.values())
			for (Row r : cd.rows)
				if (r.id == null)
				{
					r.id = c.newId();
					assigned = true;
				}
		if (assigned)
			c.save();
		return c;
	}

	String newId()
	{
		return String.valueOf(nextId++);
	}

	ClassDef byLabel(String label)
	{
		for (ClassDef cd : classes.values())
			if (cd.label.equals(label))
				return cd;
		return null;
	}

	Row row(String id)
	{
		if (id == null)
			return null;
		for (ClassDef cd : classes.values())
			for (Row r : cd.rows)
				if (r.id.equals(id))
					return r;
		return null;
	}

	boolean isSubclass(ClassDef sub, ClassDef sup)
	{
		for (ClassDef c = sub; c != null; c = c.parent == null ? null : classes.get(c.parent))
			if (c == sup)
				return true;
		return false;
	}

	/** Drops the blank text under a node, so that the indentation is written anew. */
	private static void dropBlankText(Node node)
	{
		for (Node n = node.getFirstChild(), next; n != null; n = next)
		{
			next = n.getNextSibling();
			if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().isBlank())
				node.removeChild(n);
			else
				dropBlankText(n);
		}
	}

	/** Writes the rows and the next id back into the working copy; the rest never changes. */
	synchronized void save() throws XDException
	{
		try
		{
			doc.getDocumentElement().setAttribute("nextId", String.valueOf(nextId));
			for (ClassDef cd : classes.values())
			{
				for (Element e : children(cd.element, "row"))
					cd.element.removeChild(e);
				for (Row r : cd.rows)
				{
					Element e = doc.createElement("row");
					e.setAttribute("id", r.id);
					for (Map.Entry<String, String> v : r.values.entrySet())
						if (v.getValue() != null)
							e.setAttribute(v.getKey(), v.getValue());
					cd.element.appendChild(e);
				}
			}
			dropBlankText(doc);
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			File f = file();
			File tmp = new File(f.getPath() + ".tmp");
			t.transform(new DOMSource(doc), new StreamResult(tmp));
			Files.move(tmp.toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			// make sure the next get() sees a changed time stamp even within the same second
			if (f.lastModified() == loadedStamp)
				f.setLastModified(loadedStamp + 1000);
			if (current == this)
				loadedStamp = f.lastModified();
		}
		catch (Exception e)
		{
			throw new XDException("Cannot write the catalog data: " + e);
		}
	}
}
