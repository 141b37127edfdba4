/*
 * Validates the two password fields, starts the change through the interactor, and turns the
 * result into view updates or navigation. validarCampos returns 0 on success or one of the error
 * codes that the activity maps to field messages. Only 0 shows progress and calls the interactor.
 * On success, the terms-acceptance flag picks the terms screen or home; on failure, the message
 * goes to a dialog.
 */
package com.beldero.beldero1.ui.change_password;

import android.app.Activity;
import android.text.Editable;

import androidx.annotation.NonNull;

import com.galviren.library.domain.LoginInfoApp;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangePasswordPresenter implements ChangePasswordContracts.Presenter, ChangePasswordContracts.InteractorOutput {

    private ChangePasswordContracts.Interactor interactor;
    private ChangePasswordContracts.Router router;
    private ChangePasswordContracts.View mView;
    /**
     * Allowed characters are letters including ñ and Ñ, digits, the right single quote,
     * @&%#$+!_*(). and whitespace. matches() requires every character to be in this set, and an
     * empty string passes.
     */
    private final String PASSWORD_PATTERN = "[\u00f1a-z\u00d1A-Z0-9\u2019@&%#$+!_*().\\s]*";

    ChangePasswordPresenter(ChangePasswordContracts.View passDialogView) {
        interactor = new ChangePasswordInteractor(this);
        router = new ChangePasswordRouter((Activity) passDialogView);
        mView = passDialogView;
    }

    @Override
    public void onDestroy() {
        interactor.unRegister();
        interactor = null;
        router.unRegister();
        router = null;
    }

    /**
     * Checks run in order: both fields empty gives 4, a mismatch gives 1, a disallowed character
     * gives 6, then length must be exactly 6 when pass6d (else 5), otherwise 6 to 64 (else 2 or
     * 3). Example: "abc12" in both fields without pass6d passes the first three checks and returns
     * 2.
     */
    int validarCampos(@NonNull Editable newPass, @NonNull Editable confirmPass, boolean pass6d) {
        int resultado = 0;
        int sizeNewPass = newPass.length();
        int sizeConfirmPass = confirmPass.length();
        if (sizeNewPass == 0 && sizeConfirmPass == 0) // Password vacío ?
            return 4;
        if (newPass.toString().contentEquals(confirmPass.toString())) { // Passwords distintos ?
            if (sizeNewPass > 0) {
                if (sizeConfirmPass == 0)
                    return 1;
            }
        } else
            return 1;
        if (!passwordValidator(newPass.toString()))
            return 6; // La clave contiene caracteres no permitidos
        if (pass6d) {
            if (newPass.length() < 6 || newPass.length() > 6)
                return 5; // Password muy corto o muy largo
        } else {
            if (newPass.length() > 64)
                return 3; // Password muy largo
            if (newPass.length() > 0 && newPass.length() < 6) {
                return 2; // Password muy corto
            }
        }
        return resultado;
    }

    boolean passwordValidator(String clave) {
        Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
        Matcher matcher = pattern.matcher(clave);
        return matcher.matches();
    }


    @Override
    public void onChangePasswordButtonPressed(Editable newPass, Editable confirmPass, String keyOld, boolean pass6d,
                                              String keyMirror, String dominio, String local, String recordtype) {
        int codeError;
        codeError = validarCampos(newPass, confirmPass, pass6d); // Devuelve 0 si OK
        if (codeError == 0) {
            mView.showProgress();
            interactor.changePassword(keyOld, confirmPass.toString(), keyMirror, dominio, local, recordtype);
        } else {
            mView.showError(codeError);
        }
    }

    @Override
    public void changePasswordResultSuccess() {
        mView.dismissProgress();
        if (!LoginInfoApp.getInstance().getLoginInfo().aceptoTerminos)
            router.goToTermsAndConditions();
        else
            router.goToHome();
    }

    @Override
    public void changePasswordResultFail(String message) {
        mView.dismissProgress();
        mView.showErrorDialog(message);
    }

}
