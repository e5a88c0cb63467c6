/*
 * Pairs a language name with two codes, isoone and gmsCode. The only constructor sets all three
 * together, and setters can change them later.
 */
package com.drarimex.contact2.models;

public class LangMap {
    private String gmsCode;
    private String isoone;
    private String name;

    public LangMap(String isoone2, String name2, String gmsCode2) {
        this.isoone = isoone2;
        this.name = name2;
        this.gmsCode = gmsCode2;
    }

    public String getGmsCode() {
        return this.gmsCode;
    }

    public String getIsoone() {
        return this.isoone;
    }

    public String getName() {
        return this.name;
    }

    public void setGmsCode(String gmsCode2) {
        this.gmsCode = gmsCode2;
    }

    public void setIsoone(String isoone2) {
        this.isoone = isoone2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    /**
     * Builds the display text as the name followed by gmsCode in brackets, so name English with
     * code EN gives English (EN). A null field prints as null.
     */
    @Override
    public String toString() {
        return this.name + " (" + this.gmsCode + ")";
    }
}
