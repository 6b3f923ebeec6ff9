/*
 * Holds an organization's display data: a name, website text and a separate website URL, a type
 * string and a Bitmap image.
 */
package org.valtebex.saspro.model;

import android.graphics.Bitmap;

public class Organization {
    String name;
    String website;
    String websiteUrl;
    /**
     * The Bitmap object itself is stored and returned, so every holder of this Organization shares
     * the same image in memory.
     */
    Bitmap image;
    String type;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
