/*
 * Holds a translation reply, defaulting to failure with empty message and data.
 */
package com.galviren.library.domain;

public class TranslateKey {

    public Boolean Success = false;
    public String Message = "";
    public String Data = "";

}
