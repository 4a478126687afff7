package com.i2.srm.eis.engine.entities;

/**
 * Dates are carried as text; no format is enforced by this interface.
 */
public interface EISItemNote {

	/**
	 * Sets the description of the item note
	 * 
	 * @param String
	 *            (Description)
	 */
	public void setDescription(String description);

	/**
	 * Set the create Date of the note element
	 * 
	 * @param createDate
	 */
	public void setCreateDate(String createDate);

	/**
	 * Set the Label for the note element
	 * 
	 * @param String
	 *            (Note Label)
	 */
	public void setLabel(String label);

	/**
	 * Set the text for the note element
	 * 
	 * @param String
	 */
	public void setNoteText(String noteText);

	/**
	 * @return Returns the description of this note
	 */
	public String getDescription();

	/**
	 * Returns the create date of this note element as String
	 * 
	 * @return String
	 */
	public String getCreateDate();

	/**
	 * Returns the label stored by setLabel.
	 */
	public String getLabel();

	/**
	 * Return the actual text for this note element
	 * 
	 * @return String
	 */
	public String getNoteText();

}
