// Stand-in for the catalog server's XD API (see Catalog.java): one step of a relation path.
package com.i2.explore.xdapi;

public class XDRelationNode
{
	final XDFormProperty property;
	final XDRelationDirectionENC direction;
	final XDClass cls;

	XDRelationNode(XDFormProperty property, XDRelationDirectionENC direction, XDClass cls)
	{
		this.property = property;
		this.direction = direction;
		this.cls = cls;
	}

	public XDProperty getXDProperty() throws XDException
	{
		return property;
	}

	public XDRelationDirectionENC getRelationDirection() throws XDException
	{
		return direction;
	}

	public XDClass getXDClass() throws XDException
	{
		return cls;
	}

	String key()
	{
		return property.def.owner.db + "." + property.def.db + (direction == XDRelationDirectionENC.OUTGOING ? ">" : "<") + cls.getDBName();
	}
}
