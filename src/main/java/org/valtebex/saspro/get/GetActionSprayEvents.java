/*
 * Wraps a date in a new spray-event action; the date is the only field set.
 */
package org.valtebex.saspro.get;

import java.util.Date;

import org.valtebex.saspro.model.ActionSprayEvent;

public class GetActionSprayEvents
{
    public ActionSprayEvent getAction(Date date)
    {
        ActionSprayEvent action = new ActionSprayEvent();
        action.setDate(date);
        
        return action;
    }
}
