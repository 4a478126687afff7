/*
 * Represents a pointer property of a business data definition. The superclass is built with the
 * pointer flag set, and the child properties are attached afterwards through setPropsUnderPtr.
 * toXML nests the superclass PROPERTY element inside POINTER and lists each child's property ID.
 */
package com.i2.srm.eis.bddservice;

import com.i2.explore.xdapi.XDClass;
import com.i2.explore.xdapi.XDFormProperty;
import com.i2.explore.xdapi.XDRelationPath;
import com.i2.srm.eis.engine.errorhandler.EISException;

public class BDDPointerImpl extends BDDPropertyImpl implements BDDPointerIfc {

    private BDDPropertyIfc[] propsUnderPtr = null; 

    protected BDDPointerImpl(String sBDDName, XDFormProperty xdProp, XDClass xdClass, XDRelationPath relPath) throws EISException {
        super(sBDDName, xdProp, xdClass, relPath, true);
    }

    protected void setPropsUnderPtr(BDDPropertyIfc[] propsUnderPtr) {
        this.propsUnderPtr = propsUnderPtr;
    }

    // Implementation of the BDDPointerIfc
    public BDDPropertyIfc[] getPropertiesUnderPointer() {
        return propsUnderPtr;
    }


    // Implementation of the ToXML() method
    public String toXML() {
        StringBuffer sb = new StringBuffer();

        // Build the XML representation of the BDD Pointer
        sb.append("\n<POINTER>\n");

        // Write out the superclass method data
        sb.append(super.toXML());

        sb.append("<PROPS_UNDER_POINTER>\n");
        BDDPropertyIfc props[] = getPropertiesUnderPointer();
        // Relies on setPropsUnderPtr having been called with a non-null array first; each child's
        // escaped property ID is written on its own line.
        for (int i=0; i<props.length; i++) {
            sb.append(escape(props[i].getPropertyID())+"\n");
        }
        sb.append("</PROPS_UNDER_POINTER>\n");

        sb.append("</PROPERTY>\n");
        sb.append("</POINTER>\n");

        return sb.toString();
    }

}
