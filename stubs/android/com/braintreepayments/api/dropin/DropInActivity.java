// Stand-in for the Braintree drop-in payment screen (billing is not rebuilt here). It answers
// unpaid: it closes at once with RESULT_CANCELED, no payment. Only code among the tests may set
// paidNonce; then the screen hands back that nonce, as if the buyer had entered a card.
package com.braintreepayments.api.dropin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class DropInActivity extends Activity {

    public static String paidNonce;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (paidNonce == null) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(DropInResult.EXTRA_DROP_IN_RESULT, new DropInResult(paidNonce)));
        }
        finish();
    }
}
