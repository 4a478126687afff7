/*
 * Models one leaf property of a business data definition. It is either a pseudo leaf holding only
 * an ID and label, or a leaf filled from an Explore form property reached along an optional
 * relation path. The Explore-backed constructor copies flags, types, lengths, case style, default,
 * valid values and units into fields once, and the getters return them unchanged. An alias set
 * through setBusinessDataPropertyID replaces the exposed ID but keeps the earlier one for
 * getNonAliasBusinessDataPropertyID. toXML nests the superclass PROPERTY element and these fields
 * inside a BDD_PROPERTY element.
 */
package com.i2.srm.eis.bddservice;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDEnumeratedVVSet;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDRangeVV;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDUOM;
import com.i2.explore.xdapi.XDVVQueryTypeENC;
import com.i2.explore.xdapi.XDVVTypeENC;
import com.i2.srm.eis.engine.errorhandler.EISException;

public class BDDLeafImpl extends BDDPropertyImpl implements BDDLeafIfc {
    private String bddPropID = null;
    private String bddPropIDOrig = null;
    private boolean isReference = false;
    private boolean isRequired = false;
    private boolean isPK = false;
    private String comment = null;
    private String storageType = null;
    private String displayType = null;
    private int byteLength = 0;
    private int charLength = 0;
    private int displayLength = 0;
    private int precision = 0;
    private String caseStyle = null;
    private String defaultValue = null;
    private String[] EVVs = null;
    private String minRange = null;
    private String maxRange = null;
    private boolean displayHidden = false;
    private String storageUOM = null;
    private String displayUOM = null;
    private boolean bIsPseudo = false;

    /**
     * The label becomes the business ID, and every other leaf field keeps its default of false,
     * zero or null, so getValidValueType reports "None" for a pseudo leaf.
     */
    protected BDDLeafImpl(String sBDDName, String sPropertyID, String sPropertyLabel) {
        super(sBDDName, sPropertyID);
        bddPropID = sPropertyLabel;
        bIsPseudo = true;
    }

    // Builds the leaf from an Explore form property
    protected BDDLeafImpl(String sBDDName, XDFormProperty xdProp, XDClass xdClass, XDRelationPath relPath, boolean isReference) throws EISException {
        super(sBDDName, xdProp, xdClass, relPath, false);
        try {
            // Construction BDD Property ID path
            StringBuffer sb = new StringBuffer();
            // Starts from the leaf's own flag and ANDs in each relation node's flag, so the leaf
            // is required only when it and every property along the path are required.
            boolean isRequired = xdProp.isRequired();
            if (relPath != null) {
                XDRelationNode relNodes[] = relPath.getAllNodes();
                for (int i=0; i<relNodes.length; i++) {
                    isRequired = isRequired && relNodes[i].getXDProperty().isRequired();
                    // Node labels are each followed by " : " and the leaf label is appended last.
                    // For example, nodes labelled Supplier and Address with leaf City give
                    // "Supplier : Address : City"; with no path the ID is just the leaf label.
                    sb.append(relNodes[i].getXDProperty().getLabel());
                    sb.append(" : ");
                }
            }
            this.isRequired = isRequired;
            bddPropID = sb.toString()+xdProp.getLabel();

            // Set the isReference Flag
            this.isReference = isReference;

            // Set whether or not is PK
            if (xdProp.isPointedPrimaryKey() || xdProp.isPrimaryKey())
                isPK = true;

            // Getting the comment
            comment = xdProp.getDescription();

            // Getting the storage and display type strings
            storageType = BDDDataTypeENC.getDataTypeENC(xdProp.getStorageType().toString());
            displayType = BDDDataTypeENC.getDataTypeENC(xdProp.getDisplayType().toString());

            // Getting the byte, char, display, and precision lengths
            byteLength = xdProp.getStorageLength();
            // Character length is read from the storage length too, so getByteLength and
            // getCharacterLength return the same number.
            charLength = xdProp.getStorageLength();
            displayLength = xdProp.getDisplayLength();
            precision = xdProp.getStoragePrecision();

            // Getting the case style
            caseStyle = xdProp.getXDCaseStyle().toString();

            // Setting the default value
            defaultValue = xdProp.getDefaultStringValue();

            // Only an ENUM or RANGE valid-value type fills EVVs or the min/max pair, and which of
            // them is non-null later decides getValidValueType.
            if (xdProp.getValidValueType() == XDVVTypeENC.ENUM) {
                XDEnumeratedVVSet EVVSet = xdProp.getValidEVVsAtXDClass(xdProp.getOwningXDClass(), false, false);
                // The count returned by executeQuery sizes the array, and values are read by index
                // 0 to count-1; a count of zero leaves an empty but non-null array, which still
                // reads as Enumerated.
                int totCount = EVVSet.executeQuery();
                EVVs = new String[totCount];

                for (int i=0; i<totCount; i++) {
                    EVVs[i] = EVVSet.getValue(i);
                }
            }
            else if (xdProp.getValidValueType() == XDVVTypeENC.RANGE) {
                XDRangeVV RVV = xdProp.getRangeValidValues(XDVVQueryTypeENC.VALID);
                minRange = RVV.getMinimumStringValue();
                maxRange = RVV.getMaximumStringValue();
            }

            // Explore hidden field
            displayHidden = xdProp.isHiddenFromDisplay();

            // Explore UOM fields
            XDUOM uom = xdProp.getStorageXDUOM();
            // Either unit may be absent; its field then stays null and toXML writes an empty
            // element for it.
            if (uom != null)
                storageUOM = uom.getName();
            uom = xdProp.getDisplayXDUOM();
            if (uom != null)
                displayUOM = uom.getName();
        }
        catch (XDException e) {
            // Any XDAPI failure is rethrown as an EISException carrying only the message text.
            throw new EISException("Could not construct the object because of the following XDAPI exception:"
                + e.getMessage());
        }
    }


