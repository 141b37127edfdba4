/*
 * Holds a single serializable string, ValorCookie2FA, as a phone code result.
 */
package com.galviren.library.domain.twoFactor;

import java.io.Serializable;

public class ValidarPhoneCodeResult implements Serializable {


    public String ValorCookie2FA;

}
