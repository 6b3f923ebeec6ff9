/*
 * Builds the fixed list of eight organizations and stores it in the shared AppDelegate. Each entry
 * takes its name, display website and link URL from string resources and carries a one-letter
 * type. Its logo is a mipmap resource decoded into a bitmap. The work runs synchronously on the
 * caller's thread with no network access.
 */
package org.valtebex.saspro.get;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import org.valtebex.saspro.R;
import org.valtebex.saspro.model.Organization;
import org.valtebex.saspro.util.AppDelegate;

public class GetOrganizations {

    AppDelegate appDelegate = AppDelegate.getInstance();
    Context mContext;


    public GetOrganizations(){

    }
    //--------------------------------------------------------------------------------------------
    public void get(Context context) {
        mContext = context;
        // The list is replaced first, so repeated calls rebuild the same eight entries rather than
        // adding duplicates.
        appDelegate.setOrganizations(new ArrayList<Organization>());

        // Every value is loaded through the context, so get needs a non-null context that can
        // reach the app's resources.
        Organization fsga = new Organization();
        fsga.setName(mContext.getString(R.string.FSGA));
        fsga.setWebsite(mContext.getString(R.string.FSGA_website));
        fsga.setWebsiteUrl(mContext.getString(R.string.FSGA_website_url));
        // decodeResource decodes the image on each call, so all eight logos are decoded again on
        // every call to get, on the calling thread.
        fsga.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fsga_logo));
        // The first three entries are type R, the next three type W and the last two type D.
        fsga.setType("R");

        Organization ufifas = new Organization();
        ufifas.setName(mContext.getString(R.string.UFIFAS));
        ufifas.setWebsite(mContext.getString(R.string.IFAS_website));
        ufifas.setWebsiteUrl(mContext.getString(R.string.IFAS_website_url));
        ufifas.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.uf_logo));
        ufifas.setType("R");

        Organization valteBexResearch = new Organization();
        valteBexResearch.setName(mContext.getString(R.string.ValteBex));
        valteBexResearch.setWebsite(mContext.getString(R.string.Valtebex_website));
        valteBexResearch.setWebsiteUrl(mContext.getString(R.string.ValteBex_website_url));
        valteBexResearch.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.valtebex_logo));
        valteBexResearch.setType("R");

        Organization fawn = new Organization();
        fawn.setName(mContext.getString(R.string.FAWN));
        fawn.setWebsite(mContext.getString(R.string.FAWN_website));
        fawn.setWebsiteUrl(mContext.getString(R.string.FAWN_website_url));
        fawn.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.fawn_logo));
        fawn.setType("W");

        Organization nws = new Organization();
        nws.setName(mContext.getString(R.string.NWS));
        nws.setWebsite(mContext.getString(R.string.NWS_website));
        nws.setWebsiteUrl(mContext.getString(R.string.NWS_website_url));
        nws.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.nws_logo));
        nws.setType("W");

        Organization darksky = new Organization();
        darksky.setName(mContext.getString(R.string.darksky));
        darksky.setWebsite(mContext.getString(R.string.darksky_website));
        darksky.setWebsiteUrl(mContext.getString(R.string.darksky_website_url));
        darksky.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.darksky_logo));
        darksky.setType("W");

        // This has the same name, website and logo as valteBexResearch but type "D", so
        // ValteBex is listed under two types.
        Organization valteBexData = new Organization();
        valteBexData.setName(mContext.getString(R.string.ValteBex));
        valteBexData.setWebsite(mContext.getString(R.string.Valtebex_website));
        valteBexData.setWebsiteUrl(mContext.getString(R.string.ValteBex_website_url));
        valteBexData.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.valtebex_logo));
        valteBexData.setType("D");

        Organization austn = new Organization();
        austn.setName(mContext.getString(R.string.Austn));
        austn.setWebsite(mContext.getString(R.string.Austn_website));
        austn.setWebsiteUrl(mContext.getString(R.string.Austn_website_url));
        austn.setImage(BitmapFactory.decodeResource(mContext.getResources(), R.mipmap.ic_austn_logo));
        austn.setType("D");

        // The order of these adds sets the list order and keeps entries of the same type together:
        // R, R, R, W, W, W, D, D.
        appDelegate.getOrganizations().add(fsga);
        appDelegate.getOrganizations().add(ufifas);
        appDelegate.getOrganizations().add(valteBexResearch);
        appDelegate.getOrganizations().add(fawn);
        appDelegate.getOrganizations().add(nws);
        appDelegate.getOrganizations().add(darksky);
        appDelegate.getOrganizations().add(valteBexData);
        appDelegate.getOrganizations().add(austn);
    }
}
