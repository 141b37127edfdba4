package com.galviren.utilities;

import android.content.Context;

import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;

/**
 * Wording of the promotional code for the logged-in service: the "MediclicOFFCruzBlanca" service
 * calls it "folio". Server messages get the same replacement here (the screens) and in
 * VCHISuite.CitaSuite (the validation results).
 */
public class MediclicCruzBlancaValidator {

    /**
     * The screens call this while they are being built, so the context is not used.
     */
    public static MediclicCruzBlancaValidator getInstance(Context context) {
        return new MediclicCruzBlancaValidator();
    }

    public boolean isMediclicCruzBlanca() {
        LoginInfo infoProveedor = LoginInfoApp.getInstance().getLoginInfo();
        return infoProveedor != null && "MediclicOFFCruzBlanca".equals(infoProveedor.servicio);
    }

    /**
     * The message with "código promocional" replaced by "folio" for that service; null stays null.
     */
    public String getProperMessageText(String message) {
        return message != null && isMediclicCruzBlanca() ? message.replace("código promocional", "folio") : message;
    }

    public String getProperPromCodeTitle() {
        return isMediclicCruzBlanca() ? "Folio" : "Código promocional";
    }

    public String getProperButtonText() {
        return getProperPromCodeTitle();
    }
}
