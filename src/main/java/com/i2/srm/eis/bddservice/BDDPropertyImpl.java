package com.i2.srm.eis.bddservice;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDException;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDRelationDirectionENC;
import com.i2.explore.xdapi.XDRelationNode;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.srm.eis.engine.errorhandler.EISException;

/**
 * This is the implementation class of the BDD Property that represents the features
 * of the property in explore that it is modeled after and its relation to other BDD features
 */
public abstract class BDDPropertyImpl implements BDDPropertyIfc {

    /**
     * propertyID is the physical path, e.g. "ITEM : SUPPLIER > VENDOR : NAME" with one relation
     * hop; relationPath is the part up to and including the last direction marker.
     */
    private String propertyID = null;
    private String exploreProperty = null;
    private String explorePropertyLabel = null;
    private String explorePropertyID = null;
    private String exploreClass = null;
    private boolean isPointer = false;
    private String relationPath = null;
    private String sBDDName = null;

    /**
     * Creates a property that is not backed by an Explore form property
     * @param sBDDName the name of the owning bdd
     * @param sPropertyID the property identifier
     */
    protected BDDPropertyImpl(String sBDDName, String sPropertyID) {
        this.sBDDName = sBDDName;
        propertyID = sPropertyID;
    }

    // Builds the property from an Explore form property
    protected BDDPropertyImpl(String sBDDName, XDFormProperty xdProp, XDClass xdClass, XDRelationPath relPath, boolean isPointer) throws EISException {

        try {
            this.isPointer = isPointer;
            this.sBDDName = sBDDName;

            // Gets the owning class and property of the property being added
            exploreClass = xdProp.getBaseXDClass().getDBName();
            exploreProperty = xdProp.getDBName();
            explorePropertyLabel = xdProp.getLabel();
            explorePropertyID = xdProp.getUniqueIdentificationString();

            StringBuffer sb = new StringBuffer();

            // Gets the relation path if needed
            if (relPath != null) {
                XDRelationNode relNodes[] = relPath.getAllNodes();
                for (int i=0; i<relNodes.length; i++) {
                    // Each hop is written as " : property > class" for outgoing relations and " :
                    // property < class" otherwise.
                    sb.append(" : ");
                    sb.append(relNodes[i].getXDProperty().getDBName());
                    if (relNodes[i].getRelationDirection()==XDRelationDirectionENC.OUTGOING)
                        sb.append(" > ");
                    else
                        sb.append(" < ");
                    sb.append(relNodes[i].getXDClass().getDBName());
                }
            }

            // Construct the property string
            propertyID = xdClass.getDBName()+sb.toString()+" : "+exploreProperty;

            // idx1 is the separator before the property name and idx2 the one before it; idx2 is
            // positive only when at least one relation hop exists, so relationPath stays null with
            // no hops.
            int idx1 = propertyID.lastIndexOf(":", propertyID.length());
            int idx2 = propertyID.lastIndexOf(":", idx1-1);
            if (idx2 > 0) {
                // A "<" at or after idx2 is looked for first and ">" only if none is found. With
                // no relation path relationPath stays null; for "A : P > B : F" it becomes "A : P
                // >".
                int idx3 = propertyID.indexOf("<", idx2);
                if (idx3 <= 0)
                    idx3 = propertyID.indexOf(">", idx2);
                relationPath = propertyID.substring(0, idx3+1);
            }
        }
        catch (XDException e) {
            throw new EISException("Could not construct the object because of the following XDAPI exception: "
                +e.getMessage());
        }
    }


    // Implementation of the BDDPropertyIfc Methods

    /**
     * Returns the property identifier
     */
    public String getPropertyID() {
        return propertyID;
    }

    /**
     * Returns the name of the owning entity
     */
    public String getSystemEntityName() {
        return exploreClass;
    }

    /**
     * Returns the name of the physical property
     */
    public String getSystemPropertyName() {
        return exploreProperty;
    }

    /**
     * Returns teh friendly label of the system property
     */
    public String getSystemPropertyLabel() {
        return explorePropertyLabel;
    }
    
    /**
     * Returns the unique ID of the physical property
     */
    public String getSystemPropertyID() {
        return explorePropertyID;
    }
    

    /**
     * Returns the physical relation path
     */
    public String getSystemRelationPath() {
        return relationPath;
    }

    /**
     * Returns whether or not the current property is a pointer
     */
    public boolean isPointerProperty() {
        return isPointer;
    }


    // Implementation of the ToXML() method
    public String toXML() {
        // This opening tag is not closed here; subclasses append their own fields and closing tag
        // after it.
        StringBuffer sb = new StringBuffer();

        // Build the XML representation of the BDD Property
        sb.append("<PROPERTY ID=\"").append(escape(getPropertyID())).append("\" ");
        sb.append("SYSTEM_ENTITY=\"").append(escape(getSystemEntityName())).append("\" ");
        sb.append("SYSTEM_PROPERTY=\"").append(escape(getSystemPropertyName())).append("\" ");
        sb.append("SYSTEM_RELATION_PATH=\"").append(escape(getSystemRelationPath())).append("\" ");
        sb.append("IS_POINTER=\"").append(isPointerProperty()).append("\" >\n");


        return sb.toString();
    }

    /**
     * A value as XML text: ampersands, angle brackets and double quotes become entities, and a
     * missing value is left empty.
     */
    static String escape(String value) {
        if (value == null)
            return "";
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
    
    /**
     * Returns the BDD to which the property belongs
     */
    public String getBDDName() {
        return sBDDName;
    }
    
}
