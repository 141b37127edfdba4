/*
 * Groups the interfaces of the change-password screen. The activity implements View, the presenter
 * implements Presenter and InteractorOutput, the interactor runs the request and reports through
 * InteractorOutput, and the router navigates. The presenter's onDestroy calls the unRegister
 * methods so the interactor and router release their output and activity.
 */
package com.beldero.beldero1.ui.change_password;

import android.text.Editable;

public class ChangePasswordContracts {
    interface View {
        void showProgress();
        void dismissProgress();
        void showError(int codeError);
        void onDestroy();
        void showErrorDialog(String message);
    }

    interface Presenter {
        void onChangePasswordButtonPressed(Editable newPassword, Editable confirmPassword, String password,
                                           boolean pass6D, String keyMirror, String dominio, String local, String recordtype);
        void onDestroy();
    }

    interface Interactor{
        void changePassword(String password, String newPassword, String keyMirror, String dominio, String local, String recordtype);
        void unRegister();
    }

    interface InteractorOutput {
        void changePasswordResultSuccess();
        void changePasswordResultFail(String message);
    }

    interface Router {
        void goToTermsAndConditions();
        void goToHome();
        void unRegister();
    }
}
