/*
 * Creates an hourly-forecast action that holds only the given date, with no other fields set here.
 */
package org.valtebex.saspro.get;

import java.util.Date;

import org.valtebex.saspro.model.ActionHourlyForecast;

public class GetActionHourlyForecast
{
    public ActionHourlyForecast getAction(Date date)
    {
        ActionHourlyForecast action = new ActionHourlyForecast();
        action.setDate(date);
        
        return action;
    }
}
