/*
 * Opens the intro slider with no specialty set, checks the texts of its three pages, then follows
 * the login and sign-up buttons on the last page. The slider is opened a second time because
 * following login finishes the first one.
 */
package com.beldero.beldero1.ui;

import static com.beldero.beldero1.AppTestSupport.awaitStarted;
import static com.beldero.beldero1.AppTestSupport.click;
import static com.beldero.beldero1.AppTestSupport.find;
import static com.beldero.beldero1.AppTestSupport.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.beldero.beldero1.R;
import com.galviren.library.domain.EspecialidadApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The intro slider's pages and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class SliderActivityTest {

    private static SliderActivity slider() {
        EspecialidadApp.getInstance().setEspecialidad(null); // a first run has no specialty yet
        return open(SliderActivity.class, new Intent(RuntimeEnvironment.getApplication(), SliderActivity.class));
    }

    @Test
    public void theSliderShowsItsPagesAndOpensLoginOrSignUp() {
        SliderActivity slider = slider();
        ViewPager pager = slider.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // Moving to the last page and idling lets the pager build it before the texts and buttons
        // are searched under the pager.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(pager, slider.getString(R.string.intro1)));
        assertNotNull(find(pager, slider.getString(R.string.intro2)));
        assertNotNull(find(pager, "Tu primera consulta es gratis."));
        click(pager, slider.getString(R.string.login));
        // getFlags is compared for equality, so login must start with FLAG_ACTIVITY_CLEAR_TOP and
        // no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, awaitStarted(LoginPacienteActivity.class).getFlags());
        assertTrue(slider.isFinishing());
        slider = slider();
        pager = slider.findViewById(R.id.viewPager);
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The sign-up button is found by its literal label, not by a string resource.
        click(pager, "Regístrate");
        awaitStarted(RegistroActivity.class);
    }
}
