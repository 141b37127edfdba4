/*
 * Runs the password change on a CambioClaveAsyncTask and forwards its result to the presenter. The
 * task gets this object as its callback, and success and fail reach the output only while it is
 * registered, so results that arrive after unRegister are dropped.
 */
package com.beldero.beldero1.ui.change_password;

import com.beldero.beldero1.ui.asynctask.CambioClaveAsyncTask;

public class ChangePasswordInteractor implements ChangePasswordContracts.Interactor, ChangePasswordCallback {

    private ChangePasswordContracts.InteractorOutput output;

    public ChangePasswordInteractor(ChangePasswordContracts.InteractorOutput mOutput){
        output = mOutput;
    }

    @Override
    public void changePassword(String password, String newPassword, String keyMirror, String dominio, String local, String recordtype) {
        new CambioClaveAsyncTask(this).execute(password, newPassword, keyMirror, dominio, local, recordtype);
    }

    @Override
    public void unRegister() {
        output = null;
    }

    @Override
    public void success() {
        if(output != null) {
            output.changePasswordResultSuccess();
        }
    }

    @Override
    public void fail(String message) {
        // A null message becomes empty, so the output always receives a string.
        if (message == null)
            message = "";
        if (output != null) {
            output.changePasswordResultFail(message);
        }
    }


}
