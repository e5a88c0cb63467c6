/*
 * Holds a language's codes, names and flag as final strings with getters only, so an instance
 * cannot change after construction.
 */
package com.drarimex.contact2.models;

public class Language {
    private final String Flag;
    private final String GMS_Code;
    private final String Name_International;
    private final String Name_Native;
    private final String isoone;

    public Language(String GMS_Code2, String Name_International2, String Name_Native2, String Flag2, String isoone2) {
        this.GMS_Code = GMS_Code2;
        this.Name_International = Name_International2;
        this.Name_Native = Name_Native2;
        this.Flag = Flag2;
        this.isoone = isoone2;
    }

    /**
     * The short form keeps only the two codes and sets both names and the flag to empty strings
     * rather than null, so callers can use them without a null check.
     */
    public Language(String GMS_Code2, String isoone2) {
        this.GMS_Code = GMS_Code2;
        this.Name_International = "";
        this.Name_Native = "";
        this.Flag = "";
        this.isoone = isoone2;
    }

    public String getFlag() {
        return this.Flag;
    }

    public String getGMS_Code() {
        return this.GMS_Code;
    }

    public String getIsoone() {
        return this.isoone;
    }

    public String getName_International() {
        return this.Name_International;
    }

    public String getName_Native() {
        return this.Name_Native;
    }
}
