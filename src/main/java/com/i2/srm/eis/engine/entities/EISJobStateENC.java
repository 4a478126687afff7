/*
 * Fixed set of four job states identified by name. getJobStateENC maps a name to one of the
 * constants ignoring case, and equals compares states by name ignoring case rather than by
 * identity.
 */
package com.i2.srm.eis.engine.entities;

public final class EISJobStateENC
{

	public static final EISJobStateENC NOT_PROCESSED = new EISJobStateENC("NOT_PROCESSED");
	public static final EISJobStateENC IN_PROCESS = new EISJobStateENC("IN_PROCESS");
	public static final EISJobStateENC INCOMPLETE = new EISJobStateENC("INCOMPLETE");
	public static final EISJobStateENC PROCESSED = new EISJobStateENC("PROCESSED");

	private String sJobStatus = null;


	/**
	 * Private, so only the four constants exist; names are stored upper-cased and null defaults to
	 * NOT_PROCESSED, so toString never returns null.
	 */
	private EISJobStateENC(String sJobStatus)
	{
		if(sJobStatus == null)
			this.sJobStatus = "NOT_PROCESSED";
		else
			this.sJobStatus = sJobStatus.toUpperCase();
	}


	public static EISJobStateENC getJobStateENC(String sJobState)
	{

		// Both null and any unrecognised name map to NOT_PROCESSED, so "done" returns
		// NOT_PROCESSED while "in_process" returns IN_PROCESS.
		if(sJobState == null)
			return(EISJobStateENC.NOT_PROCESSED);

		if(sJobState.equalsIgnoreCase("NOT_PROCESSED"))
			return(EISJobStateENC.NOT_PROCESSED);

		if(sJobState.equalsIgnoreCase("IN_PROCESS"))
			return(EISJobStateENC.IN_PROCESS);

		if(sJobState.equalsIgnoreCase("PROCESSED"))
			return(EISJobStateENC.PROCESSED);

		if(sJobState.equalsIgnoreCase("INCOMPLETE"))
			return(EISJobStateENC.INCOMPLETE);
		else
			return(EISJobStateENC.NOT_PROCESSED);

	}


	public boolean equals(Object oJobStatus)
	{

		String sThisJobStatus = null;

		String sComparedJobStatus = null;
		EISJobStateENC comparedJobStatus = null;
		boolean isEqual = false;

		sThisJobStatus = this.toString();
		if(oJobStatus instanceof EISJobStateENC)
		{
			comparedJobStatus = (EISJobStateENC)oJobStatus;
			sComparedJobStatus = comparedJobStatus.toString();

			if((sThisJobStatus != null) && (sComparedJobStatus != null))
				isEqual = sThisJobStatus.equalsIgnoreCase(sComparedJobStatus);
			else
				isEqual = false;
		}
		else
			isEqual = false;

		return isEqual;

	}


	@Override
	public String toString()
	{
		return(this.sJobStatus);
	}

}
