/*
 * Robolectric tests of library rules that read the app's settings and stored data: service URLs
 * built from configuration and the stored server address, key translation with its fallbacks, the
 * specialty term flag, the session token store and a stored notification time.
 */
package com.galviren.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.SalesForceConfigurationApp;
import com.galviren.library.resource.Configurations;
import com.galviren.library.session.SalesForceData;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.KeyTranslateManager;

import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The library layer's rules, through its own classes, on the app's raw settings and store. */
@RunWith(RobolectricTestRunner.class)
public class LibraryRulesTest {

    @Before
    public void clearSpecialty() {
        // The specialty lives in a shared singleton, so each test starts with none set; the term
        // test relies on this.
        EspecialidadApp.getInstance().setEspecialidad(null);
    }

    @Test
    public void serviceUrlsComeFromTheRawSettingsAndTheStoredInstance() {
        assertEquals("https://localhost:8443/services/oauth2/token", Configurations.Address.getOAuth());
        assertEquals("Paciente", Configurations.Connection.getRecordType());
        assertEquals("apivchi", Configurations.Connection.getAPIVCHIUser());

        // Login and CancelarCita are the stored server address plus a path, so the address is set
        // before they are read.
        SalesForceConfigurationApp.setServerAddress("https://localhost:8443");
        assertEquals("https://localhost:8443/services/apexrest/Login", Configurations.Address.getLogin());
        assertEquals("https://localhost:8443/services/apexrest/Paciente/CancelarCita", Configurations.Address.getCancelarCitaP());
        // a full URL, with no instance address in front
        assertEquals("https://localhost:8443/log/EventNotificationPush", Configurations.Address.getEventNotificationPush());
    }

    @Test
    public void keysTranslateToTheirStringOrStayAsTheyAre() {
        assertEquals("No hay conexión a internet.", KeyTranslateManager.getMessageWithTermino("msgNoInternet"));
        // A key with no translation comes back unchanged, and null gives null.
        assertEquals("LoginExitoso_Clave_Desconocida", KeyTranslateManager.getMessageWithTermino("LoginExitoso_Clave_Desconocida"));
        assertNull(KeyTranslateManager.getMessageWithTermino(null));
        // With no translation the key text itself is used as the format: "Sin_Llave %1$s" with
        // {"3"} gives "Sin_Llave 3".
        assertEquals("Sin_Llave 3", KeyTranslateManager.getMessageWithParameters("Sin_Llave %1$s", new String[]{"3"}));
    }

    @Test
    public void aSpecialtyHasATermOnlyWhenItsKeyIsSet() {
        assertEquals(false, KeyTranslateManager.isEspecialidadTermino());
        Especialidad especialidad = new Especialidad();
        // An empty key counts as no term, the same as having no specialty at all.
        especialidad.KeyTerminoEspecialidad = "";
        EspecialidadApp.getInstance().setEspecialidad(especialidad);
        assertEquals(false, KeyTranslateManager.isEspecialidadTermino());
        // The field is changed after setEspecialidad, so the check has to read the specialty's key
        // at call time.
        especialidad.KeyTerminoEspecialidad = "Psicologo";
        assertEquals(true, KeyTranslateManager.isEspecialidadTermino());
    }

    @Test
    public void theSessionStoreKeepsTheLatestToken() {
        // With nothing stored, the token reads as an empty string rather than null.
        assertEquals("", SalesForceData.Session.getSessionAccessToken());
        SalesForceData.Session.setSessionAccessToken("first");
        SalesForceData.Session.setSessionAccessToken("second");
        assertEquals("second", SalesForceData.Session.getSessionAccessToken());
    }

    @Test
    public void aStoredNotificationTimeIsReadBack() {
        // A fixed instant is read back through a second SettingApp, so the time has to come from
        // storage rather than from the instance that wrote it.
        Date time = new Date(1766000000000L);
        new SettingApp().storeAirportHospitalNotificationTime(time);
        assertEquals(time, new SettingApp().getAirportHospitalNotificationTime());
    }
}
