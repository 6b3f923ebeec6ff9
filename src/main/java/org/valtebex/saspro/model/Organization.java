package org.valtebex.saspro.model;

import android.graphics.Bitmap;

public class Organization {
    String name;
    String website;
    String websiteUrl;
    Bitmap image;
    String type;

    public void setName(String name) {
        this.name = name;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public void setType(String type) {
        this.type = type;
    }
}
