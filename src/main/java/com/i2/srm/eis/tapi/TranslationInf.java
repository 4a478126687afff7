package com.i2.srm.eis.tapi;

/**
 * Translates property names with the translation rows (tool id, translation id, interface category,
 * source name -> target name) of the catalog.
 */
public interface TranslationInf
{
	/**
	 * Must be set before translate, which otherwise throws BadArgsException.
	 */
	void setToolId(String toolId);

	void setTranslationId(String translationId);

	void setInterfaceCategory(String interfaceCategory);

	void setTranslationMode(int mode);

	void disableValueTranslation(boolean disable);

	/**
	 * Translates the names of data's properties. A single property named "*" asks for every row of
	 * the current tool id, translation id and category: the properties become the source names and
	 * the translated properties their targets. Otherwise each property gets one translated property,
	 * in the same order, its name unchanged when no row translates it.
	 */
	void translate(ItemData data, int flags) throws TranslationException;

	/**
	 * Drops the cached rows, so the next translate queries the catalog again.
	 */
	void reloadCaches() throws TranslationException;
}
