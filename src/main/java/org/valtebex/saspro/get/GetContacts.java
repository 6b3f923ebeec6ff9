/*
 * Fills the AppDelegate's contact list with two fixed contacts whose name, position, organization,
 * department and email all come from string resources. get replaces any earlier list before
 * adding, so repeated calls leave exactly two entries and never pile up duplicates. The ids are 1
 * and 2. Both contacts use the same organization resource but different departments.
 */
package org.valtebex.saspro.get;

import android.content.Context;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Contact;
import org.valtebex.saspro.util.AppDelegate;

public class GetContacts
{
    Context mContext;
    AppDelegate appDelegate = AppDelegate.getInstance();

    public void get(Context context)
    {
        this.mContext = context;
        
        appDelegate.setContacts(new ArrayList<Contact>());
        
        Contact firstContact = new Contact();
        firstContact.setContactId(1);
        firstContact.setName(this.mContext.getString(R.string.Clyde_Fraisse));
        firstContact.setPosition(this.mContext.getString(R.string.Fraisse_Position));
        firstContact.setOrganization(this.mContext.getString(R.string.UFL));
        firstContact.setDepartment(this.mContext.getString(R.string.ABE));
        firstContact.setEmail(this.mContext.getString(R.string.Fraisse_Email));
        
        Contact secondContact = new Contact();
        secondContact.setContactId(2);
        secondContact.setName(this.mContext.getString(R.string.Natalia_Peres));
        secondContact.setPosition(this.mContext.getString(R.string.Peres_Position));
        secondContact.setOrganization(this.mContext.getString(R.string.UFL));
        secondContact.setDepartment(this.mContext.getString(R.string.GCREC));
        secondContact.setEmail(this.mContext.getString(R.string.Peres_Email));
        
        // The list is fetched back from AppDelegate each time, so these additions land in the
        // fresh list set at the start of get.
        appDelegate.getContacts().add(firstContact);
        appDelegate.getContacts().add(secondContact);
    }
}
