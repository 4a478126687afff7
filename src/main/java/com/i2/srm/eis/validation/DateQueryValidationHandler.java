/*
 * Turns the last-modified begin and end dates in a job's search criteria into one range condition
 * on the date properties of the context's BDD. validate reads the map from the context and
 * converts each given date to the user timestamp format. It joins the dates into a single
 * expression and sets it on every matching property ID. It then removes both query keys from the
 * map, which it changes in place.
 */
package com.i2.srm.eis.validation;

import com.i2.srm.eis.engine.entities.EISContext;
import com.i2.srm.eis.engine.errorhandler.EISException;
import com.i2.srm.eis.logapi.Logger;
import com.i2.srm.eis.logservice.LoggerHelper;
import com.i2.srm.eis.utils.BDDHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class DateQueryValidationHandler implements QueryValidationHandler
{
    public void validate(EISContext context) throws EISException
    {
        LoggerHelper helper = LoggerHelper.getInstance();

        Logger logger = helper.getLogger(context.getJobID());

        HashMap searchCriteria = context.getSearchCriteria();

        if(searchCriteria == null)
        {
            logger.error("DateQueryValidationHandler: Null SearchCriteria Map is found.");
            // A missing map is only logged, so the BDD name is never checked on this path.
            return;
        }

        String bddName = context.getBDDName();
        if (bddName == null || bddName.trim().equals(""))
            throw new EISException("No BDD Name is found in the Context");

        String beginDate = null, endDate = null;

        if(searchCriteria.containsKey("LAST_MODIFIED_BEGIN_DATE_FOR_QUERY"))
            beginDate = (String)searchCriteria.get("LAST_MODIFIED_BEGIN_DATE_FOR_QUERY");

        if(searchCriteria.containsKey("LAST_MODIFIED_END_DATE_FOR_QUERY"))
            endDate = (String)searchCriteria.get("LAST_MODIFIED_END_DATE_FOR_QUERY");

        logger.debug("LAST_MODIFIED_BEGIN_DATE_FOR_QUERY:" + beginDate);
        logger.debug("LAST_MODIFIED_END_DATE_FOR_QUERY:" + endDate);

        // containsKey may find a key mapped to null, so such entries are cleared here instead of
        // being left in the criteria.
        if (beginDate == null && endDate == null)
        {
            // Remove these date parameters from search criteria since they are not effective
            searchCriteria.remove("LAST_MODIFIED_BEGIN_DATE_FOR_QUERY");
            searchCriteria.remove("LAST_MODIFIED_END_DATE_FOR_QUERY");
        }

        if (beginDate != null || endDate != null)
        {
            StringBuffer sb = new StringBuffer();

            if(beginDate != null)
            {
                beginDate = FormatValidationService.convertToExploreUserFormat(context, beginDate, "TIMESTAMP");
                sb.append(">=");
                sb.append(beginDate);
            }

            if(endDate != null)
            {
                endDate = FormatValidationService.convertToExploreUserFormat(context, endDate, "TIMESTAMP");
                // The separator depends on which dates exist: begin only gives ">=B", end only
                // gives "<=E", and both give ">=B & <=E".
                sb.append((beginDate == null ? "<=" : " & <="));
                sb.append(endDate);
            }

            logger.debug("Formatted LAST_MODIFIED_BEGIN_DATE_FOR_QUERY:" + beginDate);
            logger.debug("Formatted LAST_MODIFIED_END_DATE_FOR_QUERY:" + endDate);

            ArrayList propertyIdList = BDDHelper.getPropertyIDList(bddName);

            for (int i = 0; i < propertyIdList.size(); i++)
            {
                String propertyId = (String) propertyIdList.get(i);

                // This is a substring match, so every property ID containing the text gets the
                // same expression and any value it had is overwritten.
                if( propertyId.indexOf("LAST_MODIFIED_DATE") != -1)
                {
                    // Set search criteria

                    searchCriteria.put(propertyId, sb.toString());
                    logger.debug("Search parameter is set for Date property "+ propertyId);
                }
            }

            // Dropped after use so that only the per-property conditions stay in the criteria.
            searchCriteria.remove("LAST_MODIFIED_BEGIN_DATE_FOR_QUERY");
            searchCriteria.remove("LAST_MODIFIED_END_DATE_FOR_QUERY");
        }
    }
}
