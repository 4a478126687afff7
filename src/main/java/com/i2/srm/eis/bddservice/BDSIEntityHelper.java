/*
 * Per-entity scratch state kept beside a BDSIEntity: a visited flag, which BDSI.dumpRoot uses to
 * expand each entity once, plus one slot each for an XDVirtualPointer and an XDRelationPath. All
 * fields start unset and change only through the setters.
 */
package com.i2.srm.eis.bddservice;

import com.i2.explore.xdapi.XDRelationPath;
import com.i2.explore.xdapi.XDVirtualPointer;

public class BDSIEntityHelper {
	private boolean bVisited = false;
	private XDVirtualPointer xdvpVirtualPointer = null;
	private XDRelationPath xdrpRelationPath = null;
	
	public void setVisited(boolean visited) {
		this.bVisited = visited;
	}
	
	public boolean visited() {
		return bVisited;
	}

	public XDVirtualPointer getVirtualPointer() {
		return xdvpVirtualPointer;
	}

	public void setVirtualPointer(XDVirtualPointer xdvpVirtualPointer) {
		this.xdvpVirtualPointer = xdvpVirtualPointer;
	}

	public XDRelationPath getRelationPath() {
		return xdrpRelationPath;
	}

	public void setRelationPath(XDRelationPath xdrpRelationPath) {
		this.xdrpRelationPath = xdrpRelationPath;
	}
}
