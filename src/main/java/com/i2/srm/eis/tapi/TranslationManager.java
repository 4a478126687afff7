/*
 * Translates property names using rows read from the catalog class S_TXL_CLASS through an XD
 * connection. The caller sets a tool id and, optionally, a translation id and category, then calls
 * translate. translate asks rows() for the (source, target) pairs that match those three values.
 * rows() queries the catalog page by page on the first request for each combination and caches the
 * result. The cached lists are shared by all later calls until reloadCaches clears them.
 */
package com.i2.srm.eis.tapi;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDConnection;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDForm;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDItemSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * The translation manager: the rows of the catalog class S_TXL_CLASS (S_TXL_TOOL_ID,
 * S_TXL_TRANSLATION_ID, S_TXL_CATEGORY, S_TXL_SOURCE, S_TXL_TARGET), queried once per tool id,
 * translation id and category and kept until reloadCaches.
 */
class TranslationManager implements TranslationInf
{
	static final String CLASS = "S_TXL_CLASS";

	private final XDConnection conn;
	/**
	 * Maps a key built from tool id, translation id and category to that combination's (source,
	 * target) rows. It is not synchronized.
	 */
	private final Map<String, List<String[]>> cache = new HashMap<String, List<String[]>>();
	/**
	 * toolId stays null until it is set, and translate refuses to run without it. The other two
	 * fields start as "" and null input is also stored as "".
	 */
	private String toolId, translationId = "", category = "";

	TranslationManager(XDConnection conn)
	{
		this.conn = conn;
	}

	public void setToolId(String toolId)
	{
		this.toolId = toolId;
	}

	public void setTranslationId(String translationId)
	{
		this.translationId = translationId == null ? "" : translationId;
	}

	public void setInterfaceCategory(String interfaceCategory)
	{
		this.category = interfaceCategory == null ? "" : interfaceCategory;
	}

	public void setTranslationMode(int mode)
	{
		// names are translated the same way in every mode
	}

	public void disableValueTranslation(boolean disable)
	{
		// only names are translated
	}

	private static String criterion(String value)
	{
		// An empty value becomes the "@" criterion. Any other value is wrapped in double quotes,
		// for example ABC becomes "ABC".
		return value.isEmpty() ? "@" : "\"" + value + "\"";
	}

	/** The (source, target) rows of the current tool id, translation id and category. */
	private List<String[]> rows() throws TranslationException
	{
		// The newline separators keep combinations apart, for example ("A", "B", "") versus ("A",
		// "", "B").
		String key = toolId + "\n" + translationId + "\n" + category;
		List<String[]> rows = cache.get(key);
		// An empty row list is cached as well, so a combination with no rows is not queried again.
		if (rows != null)
			return rows;
		rows = new ArrayList<String[]>();
		try
		{
			XDClass cls = conn.getXDClassByDBName(CLASS);
			if (cls == null)
				throw new TranslationException("The catalog has no translation class " + CLASS);
			XDForm form = cls.getDefaultXDForm();
			// The search criteria are set on the helper form, but the values are read from the
			// default form's properties.
			XDForm search = form.getHelperXDForm();
			search.getXDFormPropertyByDBName("S_TXL_TOOL_ID").setStringValue(criterion(toolId));
			search.getXDFormPropertyByDBName("S_TXL_TRANSLATION_ID").setStringValue(criterion(translationId));
			search.getXDFormPropertyByDBName("S_TXL_CATEGORY").setStringValue(criterion(category));
			XDFormProperty source = form.getXDFormPropertyByDBName("S_TXL_SOURCE");
			XDFormProperty target = form.getXDFormPropertyByDBName("S_TXL_TARGET");
			XDItemSet set = form.getXDItemSet();
			int n = set.executeQuery();
			// executeQuery returns the row count of the first page, and getNextPage returns each
			// following page's count. The loop ends at the first 0.
			while (n > 0)
			{
				for (int i = 0; i < n; i++)
					rows.add(new String[] {set.getStringValue(i, source), set.getStringValue(i, target)});
				n = set.getNextPage();
			}
		}
		catch (XDException e)
		{
			// On failure nothing is stored in the cache, so the next call queries again.
			throw new TranslationException("Cannot read the translations: " + e.getMessage());
		}
		cache.put(key, rows);
		return rows;
	}

	private static Property translated(String name)
	{
		Property p = new TranslatedProperty();
		p.setName(name);
		return p;
	}

	public void translate(ItemData data, int flags) throws TranslationException
	{
		if (toolId == null)
			throw new BadArgsException("No tool id set for the translation");
		if (data == null || data.getProperties() == null)
			throw new BadArgsException("No properties to translate");
		Vector in = data.getProperties();
		List<String[]> rows = rows();
		Vector sources = new Vector();
		Vector targets = new Vector();
		// Only a single property named "*" selects every row. "*" among other properties is looked
		// up as an ordinary name.
		if (in.size() == 1 && "*".equals(((Property) in.get(0)).getName()))
		{
			for (String[] r : rows)
			{
				Property p = new Property();
				p.setName(r[0]);
				sources.add(p);
				targets.add(translated(r[1]));
			}
			// The input properties are replaced by the source names, so sources and targets line
			// up index by index.
			data.setProperties(sources);
		}
		else
			for (Object o : in)
			{
				String name = ((Property) o).getName();
				String target = name;
				// A linear scan where the first row with a matching source wins. With no match the
				// target stays the source name.
				for (String[] r : rows)
					if (r[0].equals(name))
					{
						target = r[1];
						break;
					}
				targets.add(translated(target));
			}
		data.setTranslatedProperties(targets);
	}

	public void reloadCaches() throws TranslationException
	{
		// Cleared lists are re-read from the catalog on the next translate.
		cache.clear();
	}

	/**
	 * The name handling is inherited from Property, and Property's getName also satisfies
	 * TranslatedPropertyInf.
	 */
	private static class TranslatedProperty extends Property implements TranslatedPropertyInf
	{
	}
}
