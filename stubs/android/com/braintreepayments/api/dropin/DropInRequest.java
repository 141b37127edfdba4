// Stand-in for the Braintree drop-in's DropInRequest (billing is not rebuilt here): the intent
// that opens the stand-in payment screen, DropInActivity.
package com.braintreepayments.api.dropin;

import android.content.Context;
import android.content.Intent;

public class DropInRequest {

    private String clientToken;

    public DropInRequest clientToken(String clientToken) {
        this.clientToken = clientToken;
        return this;
    }

    public Intent getIntent(Context context) {
        return new Intent(context, DropInActivity.class).putExtra("com.braintreepayments.api.dropin.EXTRA_CLIENT_TOKEN", clientToken);
    }
}
