/*
 * Navigates away from the change-password screen after a successful change, to home or to the
 * terms screen, and finishes the current activity in both cases. It holds the activity passed in
 * until unRegister sets it to null.
 */
package com.beldero.beldero1.ui.change_password;

import android.app.Activity;
import android.content.Intent;

import com.beldero.beldero1.ui.HomeActivity;
import com.beldero.beldero1.ui.LoginPacienteActivity;
import com.beldero.beldero1.ui.TerminosActivity;

public class ChangePasswordRouter implements ChangePasswordContracts.Router {

    private Activity activity;

    public ChangePasswordRouter(Activity currentActivity){
        activity = currentActivity;
    }

    @Override
    public void unRegister() {
        activity = null;
    }

    @Override
    public void goToHome() {
        Intent mHomeActivity = new Intent(activity, HomeActivity.class);
        activity.startActivity(mHomeActivity);
        activity.finish();
    }

    @Override
    public void goToTermsAndConditions() {
        Intent termsIntent = new Intent(activity, TerminosActivity.class);
        // These extras tell the terms screen to show its buttons and that the flow comes from
        // sign-up, with the login screen's id as the caller.
        termsIntent.putExtra("ocultarBotones", false);
        termsIntent.putExtra("isFromSignUp", true);
        termsIntent.putExtra("calling_activity_id", LoginPacienteActivity.ACTIVITY_ID);
        activity.startActivity(termsIntent);
        activity.finish();
    }
}
