/*
 * Returns a new spray-restriction action that carries just the supplied date and leaves all other
 * fields unset.
 */
package org.valtebex.saspro.get;

import java.util.Date;

import org.valtebex.saspro.model.ActionSprayRestriction;

public class GetActionSprayRestriction
{
    public ActionSprayRestriction getAction(Date date)
    {
        ActionSprayRestriction action = new ActionSprayRestriction();
        action.setDate(date);
        
        return action;
    }
}
