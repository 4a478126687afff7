/*
 * Closes out one batch of a job by adding the batch's item count to the job's shared tally in
 * EndServiceHelper. Once the tally's success plus error count equals the job's expected total, it
 * marks the EISServiceContext complete. With no errors the job is flagged finished and its tally
 * removed. With errors it is flagged complete but incomplete, and the tally is kept for a rerun.
 * The item set is returned unchanged, even after an exception is caught and logged.
 */
package com.i2.srm.eis.endservice;

import com.i2.srm.eis.engine.entities.EISItemIDCollection;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.engine.service.EISService;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.EISTimer;

public class EndService implements EISService {

    public EISItemSet process(EISServiceContext sContext, EISItemSet itemset)
    {
           EISTimer eisTimer = null;
           try
           {

                Logger logger = LoggerHelper.getInstance().getLogger(sContext.getEISContext().getJobID());
                eisTimer = new  EISTimer(logger);
                eisTimer.addTimerBookmark("EISItemSet.process");
                logger.debug(" EndService::process() ... Begin ...");
                // The key is the job ID followed directly by the sub-job ID when there is one, the
                // same rule EndServiceHelper uses for an EISContext, so both address the same
                // tally.
                StringBuffer serviceContextKey=null;
                if (sContext.getEISContext().getSubJobID()!= null)
                     serviceContextKey = new StringBuffer(sContext.getEISContext().getJobID()).append(sContext.getEISContext().getSubJobID());
                else
                     serviceContextKey = new StringBuffer(sContext.getEISContext().getJobID());

                EndServiceHelper esHelper = EndServiceHelper.getInstance();
                EISItemIDCollection itemIdscol = new EISItemIDCollection(sContext.getItemIdsCollection());

                logger.trace(new StringBuffer().append("EndService:process(): Items count before set ").append(esHelper.getTotalCount(serviceContextKey.toString())).toString());
                // This adds to the count rather than replacing it. Once autorun is complete, the
                // same call also moves that many items from errors to successes, so a rerun leaves
                // the total unchanged.
                esHelper.setSuccessItemsCount(serviceContextKey.toString(), itemIdscol.getItemIDsInCollection().length);

                logger.trace(new StringBuffer().append("EndService:process(): Items count after set ").append(esHelper.getTotalCount(serviceContextKey.toString())).toString());
                logger.trace(new StringBuffer().append("EndService:process(): Total Items count in context set ").append(sContext.getEISContext().getTotalItemCount()).toString());

              // Example: expected total 10, tally 4 success and 3 errors. A batch of 3 gives 7 and
              // 3, total 10, so the job ends with errors. A later rerun of those 3 gives 10 and 0,
              // and the job finishes.
              if ((esHelper.getTotalCount(serviceContextKey.toString()))== sContext.getEISContext().getTotalItemCount())
               {

                   // The autorun flag is held in the helper's tally, so the first pass that
                   // reaches the total is the autorun and every later one until cleanUp is manual.
                   if(!esHelper.isAutorunComplete(serviceContextKey.toString())){
                       esHelper.setAutorunComplete(serviceContextKey.toString(),true);
                       logger.debug(new StringBuffer().append("END OF AUTO RUN FOR JOBID:").append(serviceContextKey.toString()).toString());
                   }
                   else{
                       logger.debug(new StringBuffer().append("END OF MANUAL RUN FOR JOBID:").append(serviceContextKey.toString()).toString());
                   }

                   logger.debug(new StringBuffer().append("ErrorItems Count in EndServiceHelper:").append(esHelper.getErrorItemsCount(serviceContextKey.toString())).toString());


                   if (esHelper.getErrorItemsCount(serviceContextKey.toString()) == 0){
                        logger.debug("EndService::process() marking for process complete to FINISHED in EISServiceContext");
                        sContext.setProcessComplete(true);
                        sContext.setInCompleteJobState(false);
                        logger.debug(new StringBuffer().append("JOB COMPLETE FOR JOBID:").append(serviceContextKey.toString()).toString());
                        // Removing the tally means a new run under the same key counts again from
                        // zero.
                        esHelper.cleanUp(serviceContextKey.toString());
                     
                    }
                   else{
                        sContext.setProcessComplete(true);
                        sContext.setInCompleteJobState(true);
                        logger.debug(new StringBuffer().append("JOB INCOMPLETE FOR JOBID:").append(serviceContextKey.toString()).toString());

                   }


               }
               else {
                   logger.debug(new StringBuffer().append("Job still in progress for JobID:").append(sContext.getEISContext().getJobID()).toString());
                   logger.debug(new StringBuffer().append("TOTAL Records processed is :").append(esHelper.getTotalCount(serviceContextKey.toString())).toString());
                   // The tally is kept, and later batches keep adding to it until the total is
                   // reached.
                   sContext.setProcessComplete(false);

               }
               logger.debug(" EndService::process() ... End ...");
               eisTimer.removeTimerBookmark("EISItemSet.process");
           }
           catch (Exception ex)
           {
              Logger logger = LoggerHelper.getInstance().getLogger(sContext.getEISContext().getJobID());
              logger.error(new StringBuffer().append("Exception in END Service::").append(ex.getMessage()).toString());
              logger.error(ex);
              // The timer is still null if the logger lookup or timer construction threw.
              if (eisTimer!= null)
                 eisTimer.removeTimerBookmark("EISItemSet.process");

           }
        return itemset;
    }

}
