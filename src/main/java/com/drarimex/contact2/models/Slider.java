package com.drarimex.contact2.models;

/**
 * @description: model class for a slider entry
 */

public class Slider {

    /**
     * The only field of the entry. It is null until set.
     */
    private String mobileImgUrl;

    public String getMobileImgUrl() {
        return mobileImgUrl;
    }

    public void setMobileImgUrl(String mobileImgUrl) {
        this.mobileImgUrl = mobileImgUrl;
    }
}
