/*
 * Records failed items. The three-argument handleError stamps each item with the name of the last
 * service and then delegates to the two-argument form. That form writes the items' error info to
 * staging, sets the job's error item count and throws if staging reports no update. Each call
 * opens and closes a timer bookmark on the job's logger.
 */
package com.i2.srm.eis.engine.errorhandler;

import com.i2.srm.eis.endservice.EndServiceHelper;
import com.i2.srm.eis.engine.entities.EISItem;
import com.i2.srm.eis.engine.entities.EISItemSet;
import com.i2.srm.eis.engine.entities.EISServiceContext;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.stagingservice.StagingService;
import com.i2.srm.eis.utils.EISTimer;
import com.i2.srm.eis.utils.EISUtils;

/**
 * The ErrorHandler is used for handling errors in the application. For error items
 * it updates their error information in staging and records the error items count.
 */

public class ErrorHandler {
  private StagingService serviceImpl = null;

  public ErrorHandler() {

  }

  public void handleError(EISServiceContext svcContext, EISItemSet errorItemSet) throws EISException {
    StringBuffer jobID = new StringBuffer(svcContext.getEISContext().getJobID());
    Logger logger = LoggerHelper.getInstance().getLogger(jobID.toString());
    EISTimer eisTimer = new EISTimer(logger);
    eisTimer.addTimerBookmark("ErrorHandler.handleError(EISServiceContext,EISItemSet)");
    StagingService staging = EISUtils.getStagingService();
    boolean updated = staging.updateItemSetErrorInfo(svcContext.getEISContext(), errorItemSet);
    // The count is set before the check below, so it is recorded even when the staging update
    // fails.
    EndServiceHelper.getInstance().setErrorItemsCount(svcContext.getEISContext(), errorItemSet.getItemsCount());
    if (!updated)throw new EISException("ErrorHandler:handleError() Error while Staging updation for Error Items ");
    eisTimer.removeTimerBookmark("ErrorHandler.handleError(EISServiceContext,EISItemSet)");
  }

  public void handleError(EISServiceContext svcContext, EISItemSet itemset,String lastService) throws EISException {
       // An empty set skips the loop and still goes through staging with a count of zero.
       for(int i=0;i < itemset.getItemsCount();i++){
        EISItem item = itemset.getItem(i);
        item.setLastService(lastService);
       }
        handleError(svcContext,itemset);
  }



  /**
   * Only adds and removes a timer bookmark; the context is used just to find the job's logger.
   */
  public void handleError(EISServiceContext svcContext) throws EISException {
    StringBuffer jobID = new StringBuffer(svcContext.getEISContext().getJobID());
    Logger logger = LoggerHelper.getInstance().getLogger(jobID.toString());
    EISTimer eisTimer = new EISTimer(logger);
    eisTimer.addTimerBookmark("ErrorHandler.handleError(String)");
    eisTimer.removeTimerBookmark("ErrorHandler.handleError(String)");
  }
}
