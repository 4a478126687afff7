// Stand-in for the catalog server's XD API (see Catalog.java): the rows of a form. A query reads
// the rows meeting the helper form's criteria, page by page; an edit writes the inserted rows,
// together with the rows of related forms tied to them, one root row at a time (a failed row
// leaves the catalog as it was for that row).
package com.i2.explore.xdapi;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class XDItemSet
{
	private final XDForm form;
	private final List<XDItem> rows = new ArrayList<XDItem>();
	private List<Catalog.Row> result = new ArrayList<Catalog.Row>();
	private int start, batch = 1000;

	XDItemSet(XDForm form)
	{
		this.form = form;
	}

	public void setBatchSize(int size) throws XDException
	{
		if (size > 0)
			batch = size;
	}

	public int executeQuery() throws XDException
	{
		synchronized (Catalog.class)
		{
			return query();
		}
	}

	private int query() throws XDException
	{
		if (!form.owner.hasReadPermissions())
			throw new XDException("User " + form.owner.conn.user + " may not read " + form.owner.getLabel());
		Catalog c = form.owner.conn.catalog();
		Catalog.ClassDef cd = form.owner.current();
		List<XDFormProperty> crit = new ArrayList<XDFormProperty>();
		if (form.helper != null)
			for (XDFormProperty p : form.helper.props)
				if (p.criterion != null && !p.criterion.trim().isEmpty())
					crit.add(p);
		result = new ArrayList<Catalog.Row>();
		for (Catalog.ClassDef k : c.classes.values())
			if (c.isSubclass(k, cd))
				for (Catalog.Row r : k.rows)
				{
					if (form.objectIds != null && !form.objectIds.contains(r.id))
						continue;
					XDItem probe = new XDItem(form, r);
					boolean ok = true;
					for (int i = 0; ok && i < crit.size(); i++)
						ok = crit.get(i).matches(probe.canonical(crit.get(i)));
					if (ok)
						result.add(r);
				}
		start = 0;
		return page();
	}

	private int page()
	{
		rows.clear();
		for (int i = start; i < result.size() && i < start + batch; i++)
			rows.add(new XDItem(form, result.get(i)));
		return rows.size();
	}

	public int getNextPage() throws XDException
	{
		if (start + batch >= result.size())
		{
			rows.clear();
			return 0;
		}
		start += batch;
		return page();
	}

	public int getNumberOfRows() throws XDException
	{
		return rows.size();
	}

	public int getNumberOfColumns() throws XDException
	{
		return form.getExpandedXDFormProperties(false).length;
	}

	public XDFormProperty getXDFormProperty(int col) throws XDException
	{
		return form.getExpandedXDFormProperties(false)[col];
	}

	private XDItem at(int row) throws XDException
	{
		if (row < 0 || row >= rows.size())
			throw new XDException("No row " + row + " in the item set of " + form);
		return rows.get(row);
	}

	public String getStringValue(int row, XDFormProperty p) throws XDException
	{
		return at(row).getStringValue(p);
	}

	public XDObject getXDObject(int row) throws XDException
	{
		return at(row);
	}

	public XDItem getXDItem(int row) throws XDException
	{
		return at(row);
	}

	public void removeAllRows() throws XDException
	{
		rows.clear();
		result = new ArrayList<Catalog.Row>();
	}

	public void insertRowAtBeginning() throws XDException
	{
		XDItem item = new XDItem(form, null);
		item.cascadeOwner = form.cascadeOwner;
		rows.add(0, item);
	}

	public XDEditStatusENC getEditStatus(int row) throws XDException
	{
		XDEditStatusENC s = at(row).status;
		return s == null ? XDEditStatusENC.NOT_EDITED : s;
	}

	public String getEditMessage(int row) throws XDException
	{
		return at(row).message;
	}

	public XDException getEditXDException(int row) throws XDException
	{
		return at(row).exception;
	}

	public XDVirtualPointer[] getCascadeEditFailedItems(int row) throws XDException
	{
		List<XDVirtualPointer> l = at(row).failed;
		return l.isEmpty() ? null : l.toArray(new XDVirtualPointer[0]);
	}

	// ---- the edit ----

	private static void related(XDForm f, List<XDItem> out) throws XDException
	{
		for (XDForm r : f.related)
		{
			out.addAll(r.getXDItemSet().rows);
			related(r, out);
		}
	}

	private static XDItem rootOf(XDItem i)
	{
		while (i.cascadeOwner != null)
			i = i.cascadeOwner;
		return i;
	}

	/** Edits every row; false if any root row failed. */
	public boolean executeEdit() throws XDException
	{
		synchronized (Catalog.class)
		{
			return edit();
		}
	}

	private boolean edit() throws XDException
	{
		Catalog c = form.owner.conn.catalog();
		List<XDItem> others = new ArrayList<XDItem>();
		related(form, others);
		for (XDItem i : rows)
			reset(i);
		for (XDItem i : others)
			reset(i);
		boolean ok = true, changed = false;
		for (XDItem root : rows)
		{
			List<Runnable> undo = new ArrayList<Runnable>();
			List<XDItem> unit = new ArrayList<XDItem>();
			unit.add(root);
			for (XDItem i : others)
				if (i != root && rootOf(i) == root)
					unit.add(i);
			for (XDItem i : unit)
				apply(c, i, undo);
			List<XDItem> bad = new ArrayList<XDItem>();
			for (XDItem i : unit)
				if (i.status == XDEditStatusENC.FAILED)
					bad.add(i);
			if (bad.isEmpty())
			{
				changed |= !undo.isEmpty();
				continue;
			}
			ok = false;
			for (int k = undo.size() - 1; k >= 0; k--)
				undo.get(k).run();
			for (XDItem i : bad)
				if (i != root)
					root.failed.add(i.getXDVirtualPointer());
			if (root.status != XDEditStatusENC.FAILED)
			{
				root.status = XDEditStatusENC.FAILED;
				root.message = "Not saved: related rows failed";
				root.exception = new XDException(root.message + ": " + bad.get(0).message);
			}
		}
		if (changed)
			c.save();
		return ok;
	}

	private static void reset(XDItem i)
	{
		i.status = null;
		i.message = null;
		i.exception = null;
		i.failed.clear();
	}

	private static boolean fail(XDItem i, String message)
	{
		i.status = XDEditStatusENC.FAILED;
		i.message = message;
		i.exception = new XDException(message);
		return false;
	}

	/** Edits one row after the rows it points at; true when it succeeded. */
	private static boolean apply(Catalog c, XDItem item, List<Runnable> undo) throws XDException
	{
		if (item.status != null)
			return item.status != XDEditStatusENC.FAILED;
		item.status = XDEditStatusENC.SUCCESS;
		XDEditOperationENC op = item.operation;
		XDClass xc = item.form.owner;
		if (op == XDEditOperationENC.NOOP)
		{
			item.message = "No operation";
			return true;
		}
		if (op == XDEditOperationENC.MOVE)
			return fail(item, "MOVE is not supported for " + xc.getLabel());
		Catalog.ClassDef cd = c.classes.get(xc.getDBName());
		Map<String, String> vals = new LinkedHashMap<String, String>();
		Map<XDFormProperty, Map<XDFormProperty, String>> keyed = new LinkedHashMap<XDFormProperty, Map<XDFormProperty, String>>();
		for (Map.Entry<XDFormProperty, String> e : item.values.entrySet())
		{
			XDFormProperty p = e.getKey();
			if (p.via.isEmpty())
			{
				if (e.getValue() != null)
					vals.put(p.getDBName(), e.getValue());
			}
			else
				keyed.computeIfAbsent(p.via.get(0), k -> new LinkedHashMap<XDFormProperty, String>()).put(p, e.getValue());
		}
		for (Map.Entry<XDFormProperty, XDVirtualPointer> e : item.pointers.entrySet())
		{
			XDItem target = e.getValue().getXDItem();
			if (!apply(c, target, undo))
				return fail(item, e.getKey().getLabel() + ": the related row failed: " + target.message);
			if (target.row == null)
				return fail(item, e.getKey().getLabel() + ": the related row was not saved");
			vals.put(e.getKey().getDBName(), target.row.id);
		}
		for (Map.Entry<XDFormProperty, Map<XDFormProperty, String>> e : keyed.entrySet())
		{
			String id = resolve(c, e.getKey(), 1, e.getValue());
			if (id == null)
				return fail(item, e.getKey().getLabel() + ": no " + e.getKey().getPointedAtXDClass().getLabel() + " with " + e.getValue().values());
			if (!id.isEmpty())
				vals.put(e.getKey().getDBName(), id);
		}
		Catalog.Row existing = item.row == null ? null : c.row(item.row.id);
		if (existing == null)
			existing = find(cd, vals);
		String user = xc.conn.user;
		if (op == XDEditOperationENC.DELETE)
		{
			if (existing == null)
				return fail(item, "Delete: no " + cd.label + " with key " + keyText(c, cd, vals));
			if (!xc.hasDeletePermissions())
				return fail(item, "User " + user + " may not delete " + cd.label);
			Catalog.Row gone = existing;
			Catalog.ClassDef owner = gone.cls;
			int at = owner.rows.indexOf(gone);
			owner.rows.remove(at);
			undo.add(() -> owner.rows.add(at, gone));
			item.row = gone;
			item.message = "Deleted " + cd.label + " " + keyText(c, cd, gone.values);
			return true;
		}
		if (existing != null && op == XDEditOperationENC.INSERT)
			return fail(item, "Insert: " + cd.label + " with key " + keyText(c, cd, vals) + " already exists");
		if (existing == null && op == XDEditOperationENC.MODIFY)
			return fail(item, "Modify: no " + cd.label + " with key " + keyText(c, cd, vals));
		Catalog.Row r = existing;
		if (r == null)
		{
			if (!xc.hasCreatePermissions())
				return fail(item, "User " + user + " may not create " + cd.label);
			r = new Catalog.Row();
			r.cls = cd;
			for (Catalog.PropDef p : cd.props)
				if (p.defaultValue != null)
					r.values.put(p.db, p.defaultValue);
			r.values.putAll(vals);
			String missing = missing(cd, r);
			if (missing != null)
				return fail(item, "Insert: " + missing + " is required for " + cd.label);
			r.id = c.newId();
			Catalog.Row added = r;
			cd.rows.add(added);
			undo.add(() -> cd.rows.remove(added));
			item.message = "Inserted " + cd.label + " " + keyText(c, cd, r.values);
		}
		else
		{
			if (!xc.hasUpdatePermissions())
				return fail(item, "User " + user + " may not update " + cd.label);
			Map<String, String> before = new LinkedHashMap<String, String>(r.values);
			Catalog.Row dup = find(cd, merged(before, vals));
			if (dup != null && dup != r)
				return fail(item, "Modify: another " + cd.label + " with key " + keyText(c, cd, vals) + " already exists");
			r.values.putAll(vals);
			String missing = missing(cd, r);
			if (missing != null)
			{
				r.values.clear();
				r.values.putAll(before);
				return fail(item, "Modify: " + missing + " is required for " + cd.label);
			}
			Catalog.Row changed = r;
			undo.add(() -> { changed.values.clear(); changed.values.putAll(before); });
			item.message = "Modified " + cd.label + " " + keyText(c, cd, r.values);
		}
		String now = new SimpleDateFormat(Catalog.CANONICAL_DATE).format(new Date());
		for (Catalog.PropDef p : cd.props)
			if (p.stamp)
				r.values.put(p.db, now);
		item.row = r;
		return true;
	}

	private static Map<String, String> merged(Map<String, String> a, Map<String, String> b)
	{
		Map<String, String> m = new LinkedHashMap<String, String>(a);
		m.putAll(b);
		return m;
	}

	private static String missing(Catalog.ClassDef cd, Catalog.Row r)
	{
		for (Catalog.PropDef p : cd.props)
		{
			String v = r.values.get(p.db);
			if ((p.required || p.pk) && (v == null || v.isEmpty()))
				return p.label;
		}
		return null;
	}

	/** The key of a row as the user knows it (a pointer shows the key of the row pointed at). */
	private static String keyText(Catalog c, Catalog.ClassDef cd, Map<String, String> vals)
	{
		StringBuilder sb = new StringBuilder();
		for (Catalog.PropDef k : cd.keys())
		{
			String v = vals.get(k.db);
			Catalog.Row t = k.pointsTo == null ? null : c.row(v);
			sb.append(sb.length() > 0 ? ", " : "").append(k.label).append('=').append(t == null ? v : "(" + keyText(c, t.cls, t.values) + ")");
		}
		return sb.toString();
	}

	/** The row of a class whose key values are those given, or null. */
	private static Catalog.Row find(Catalog.ClassDef cd, Map<String, String> vals)
	{
		List<Catalog.PropDef> keys = cd.keys();
		if (keys.isEmpty())
			return null;
		for (Catalog.PropDef k : keys)
			if (vals.get(k.db) == null)
				return null;
		for (Catalog.Row r : cd.rows)
		{
			boolean same = true;
			for (Catalog.PropDef k : keys)
				same &= vals.get(k.db).equals(r.values.get(k.db));
			if (same)
				return r;
		}
		return null;
	}

	/**
	 * The id of the row a pointer points at, found from the pointed key values given at path
	 * depth {@code depth}; "" when no key value was given, null when no row has them.
	 */
	private static String resolve(Catalog c, XDFormProperty ptr, int depth, Map<XDFormProperty, String> given) throws XDException
	{
		Catalog.ClassDef target = c.classes.get(ptr.def.pointsTo);
		Map<String, String> vals = new LinkedHashMap<String, String>();
		boolean any = false;
		for (Catalog.PropDef k : target.keys())
		{
			String v = null;
			if (k.pointsTo != null)
			{
				Map<XDFormProperty, String> sub = new LinkedHashMap<XDFormProperty, String>();
				XDFormProperty inner = null;
				for (Map.Entry<XDFormProperty, String> e : given.entrySet())
					if (e.getKey().via.size() > depth && e.getKey().via.get(depth).getDBName().equals(k.db))
					{
						inner = e.getKey().via.get(depth);
						sub.put(e.getKey(), e.getValue());
					}
				if (inner != null)
				{
					v = resolve(c, inner, depth + 1, sub);
					if (v == null)
						return null;
					if (v.isEmpty())
						v = null;
				}
			}
			else
				for (Map.Entry<XDFormProperty, String> e : given.entrySet())
					if (e.getKey().via.size() == depth && e.getKey().getDBName().equals(k.db))
						v = e.getValue();
			any |= v != null;
			vals.put(k.db, v);
		}
		if (!any)
			return "";
		Catalog.Row r = find(target, vals);
		return r == null ? null : r.id;
	}
}
