// Stand-in for the catalog server's XD API (see Catalog.java): a path of relations from a class;
// two paths built alike are equal.
package com.i2.explore.xdapi;

import java.util.ArrayList;
import java.util.List;

public class XDRelationPath
{
	final XDClass root;
	final List<XDRelationNode> nodes;

	XDRelationPath(XDClass root, List<XDRelationNode> nodes)
	{
		this.root = root;
		this.nodes = nodes;
	}

	private XDRelationPath plus(XDRelationNode n)
	{
		List<XDRelationNode> l = new ArrayList<XDRelationNode>(nodes);
		l.add(n);
		return new XDRelationPath(root, l);
	}

	XDClass terminalClass()
	{
		return nodes.isEmpty() ? root : nodes.get(nodes.size() - 1).cls;
	}

	public XDRelationPath getXDRelationPathOut(XDFormProperty pointer) throws XDException
	{
		if (!pointer.isPointer())
			throw new XDException(pointer.getDBName() + " is not a pointer");
		return plus(new XDRelationNode(pointer, XDRelationDirectionENC.OUTGOING, pointer.getPointedAtXDClass()));
	}

	public XDRelationPath getXDRelationPathIn(XDFormProperty pointer) throws XDException
	{
		if (pointer == null || !pointer.isPointer())
			throw new XDException("An incoming relation needs a pointer property");
		return plus(new XDRelationNode(pointer, XDRelationDirectionENC.INCOMING, pointer.getOwningXDClass()));
	}

	public XDRelationPath getXDRelationPathAtSubclass(XDClass sub) throws XDException
	{
		if (nodes.isEmpty() || !sub.isSubclassOf(terminalClass()))
			throw new XDException(sub + " is not a subclass at the end of the path");
		List<XDRelationNode> l = new ArrayList<XDRelationNode>(nodes);
		XDRelationNode last = l.remove(l.size() - 1);
		l.add(new XDRelationNode(last.property, last.direction, sub));
		return new XDRelationPath(root, l);
	}

	public XDRelationNode[] getAllNodes() throws XDException
	{
		return nodes.toArray(new XDRelationNode[0]);
	}

	public XDRelationNode getTerminalXDRelationNode() throws XDException
	{
		return nodes.isEmpty() ? null : nodes.get(nodes.size() - 1);
	}

	public String toString()
	{
		StringBuilder sb = new StringBuilder(root.getDBName());
		for (XDRelationNode n : nodes)
			sb.append(' ').append(n.key());
		return sb.toString();
	}

	public boolean equals(Object o)
	{
		return o instanceof XDRelationPath && o.toString().equals(toString());
	}

	public int hashCode()
	{
		return toString().hashCode();
	}
}
