/*
 * Holds two Texts sets, one under EN and one for the requested language; either may be null until
 * set, and no fallback between them happens here.
 */
package com.drarimex.contact2.models;

public class CallbackTranslations {

    private Texts EN;
    private Texts requestedLang;

    public Texts getEN() {
        return EN;
    }

    public Texts getRequestedLang() {
        return requestedLang;
    }

    public void setEN(Texts EN) {
        this.EN = EN;
    }

    public void setRequestedLang(Texts requestedLang) {
        this.requestedLang = requestedLang;
    }
}
