/*
 * Provides the fixed set of day action categories: spray fungicide, answer questionnaire, no spray
 * needed, low infection risk, no disease simulation and harvested. Each category pairs a localized
 * description from the string resources with a short code and a display color from the shared
 * AppDelegate. get builds the whole list, while getAction rebuilds one category from its code.
 * Both read strings through the Context given to the constructor.
 */
package org.valtebex.saspro.get;

import android.content.Context;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.ActionGroup;
import org.valtebex.saspro.util.AppDelegate;
import org.valtebex.saspro.util.ConversionMethods;

public class GetActionGroups
{
    Context             mContext;
    AppDelegate         appDelegate         = AppDelegate.getInstance();
    ConversionMethods   conversionMethods;
    
    public GetActionGroups(Context context)
    {
        this.conversionMethods = new ConversionMethods(this.mContext);
        this.appDelegate = this.appDelegate;
        mContext = context;
    }
    
    /**
     * Builds fresh ActionGroup objects on every call, so callers may change one list without
     * affecting later ones; the order is always S, Q, N, L, NA, HA.
     */
    public ArrayList <ActionGroup> get()
    {
        ActionGroup spray = new ActionGroup();
        spray.setDescr(this.mContext.getString(R.string.spray_fungicide));
        spray.setAbbvr("S");
        spray.setColor(appDelegate.getDefaultRedColor());
        
        ActionGroup questionnaire = new ActionGroup();
        questionnaire.setDescr(this.mContext.getString(R.string.answer_questionnaire));
        questionnaire.setAbbvr("Q");
        questionnaire.setColor(appDelegate.getDefaultOrangeColor());
        
        ActionGroup noSpray = new ActionGroup();
        noSpray.setDescr(this.mContext.getString(R.string.no_spray_needed));
        noSpray.setAbbvr("N");
        noSpray.setColor(appDelegate.getDefaultGreenColor());
        
        // N and L share the green color, so the two differ only in code and description.
        ActionGroup low = new ActionGroup();
        low.setDescr(this.mContext.getString(R.string.low_infection_risk));
        low.setAbbvr("L");
        low.setColor(appDelegate.getDefaultGreenColor());
        
        // NA and HA both use light gray.
        ActionGroup na = new ActionGroup();
        na.setDescr(this.mContext.getString(R.string.no_disease_simulation));
        na.setAbbvr("NA");
        na.setColor(appDelegate.getDefaultLightGrayColor());
        
        ActionGroup ha = new ActionGroup();
        ha.setDescr(this.mContext.getString(R.string.harvested));
        ha.setAbbvr("HA");
        ha.setColor(appDelegate.getDefaultLightGrayColor());
        
        ArrayList <ActionGroup>   actionGroups = new ArrayList <ActionGroup>();
        actionGroups.add(spray);
        actionGroups.add(questionnaire);
        actionGroups.add(noSpray);
        actionGroups.add(low);
        actionGroups.add(na);
        actionGroups.add(ha);
        
        return actionGroups;
    }
    
    /**
     * Maps a code back to its category with the same description, code and color that get
     * produces. Codes are matched exactly and case-sensitively. Any code not listed, including
     * "NA" itself, falls to the default and yields the NA category. For example, getAction("ha")
     * returns NA because "ha" does not equal "HA". A null code throws NullPointerException from
     * the string switch.
     */
    public ActionGroup getAction(String abbvr)
    {
        switch (abbvr) {
            case "S":
                ActionGroup spray = new ActionGroup();
                spray.setDescr(this.mContext.getString(R.string.spray_fungicide));
                spray.setAbbvr("S");
                spray.setColor(appDelegate.getDefaultRedColor());
                
                return spray;

            case "Q":
                ActionGroup questionnaire = new ActionGroup();
                questionnaire.setDescr(this.mContext.getString(R.string.answer_questionnaire));
                questionnaire.setAbbvr("Q");
                questionnaire.setColor(appDelegate.getDefaultOrangeColor());
                return questionnaire;

            case "N":
                ActionGroup noSpray = new ActionGroup();
                noSpray.setDescr(this.mContext.getString(R.string.no_spray_needed));
                noSpray.setAbbvr("N");
                noSpray.setColor(appDelegate.getDefaultGreenColor());
                return noSpray;

            case "L":
                ActionGroup low = new ActionGroup();
                low.setDescr(this.mContext.getString(R.string.low_infection_risk));
                low.setAbbvr("L");
                low.setColor(appDelegate.getDefaultGreenColor());
                return low;

            case "HA":
                ActionGroup ha = new ActionGroup();
                ha.setDescr(this.mContext.getString(R.string.harvested));
                ha.setAbbvr("HA");
                ha.setColor(appDelegate.getDefaultLightGrayColor());
                return ha;

            default:
                ActionGroup na = new ActionGroup();
                na.setDescr(this.mContext.getString(R.string.no_disease_simulation));
                na.setAbbvr("NA");
                na.setColor(appDelegate.getDefaultLightGrayColor());
                
                return na;
        }
    }
}
