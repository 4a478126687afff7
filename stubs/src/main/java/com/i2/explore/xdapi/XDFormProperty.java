// Stand-in for the catalog server's XD API (see Catalog.java): a property as a form shows it,
// possibly reached through pointers (the pointed primary keys). On a helper (search) form it
// holds the search criterion set with setStringValue.
package com.i2.explore.xdapi;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class XDFormProperty extends XDProperty
{
	final XDClass base, owner;
	final List<XDFormProperty> via; // pointers from the base class to this property's class
	String criterion;

	XDFormProperty(Catalog.PropDef def, XDClass base, XDClass owner, List<XDFormProperty> via)
	{
		super(def);
		this.base = base;
		this.owner = owner;
		this.via = via;
	}

	/** A copy that can carry its own criterion (for a helper form). */
	XDFormProperty copy()
	{
		return new XDFormProperty(def, base, owner, via);
	}

	public XDRelationPath getXDRelationPath() throws XDException
	{
		XDRelationPath p = base.getInitialXDRelationPath();
		for (XDFormProperty ptr : via)
			p = p.getXDRelationPathOut(ptr);
		return p;
	}

	public XDProperty[] getPointedPrimaryKeys(boolean all) throws XDException
	{
		if (!isPointer())
			return new XDFormProperty[0];
		XDClass target = getPointedAtXDClass();
		List<XDFormProperty> path = new ArrayList<XDFormProperty>(via);
		path.add(this);
		List<XDFormProperty> l = new ArrayList<XDFormProperty>();
		for (Catalog.PropDef k : target.def.keys())
			l.add(new XDFormProperty(k, base, target, path));
		return l.toArray(new XDFormProperty[0]);
	}

	public XDProperty getPointedPrimaryKeyByDBName(String name) throws XDException
	{
		for (XDProperty p : getPointedPrimaryKeys(false))
			if (p.getDBName().equalsIgnoreCase(name))
				return p;
		return null;
	}

	public XDClass getPointedAtXDClass() throws XDException
	{
		return isPointer() ? base.classOf(def.pointsTo) : null;
	}

	public XDClass getOwningXDClass() throws XDException
	{
		return owner;
	}

	public XDClass getBaseXDClass() throws XDException
	{
		return base;
	}

	public boolean isPrimaryKey() throws XDException
	{
		return def.pk && via.isEmpty();
	}

	public boolean isPointedPrimaryKey() throws XDException
	{
		return def.pk && !via.isEmpty();
	}

	public String getDescription() throws XDException
	{
		return def.description;
	}

	public String getStorageType() throws XDException
	{
		return def.storage;
	}

	public String getDisplayType() throws XDException
	{
		return def.display;
	}

	public int getStorageLength() throws XDException
	{
		return def.length;
	}

	public int getDisplayLength() throws XDException
	{
		return def.displayLength;
	}

	public int getStoragePrecision() throws XDException
	{
		return def.precision;
	}

	public String getXDCaseStyle() throws XDException
	{
		return def.caseStyle;
	}

	public String getDefaultStringValue() throws XDException
	{
		return def.defaultValue;
	}

	public XDVVTypeENC getValidValueType() throws XDException
	{
		return def.enums != null ? XDVVTypeENC.ENUM : def.min != null || def.max != null ? XDVVTypeENC.RANGE : XDVVTypeENC.NONE;
	}

	public XDEnumeratedVVSet getValidEVVsAtXDClass(XDClass cls, boolean b1, boolean b2) throws XDException
	{
		return new XDEnumeratedVVSet(def.enums);
	}

	public XDRangeVV getRangeValidValues(XDVVQueryTypeENC type) throws XDException
	{
		return new XDRangeVV(def.min, def.max);
	}

	public boolean isHiddenFromDisplay() throws XDException
	{
		return def.hidden;
	}

	public XDUOM getStorageXDUOM() throws XDException
	{
		return def.uom == null ? null : new XDUOM(def.uom);
	}

	public XDUOM getDisplayXDUOM() throws XDException
	{
		return getStorageXDUOM();
	}

	public String getUniqueIdentificationString() throws XDException
	{
		StringBuilder sb = new StringBuilder(base.getDBName());
		for (XDFormProperty p : via)
			sb.append('.').append(p.getDBName());
		return sb.append('.').append(def.db).toString();
	}

	/** Sets the search criterion of this property (helper forms). */
	public void setStringValue(String criterion) throws XDException
	{
		this.criterion = criterion;
	}

	// ---- values: canonical (stored) and display (the user's words and date format) forms ----

	boolean isNumber()
	{
		return "INTEGER FLOAT NUMBER LONG".contains(def.display);
	}

	boolean isDate()
	{
		return def.display.equals("DATE") || def.display.equals("TIMESTAMP");
	}

	/** The canonical form of a value given in canonical (display == false) or display form. */
	String canonical(String v, boolean display) throws XDException
	{
		if (v == null)
			return null;
		Catalog c = base.conn.catalog();
		String s = v.trim();
		if (s.isEmpty())
			return s; // an empty value clears the property
		try
		{
			if (isNumber())
			{
				BigDecimal n = new BigDecimal(s);
				if (def.display.equals("INTEGER") && n.stripTrailingZeros().scale() > 0)
					throw new XDException(def.label + ": " + v + " is not a whole number");
				s = n.stripTrailingZeros().toPlainString();
				check(c, n);
			}
			else if (isDate())
				s = new SimpleDateFormat(Catalog.CANONICAL_DATE).format(parseDate(c, s, display));
			else if (def.display.equals("BOOLEAN"))
			{
				if (s.equalsIgnoreCase(c.trueWord) || s.equalsIgnoreCase("true"))
					s = "true";
				else if (s.equalsIgnoreCase(c.falseWord) || s.equalsIgnoreCase("false"))
					s = "false";
				else
					throw new XDException(def.label + ": " + v + " is neither " + c.trueWord + " nor " + c.falseWord);
			}
			else
			{
				s = v;
				if (def.caseStyle.equals("UPPER"))
					s = s.toUpperCase();
				if (s.length() > def.length)
					throw new XDException(def.label + ": the value is longer than " + def.length);
			}
		}
		catch (NumberFormatException e)
		{
			throw new XDException(def.label + ": " + v + " is not a number");
		}
		if (def.enums != null && !s.isEmpty() && !List.of(def.enums).contains(s))
			throw new XDException(def.label + ": " + v + " is not one of " + String.join(", ", def.enums));
		return s;
	}

	private void check(Catalog c, BigDecimal n) throws XDException
	{
		if ((def.min != null && n.compareTo(new BigDecimal(def.min)) < 0) || (def.max != null && n.compareTo(new BigDecimal(def.max)) > 0))
			throw new XDException(def.label + ": " + n + " is outside " + def.min + ".." + def.max);
	}

	static Date parseDate(Catalog c, String s, boolean display) throws XDException
	{
		for (String f : display ? new String[] {c.dateFormat, Catalog.CANONICAL_DATE} : new String[] {Catalog.CANONICAL_DATE})
		{
			SimpleDateFormat df = new SimpleDateFormat(f);
			df.setLenient(false);
			try
			{
				return df.parse(s);
			}
			catch (ParseException e)
			{
				// try the next format
			}
		}
		throw new XDException(s + " is not a date in the format " + c.dateFormat);
	}

	/** The display form of a canonical value. */
	String display(String v) throws XDException
	{
		if (v == null || v.isEmpty())
			return v;
		Catalog c = base.conn.catalog();
		if (isDate())
			return new SimpleDateFormat(c.dateFormat).format(parseDate(c, v, false));
		if (def.display.equals("BOOLEAN"))
			return v.equals("true") ? c.trueWord : c.falseWord;
		return v;
	}

	/** Whether a canonical value meets this property's criterion. */
	boolean matches(String value) throws XDException
	{
		String crit = criterion == null ? "" : criterion.trim();
		if (crit.isEmpty())
			return true;
		for (String part : crit.split("&"))
		{
			String t = part.trim();
			if (t.equals("@"))
			{
				if (value != null && !value.isEmpty())
					return false;
				continue;
			}
			String op = "=";
			for (String o : new String[] {">=", "<=", "<>", "!=", ">", "<", "="})
				if (t.startsWith(o) && t.length() > o.length())
				{
					op = o;
					t = t.substring(o.length()).trim();
					break;
				}
			if (t.length() > 1 && t.startsWith("\"") && t.endsWith("\""))
				t = t.substring(1, t.length() - 1);
			if (value == null || value.isEmpty())
				return false;
			int cmp = compare(value, canonical(t, true));
			boolean ok = op.equals("=") ? cmp == 0 : op.equals(">=") ? cmp >= 0 : op.equals("<=") ? cmp <= 0
				: op.equals(">") ? cmp > 0 : op.equals("<") ? cmp < 0 : cmp != 0;
			if (!ok)
				return false;
		}
		return true;
	}

	private int compare(String a, String b)
	{
		if (isNumber())
			return new BigDecimal(a).compareTo(new BigDecimal(b));
		return a.compareTo(b); // canonical dates sort as text
	}
}
