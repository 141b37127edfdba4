/*
 * One country entry: an id, a country value and its translated label, with getters for the last
 * two.
 */
package com.galviren.library.domain;

public class Country {
    public String Id;
    public String Pais__c;
    public String Translate;
    public String getPais(){
        return Pais__c;
    }
    public String getTranslate(){return Translate;}
}
