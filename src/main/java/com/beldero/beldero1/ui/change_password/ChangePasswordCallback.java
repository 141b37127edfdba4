/*
 * Result callback for the password change task: success, or failure with a message.
 */
package com.beldero.beldero1.ui.change_password;

public interface ChangePasswordCallback {
    void success();
    void fail(String message);


}