    // Implementation of the BDDLeafIfc
    public String getBusinessDataPropertyID() {
        return bddPropID;
    }

    /**
     * bddPropIDOrig is set only by setBusinessDataPropertyID, so before any alias this returns the
     * current ID.
     */
    public String getNonAliasBusinessDataPropertyID() {
        if (bddPropIDOrig != null)
            return bddPropIDOrig;
        return bddPropID;
    }

    public boolean isReferenceProperty() {
        return isReference;
    }

    public boolean isRequired() {
        return isRequired;
    }

    public boolean isPrimaryKey() {
        return isPK;
    }

    public String getComment() {
        return comment;
    }

    public String getStorageType() {
        return storageType;
    }

    public String getDisplayType() {
        return displayType;
    }


    public int getByteLength() {
        return byteLength;
    }

    public int getCharacterLength() {
        return charLength;
    }

    public int getDisplayLength() {
        return displayLength;
    }

    public int getPrecision() {
        return precision;
    }

    public String getCaseStyle() {
        return caseStyle;
    }

    public String getDefaultValue() {
        return defaultValue;
    }


    /**
     * EVVs is checked first, so an enumerated leaf always reports "Enumerated"; "Range" needs only
     * one non-null bound, e.g. min "0" with max null.
     */
    public String getValidValueType() {
        if (EVVs != null)
            return "Enumerated";
        else if ((minRange == null) && (maxRange == null))
            return "None";
        else
            return "Range";
    }

    public String[] getValidValues() {
        return EVVs;
    }

    public String getMinRangeValue() {
        return minRange;
    }

    public String getMaxRangeValue() {
        return maxRange;
    }

    public boolean isDisplayHidden() {
        return displayHidden;
    }


    public String getStorageUOM() {
        return storageUOM;
    }

    public String getDisplayUOM() {
        return displayUOM;
    }

    public boolean isPseudo() {
        return bIsPseudo;
    }

    /**
     * Only changes the flag that isPseudo reports; all other fields are left as they are.
     */
    public void setPseudo(boolean bIsPseudo) {
        this.bIsPseudo = bIsPseudo;
    }

    /**
     * Saves the current ID before replacing it, so a second call makes the first alias, not the
     * label path, the non-alias ID.
     */
    void setBusinessDataPropertyID(String sAlias) {
        bddPropIDOrig = bddPropID;
        bddPropID = sAlias;
    }


    // Implementation of the ToXML() method
    public String toXML() {
        // Text values are escaped for XML, and a null one is written as nothing.
        StringBuffer sb = new StringBuffer();

        // Build the XML representation of the BDD Property
        sb.append("\n<BDD_PROPERTY BDD_ID=\"").append(escape(getBusinessDataPropertyID())).append("\" >\n");

        // Writing out the superclass data
        sb.append(super.toXML());

        // Booleans and the int lengths are appended in their plain text form, such as "true" or
        // "0", and need no escaping.
        sb.append("<IS_REFERENCE>").append(isReferenceProperty()).append("</IS_REFERENCE>\n");
        sb.append("<IS_REQUIRED>").append(isRequired()).append("</IS_REQUIRED>\n");
        sb.append("<IS_PK>").append(isPrimaryKey()).append("</IS_PK>\n");
        sb.append("<COMMENT>").append(escape(getComment())).append("</COMMENT>\n");
        sb.append("<STORAGE_TYPE>").append(escape(getStorageType())).append("</STORAGE_TYPE>\n");

        sb.append("<BYTE_LENGTH>").append(getByteLength()).append("</BYTE_LENGTH>\n");
        sb.append("<CHAR_LENGTH>").append(getCharacterLength()).append("</CHAR_LENGTH>\n");
        sb.append("<DISPLAY_LENGTH>").append(getDisplayLength()).append("</DISPLAY_LENGTH>\n");
        sb.append("<PRECISION>").append(getPrecision()).append("</PRECISION>\n");
        sb.append("<CASE_STYLE>").append(escape(getCaseStyle())).append("</CASE_STYLE>\n");
        sb.append("<DEFAULT_VALUE>").append(escape(getDefaultValue())).append("</DEFAULT_VALUE>\n");

        // The string from getValidValueType picks the block. Enumerated values are written one per
        // line with no per-value tags, range bounds go into MIN_RANGE and MAX_RANGE, and "None"
        // writes neither.
        if (getValidValueType().equals("Enumerated")) {
            sb.append("\n<EVVS>\n");
            String evvs[] = getValidValues();
            for (int i=0; i<evvs.length; i++) {
                sb.append(escape(evvs[i])+"\n");
            }
            sb.append("</EVVS>\n");
        }
        else if (getValidValueType().equals("Range")) {
            sb.append("\n<MIN_RANGE>").append(escape(getMinRangeValue())).append("</MIN_RANGE>\n");
            sb.append("<MAX_RANGE>").append(escape(getMaxRangeValue())).append("</MAX_RANGE>\n");
        }

        sb.append("<DISPLAY_HIDDEN>").append(isDisplayHidden()).append("</DISPLAY_HIDDEN>\n");
        sb.append("<DISPLAY_UOM>").append(escape(getDisplayUOM())).append("</DISPLAY_UOM>\n");
        sb.append("<STORAGE_UOM>").append(escape(getStorageUOM())).append("</STORAGE_UOM>\n");
        // Closes the PROPERTY element that super.toXML() left open, and must come before the
        // closing BDD_PROPERTY tag to keep the nesting valid.
        sb.append("</PROPERTY>\n");
        sb.append("</BDD_PROPERTY>\n");

        return sb.toString();
    }

}
