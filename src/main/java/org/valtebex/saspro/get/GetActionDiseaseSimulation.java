/*
 * Builds a disease-simulation action for a given date, storing both the Date and its text form in
 * the app-wide date format held by the shared AppDelegate.
 */
package org.valtebex.saspro.get;

import android.content.Context;

import java.util.Date;

import org.valtebex.saspro.model.ActionDiseaseSimulation;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.DateMethods;

public class GetActionDiseaseSimulation
{
    AppDelegate   appDelegate   = AppDelegate.getInstance();
    Context       mContext;
    DateMethods   dateMethods;
    
    public GetActionDiseaseSimulation()
    {
    }
    
    public GetActionDiseaseSimulation(Context context)
    {
        this.mContext = context;
        this.dateMethods = new DateMethods(this.mContext);
    }
    
    /**
     * Reads the date back from the new action and formats it with dateMethods, which only the
     * Context constructor sets up.
     */
    public ActionDiseaseSimulation getAction(Date date)
    {
        ActionDiseaseSimulation action = new ActionDiseaseSimulation();
        action.setDate(date);
        action.setDateString(dateMethods.dateToString(action.getDate(), appDelegate.getDateFormat()));
        
        return action;
    }
}
