/*
 * Response model filled by Gson, where status maps to a JSON key of the same name.
 */
package com.drarimex.contact2.models;

import com.google.gson.annotations.SerializedName;

/**
 * @description: model class for the phone/e-mail validation response
 */

public class ValidatePhoneEmail {

    private String status;
    /**
     * The JSON key is SSOCode, while the Java field keeps its own name.
     */
    @SerializedName("SSOCode")
    private String ssoCode;

    public String getSsoCode() {
        return ssoCode;
    }

    public String getStatus() {
        return status;
    }

    public void setSsoCode(String ssoCode) {
        this.ssoCode = ssoCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
