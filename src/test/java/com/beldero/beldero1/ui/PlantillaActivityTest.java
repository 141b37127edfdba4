package com.beldero.beldero1.ui;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.beldero.beldero1.ui.fragments.LoginPacienteFragment;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The older fragment host is declared and starts; nothing in the app starts it. */
@RunWith(RobolectricTestRunner.class)
public class PlantillaActivityTest {

    @Test
    public void itStartsWithTheLoginFragment() {
        LoginInfo info = new LoginInfo();
        info.idPaciente = "001";
        LoginInfoApp.getInstance().setLoginInfo(info);
        PlantillaActivity plantilla = Robolectric.buildActivity(PlantillaActivity.class,
                new Intent().putExtra("ir_a_loguin", true)).setup().get();
        assertTrue(plantilla.getFragmentManager().findFragmentByTag(LoginPacienteFragment.class.getName()) instanceof LoginPacienteFragment);
    }
}
