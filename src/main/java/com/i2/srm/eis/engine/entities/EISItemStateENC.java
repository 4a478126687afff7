/*
 * Fixed set of item states, each a status name with a flag telling whether the state counts as an
 * error. Callers get instances only through the constants or getItemStateENC, which maps a name to
 * a constant. equals compares by name, so EISItemSet.getAllStates and getItemsInState still group
 * items by state when a state object arrived through serialization as a separate instance.
 */
package com.i2.srm.eis.engine.entities;

import java.io.Serializable;

public final class EISItemStateENC implements Serializable
{

	/**
	 * success/failed/edited/resubmitted/suspended/deleted
	 */
	public static final EISItemStateENC SUCCESS = new EISItemStateENC("SUCCESS", false);
	public static final EISItemStateENC COMPLETED = new EISItemStateENC("COMPLETED", false);
	/**
	 * FAILED and SUSPENDED are the only constants built with the error flag set.
	 */
	public static final EISItemStateENC FAILED = new EISItemStateENC("FAILED", true);
	public static final EISItemStateENC EDITED = new EISItemStateENC("EDITED", false);
	public static final EISItemStateENC RESUBMIT = new EISItemStateENC("RESUBMIT", false);
	public static final EISItemStateENC SUSPENDED = new EISItemStateENC("SUSPENDED", true);
	public static final EISItemStateENC DELETED = new EISItemStateENC("DELETED", false);
	public static final EISItemStateENC NULL = new EISItemStateENC("", false);


	private String sItemStatus = null;
	private boolean isErrorState = false;


	/**
	 * Private, so the constants are the only instances; the name is stored upper-cased and a null
	 * name is replaced, so toString never returns null.
	 */
	private EISItemStateENC(String sItemStatus, boolean isErrorState)
	{
		if(sItemStatus == null)
			this.sItemStatus = "";
		else
			this.sItemStatus = sItemStatus.toUpperCase();
		this.isErrorState = isErrorState;
	}


	public static EISItemStateENC getItemStateENC(String sItemState)
	{

		if(sItemState == null)
		{
			return NULL;
		}
		
		// Matching ignores case, so "failed" returns FAILED, whose isErrorState is true; null and
		// any unlisted name return NULL.
		if(sItemState.equalsIgnoreCase("SUCCESS"))
			return(EISItemStateENC.SUCCESS);		
		else if(sItemState.equalsIgnoreCase("FAILED"))
			return(EISItemStateENC.FAILED);
		else if(sItemState.equalsIgnoreCase("EDITED"))
			return(EISItemStateENC.EDITED);
		else if(sItemState.equalsIgnoreCase("RESUBMIT"))
			return(EISItemStateENC.RESUBMIT);
		else if(sItemState.equalsIgnoreCase("SUSPENDED"))
			return(EISItemStateENC.SUSPENDED);
		else if(sItemState.equalsIgnoreCase("DELETED"))
			return(EISItemStateENC.DELETED);
		else if(sItemState.equalsIgnoreCase("COMPLETED"))
			return(EISItemStateENC.COMPLETED);
		
		return(EISItemStateENC.NULL);
		

	}


	public boolean isErrorState()
	{
		return isErrorState;
	}


	public boolean equals(Object oItemStatus)
	{

		String sThisItemStatus = null;

		String sComparedItemStatus = null;
		EISItemStateENC comparedItemStatus = null;
		boolean isEqual = false;

		sThisItemStatus = this.toString();

		if(oItemStatus instanceof EISItemStateENC)
		{
			comparedItemStatus = (EISItemStateENC)oItemStatus;
			sComparedItemStatus = comparedItemStatus.toString();

			if((sThisItemStatus != null) && (sComparedItemStatus != null))
			{
				isEqual = sThisItemStatus.equalsIgnoreCase(sComparedItemStatus);
			}
			else
			{
				isEqual = false;
			}
		}
		else
		{
			isEqual = false;
		}
		return isEqual;

	}


	@Override
	public String toString()
	{
		return(this.sItemStatus);
	}
}
