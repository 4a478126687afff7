/*
 * Parses a whitespace-separated property ID into a starting entity, a list of qualifiers and a
 * final property name. Callers step along the path one qualifier at a time by taking suffixes
 * until isQualified is false.
 */
package com.i2.srm.eis.bddservice;

import java.util.StringTokenizer;
import java.util.Vector;

public class QualifiedPropertyImpl implements QualifiedPropertyIfc {
	
	private String systemEntity = null;
	private String systemProperty = null;
	private QualifierIfc[] relPath = null;
	
	/**
	 * Tokens are split on whitespace. For "A : p > B : q" the tokens run A, :, p, >, B, :, q. A is
	 * the start, p is saved, ">" builds a qualifier (B, p, >) and skips the next ":", and q is
	 * left saved as the final property.
	 */
	public QualifiedPropertyImpl(String propertyID) {
		Vector v = new Vector();
	
		String token = null;
		String savedToken = null;
		String entity = null;
		StringTokenizer st = new StringTokenizer(propertyID);
		
		systemEntity = st.nextToken(); // <ENTITY>
		st.nextToken(); // :
		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (token.equals(">")) {
				v.add(new QualifierImpl(st.nextToken(), savedToken, token));
				st.nextToken();
			} else if (token.equals("<")) {
				v.add(new QualifierImpl(st.nextToken(), savedToken, token));
				st.nextToken();				
			} else {
				savedToken = token;
			}
		}
		systemProperty = savedToken;
		relPath = new QualifierIfc[v.size()];
		v.toArray(relPath);
	}
	
	private void test() {
		QualifiedPropertyIfc qp = this;
		while (qp.isQualified()) {
			System.out.println(qp.toString());
			qp = qp.getSuffix();
		}
		System.out.println(qp.toString());
	}
	
	private QualifiedPropertyImpl(String systemEntity, String systemProperty, QualifierIfc[] relPath) {
		this.systemEntity = systemEntity;
		this.systemProperty = systemProperty;
		this.relPath = relPath;
	}
	
	public boolean isQualified() {
		if (relPath == null) {
			return false;
		} else if (relPath.length == 0) {
			return false;
		}
		return true;
	}
	
	public QualifierIfc getFirstQualifier() {
		if (isQualified()) {
			return relPath[0];
		}
		return null;
	}
	
	/**
	 * Drops the first qualifier and starts the new path at that qualifier's entity, keeping the
	 * same final property. For the example above, the suffix is "B : q", which has no qualifiers
	 * left.
	 */
	public QualifiedPropertyIfc getSuffix() {
		if (isQualified()) {
			QualifierIfc[] suffix = new QualifierIfc[relPath.length - 1];
			System.arraycopy(relPath, 1, suffix, 0, relPath.length - 1);
			return new QualifiedPropertyImpl(relPath[0].getSystemEntity(), systemProperty, suffix);
		}
		return null;
	}
	
	public String getStartingEntity() {
		return systemEntity;
	}
	
	public String getFinalProperty() {
		return systemProperty;
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(systemEntity + " : ");
		for (int i = 0; i < relPath.length; i++) {
			sb.append(relPath[i].toString() + " : ");
		}
		sb.append(systemProperty);
		return sb.toString();
	}
}
