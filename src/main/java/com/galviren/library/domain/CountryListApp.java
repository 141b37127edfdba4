/*
 * Process-wide store for the country list, kept in a static field that setCountryList replaces and
 * getCountryName searches. The list is stored by reference and stays null until it is set.
 */
package com.galviren.library.domain;

import java.util.List;

public class CountryListApp {

    private static CountryListApp instance = null;
    private static List<Country> countryList;
    private CountryListApp() {
    }

    static {
        try {
            instance = new CountryListApp();
        } catch (Exception e) {
            throw new RuntimeException("Exception occured in creating singleton instance");
        }
    }

    public static CountryListApp getInstance() {
        return instance;
    }

    public static List<Country> getCountryList() {
        return countryList;
    }

    public static void setCountryList(List<Country> countryList) {
        CountryListApp.countryList = countryList;
    }

    /**
     * Maps a translated label back to its Pais__c value by scanning every entry. Entries with a
     * null translation are skipped, and the last match wins because the loop does not stop. The
     * input comes back unchanged when nothing matches. The list must be set first, since its size
     * is read directly.
     */
    public static String getCountryName(String value){
        String value1 = value;
        for (int i = 0; i < getCountryList().size(); i++) {
            if(getCountryList().get(i).getTranslate() != null){
                if(getCountryList().get(i).getTranslate().equals(value)){
                    value1 = getCountryList().get(i).getPais();
                }
            } else {
                continue;
            }
        }
        return value1;
    }

}
