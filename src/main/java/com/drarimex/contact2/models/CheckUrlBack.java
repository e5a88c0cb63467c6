/*
 * Holds a single urlBackend string, returned exactly as set and null by default.
 */
package com.drarimex.contact2.models;

public class CheckUrlBack {

    private String urlBackend;

    public String getUrlBackend(){
        return urlBackend;
    }

    public void setUrlBackend(String urlBackend){
        this.urlBackend = urlBackend;
    }

}
