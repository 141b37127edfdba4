/*
 * Names the home-screen layout variants by how many options they present, with two variants for
 * two options; toString returns the same text as each constant's name.
 */
package com.beldero.beldero1.enums;

public enum  HomeTypes {
    FOUR_OPTIONS("FOUR_OPTIONS"),
    THREE_OPTIONS("THREE_OPTIONS"),
    TWO_OPTIONS_A("TWO_OPTIONS_A"),
    TWO_OPTIONS_B("TWO_OPTIONS_B"),
    ONE_OPTION("ONE_OPTION");
    private final String type;

    private HomeTypes(String type) { this.type = type; }

    @Override
    public String toString() { return type; }
}
