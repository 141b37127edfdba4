package com.galviren.library.domain;

import com.beldero.beldero1.R;

/**
 * status starts as "failed", so a new instance reports not ok until a response sets "success".
 */
public class CambioLoginInfo {
	
	/** data */
    public LoginInfo data;
    /** status */
    public String status="failed";
    /** message */
    public String message;

    /**
     * @return true si ha sido satisfactorio
     */
    public Boolean isOk() {
            // status must be non-null here, since compareTo on null throws. The match is exact and
            // case-sensitive.
            if (status.compareTo("success") == 0) {
                    return true;
            } else {
                    return false;
            }
    }

    
    /**
     *  Asigna un error generico
     */
    public void ResultData () {
		/*
         * Asignar el status
         */
		status="failed";
		/*
		 * Asignar un mensaje generico
		 */
		message=AppGlobal.getAppContext().getString(R.string.msgError);
}

}
