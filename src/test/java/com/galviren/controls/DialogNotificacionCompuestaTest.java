/*
 * Robolectric test: with a button label and URL set, the dialog is shown from a bare activity and
 * its call-to-action view is clicked. The test expects an activity started with that URL as its
 * data, and the dialog's fragment removed.
 */
package com.galviren.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.beldero.beldero1.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The composite notification dialog, which can't be cancelled: its call to action. */
@RunWith(RobolectricTestRunner.class)
public class DialogNotificacionCompuestaTest {

    @Test
    public void theCallToActionOpensItsUrlAndClosesTheDialog() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogNotificacionCompuesta dialog = new DialogNotificacionCompuesta().newInstance(host);
        DialogNotificacionCompuesta.setBotonIr("Ver");
        DialogNotificacionCompuesta.setUrlCalltoAction("https://beldero.test/promo");
        dialog.show(host.getFragmentManager(), "compuesta");
        // Idling the main looper runs the pending show transaction, so getDialog() is no longer
        // null.
        shadowOf(Looper.getMainLooper()).idle();
        dialog.getDialog().findViewById(R.id.calltoAction).performClick();
        // Runs the dismissal before the fragment lookup below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://beldero.test/promo", shadowOf(host).getNextStartedActivity().getDataString());
        assertNull(host.getFragmentManager().findFragmentByTag("compuesta"));
    }
}
