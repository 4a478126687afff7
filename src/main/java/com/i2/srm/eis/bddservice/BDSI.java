/*
 * Builds an in-memory graph of system entities for one business data definition, starting from its
 * base system entity. Each property ID is parsed into a path of pointer hops. Outbound hops create
 * or reuse child entities, while inbound hops create or reuse entities that point at the current
 * one, which are kept as extra pseudo-roots. Leaf properties are placed on the entity where the
 * path ends, and reference pointer properties then mark their target entities. getRoots returns
 * the base root first, followed by any pseudo-roots in the order they were made.
 */
package com.i2.srm.eis.bddservice;

import java.util.Hashtable;
import java.util.Vector;

public class BDSI {
	
	private BDSIEntity[] roots = null;
	
	//############################################################
	//#     Constructor
	//############################################################	
	public BDSI(BDDIfc bdd) {
		Vector roots = new Vector();
		BDSIEntity root = new BDSIEntity(bdd.getBaseSystemEntityName());
		root.setRoot(true);
		root.setPseudoRoot(false);
		roots.add(root);
		
		BDSIEntity currentEntity = null;

		QualifiedPropertyIfc qp = null;
		QualifierIfc q = null;
		BDDLeafIfc[] bddProps = bdd.getProperties();
		
		for (int i = 0; i < bddProps.length; i++) {
			if (bddProps[i].isPseudo()) {
				continue;
			}
			
			// Every path starts again at the base root, so properties sharing a prefix such as "A
			// : p > B : x" and "A : p > B : y" reuse one B entity through the existing pointer p.
			currentEntity = root;
			qp = new QualifiedPropertyImpl(bddProps[i].getPropertyID());
			while (qp.isQualified()) {
				// The suffix's starting entity must name the entity reached so far; on a mismatch
				// the names are printed and the constructor returns before roots is filled.
				if (!qp.getStartingEntity().equals(currentEntity.getName())) {
					System.out.println(">>> E R R O R - 1 0 1 < < <");
					System.out.println(qp.getStartingEntity());
					System.out.println(currentEntity.getName());
					// error condition
					return;
				}
				q = qp.getFirstQualifier();
				if (q.isOutbound()) {
					if (currentEntity.hasProperty(q.getSystemPointer())) {
						currentEntity = ((BDSIPointer)currentEntity.getProperty(q.getSystemPointer())).getPointedAtEntity();
					} else {
						BDSIEntity newEntity = new BDSIEntity(q.getSystemEntity());
						new BDSIPointer(currentEntity, q.getSystemPointer(), newEntity);
						currentEntity = newEntity;
					}
				} else {
					// For an inbound hop, the current entity is reached from an entity named by
					// q.getSystemEntity() through its pointer. If such a pointer already exists,
					// its owner becomes current; otherwise a new owner is made and kept as a
					// pseudo-root, since nothing reached from the base root leads to it.
					if (currentEntity.isPointedToBy(q.getSystemEntity(), q.getSystemPointer())) {
						currentEntity = currentEntity.getPointedToBy(q.getSystemEntity(), q.getSystemPointer()).getEntity();
					} else {
						BDSIEntity newEntity = new BDSIEntity(q.getSystemEntity());
						new BDSIPointer(newEntity, q.getSystemPointer(), currentEntity);
						newEntity.setRoot(true);
						newEntity.setPseudoRoot(true);
						roots.add(newEntity);
						currentEntity = newEntity;
					}
				}
				qp = qp.getSuffix();
			}
			// Stores the final property name on the entity where the path ended, together with the
			// full property ID.
			new BDSILeaf(currentEntity, qp.getFinalProperty(), bddProps[i].getPropertyID());
		}
		
		//build reference properties as well
		BDDPointerIfc[] bddReferenceProps = bdd.getReferencePointerProperties();
		// Reference paths only follow pointers that already exist; a hop with no match leaves the
		// current entity unchanged. The final property is then cast to a pointer, and the entity
		// it points to is marked as a reference.
		for (int i = 0; i < bddReferenceProps.length; i++) {
			currentEntity = root;
			qp = new QualifiedPropertyImpl(bddReferenceProps[i].getPropertyID());
			while (qp.isQualified()) {
				if (!qp.getStartingEntity().equals(currentEntity.getName())) {
					System.out.println(">>> E R R O R - 1 0 1 < < <");
					System.out.println(qp.getStartingEntity());
					System.out.println(currentEntity.getName());
					// error condition
					return;
				}
				q = qp.getFirstQualifier();
				if (q.isOutbound()) {
					if (currentEntity.hasProperty(q.getSystemPointer())) {
						currentEntity = ((BDSIPointer)currentEntity.getProperty(q.getSystemPointer())).getPointedAtEntity();
					}
				} else {
					if (currentEntity.isPointedToBy(q.getSystemEntity(), q.getSystemPointer())) {
						currentEntity = currentEntity.getPointedToBy(q.getSystemEntity(), q.getSystemPointer()).getEntity();
					}
				}
				qp = qp.getSuffix();
			}
			String sFinalProperty = qp.getFinalProperty();
			BDSIPointer propertyPointer = (BDSIPointer)currentEntity.getProperty(sFinalProperty);
			BDSIEntity propertyEntity = propertyPointer.getPointedAtEntity();
			propertyEntity.setReference(true);
		}
		
		this.roots = new BDSIEntity[roots.size()];
		for (int i = 0; i < roots.size(); i++) {
			this.roots[i] = (BDSIEntity)roots.get(i);
		}
	}
	
	public BDSIEntity[] getRoots() {
		return roots;
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 1) {
			System.out.println("Usage: java BDSI <BDD ID>");
			return;
		}
		BDSI bdsi = new BDSI(BDDService.getBusinessDataDefinition(args[0]));
		
		BDSIEntity[] roots = bdsi.getRoots();
		for (int i = 0; i < roots.length; i++) {
			System.out.println("\nRoot Entity");
			dumpRoot(roots[i], 0);
		}
	}

	/**
	 * Prints an entity and recurses into each pointer's target with one more tab. hHelperToEntity
	 * keeps a visited flag per entity across all roots, so an entity already printed under this
	 * root or an earlier one prints VISITED and is not expanded again, which also ends cycles.
	 * Entities are keyed by identity because BDSIEntity does not override equals(Object) or
	 * hashCode.
	 */
	private static void dumpRoot(BDSIEntity e, int tab) {
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < tab; i++) { sb.append("\t"); }
		System.out.println(sb.toString() + "Entity: " + e.getName());
		System.out.println(sb.toString() + "Is Entity a Reference: " + e.isReference());
		
		BDSIEntityHelper entityHelper = (BDSIEntityHelper)hHelperToEntity.get(e);
		if (entityHelper == null) {
			entityHelper = new BDSIEntityHelper();
			hHelperToEntity.put(e, entityHelper);
		}
		
		if (entityHelper.visited()) {
			System.out.println(sb.toString() + "VISITED");
			return;
		}
		entityHelper.setVisited(true);
		
		BDSIProperty[] props = e.getProperties();
		for (int i = 0; i < props.length; i++) {
			System.out.println(sb.toString() + "\tProperty: " + props[i].getName());
			if (props[i].isPointer()) {
				System.out.println(sb.toString() + "\tPointed Entity");
				dumpRoot(((BDSIPointer)props[i]).getPointedAtEntity(), tab+1);
			}
		}
	}
	
	private static Hashtable hHelperToEntity = new Hashtable();

}
