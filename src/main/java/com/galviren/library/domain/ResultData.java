/*
 * Wraps a server reply as a status, a message and a typed payload. The message is translated
 * through KeyTranslateManager when read.
 */
package com.galviren.library.domain;

import com.beldero.beldero1.R;
import com.galviren.library.utilities.KeyTranslateManager;

public class ResultData<T> {
    public String status = "failed";
    public String message;
    private T t;

    public T getData() {
        return t;
    }

    public void setData(T t) {
        this.t = t;
    }

    public Boolean isOk() {
        // Only the exact string "success" counts as ok. The default "failed" and anything else do
        // not.
        if (this.status.compareTo("success") == 0)
        {
            return true;
        }
        return false;
    }

    /**
     * Declared void, so this is an ordinary method and runs only when called explicitly. Without
     * that call, message stays null.
     */
    public void ResultData() {
        this.status = "failed";
        this.message = AppGlobal.getAppContext().getString(R.string.msgError);
    }

    public String getMessage()
    {
        return KeyTranslateManager.getMessageWithTermino(message);
    }

    public String getMessageWithParameters(String mensaje, String[] p)
    {
        return KeyTranslateManager.getMessageWithParameters(mensaje, p);
    }
}
