/*
 * Builds lists for the UI from a remote query service and wraps each one in a ResultData with a
 * status of "success" or "failed". Every method first checks connectivity and then validates the
 * session through VCHISuite. Each of these checks that fails returns FAILED with a localized
 * message. The dependents methods read permission flags and the owner's name from the LoginInfoApp
 * singleton before querying, and they put the owner at the head of the list. The country method
 * also keeps the country names in a static array and hands the full list to CountryListApp.
 */
package com.galviren.library.resource;

import com.beldero.beldero1.R;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.domain.Country;
import com.galviren.library.domain.CountryListApp;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ResultData;
import com.galviren.library.service.source.SalesForceService;
import com.galviren.library.utilities.Connection;

import java.util.ArrayList;
import java.util.List;

public class ListData {
    /**
     * These status strings are written into ResultData.status; a path that sets neither of them
     * leaves the status as ResultData initialized it.
     */
    private static final String SUCCESS = "success";
    private static final String FAILED = "failed";

    public static class PatientData {
        /**
         * Offline returns FAILED with the no-internet message, and an invalid session returns
         * FAILED with msgNoCreated. If the user may not choose dependents, or the query is not ok,
         * the result comes back with nothing set here. Example: both permissions on and two
         * dependents returned gives four entries: the owner, the two dependents, then the
         * add-dependent entry.
         */
        public static ResultData<ArrayList<PatientService>> getDependents() {

            ResultData<ArrayList<PatientService>> results = new ResultData<>();

            if (!Connection.ConnectionState.isOnline()) {
                results.status = FAILED;
                results.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return results;
            } else {
                ResultData<ArrayList<PatientService>> guardians;
                ArrayList<PatientService> guardian = new ArrayList<>();
                if (VCHISuite.AutenticationSuite.validateSession()) {
                    boolean puedeLlenarOtrosDependientes = false;
                    boolean puedeAgregarOtros = false;
                    String nombrePropietario = "";

                    // If the singleton or its login info is null, both flags stay false, so the
                    // query below is skipped and its own getLoginInfo() call is never reached.
                    if (LoginInfoApp.getInstance() != null && LoginInfoApp.getInstance().getLoginInfo() != null) {
                        puedeLlenarOtrosDependientes = LoginInfoApp.getInstance().getLoginInfo().PermitirEscogerDependiente;
                        puedeAgregarOtros = LoginInfoApp.getInstance().getLoginInfo().PermitirRegistrarOtroDependiente;
                        nombrePropietario = LoginInfoApp.getInstance().getLoginInfo().getNombreCompleto();
                    }

                    if (puedeLlenarOtrosDependientes) {
                        guardians = SalesForceService.Query.listDependents(LoginInfoApp.getInstance().getLoginInfo().idPaciente);
                        if (guardians.isOk()) {
                            // A null list from the service is replaced by an empty one, so the
                            // owner entry can still be inserted.
                            if (guardians.getData() == null) {
                                guardian = new ArrayList<>();
                            } else {
                                guardian = guardians.getData();
                            }

                            PatientService patientServiceItem = new PatientService();
                            // The owner entry carries only a display name; no patient id is set on
                            // it.
                            patientServiceItem.Nombre_Completo = nombrePropietario;

                            // Inserting at index 0 shifts the returned dependents one place, so
                            // the owner is the first entry whenever this branch succeeds.
                            guardian.add(0, patientServiceItem);

                            if (puedeAgregarOtros) {
                                PatientService patientServiceLast = new PatientService();
                                patientServiceLast.Nombre_Completo = AppGlobal.getAppContext().getString(R.string.agregarDependiente);

                                // Adding at size() appends, so this label-only placeholder is the
                                // last entry and has no id of its own.
                                guardian.add(guardian.size(), patientServiceLast);
                            }

                            results.status = SUCCESS;
                            results.setData(guardian);
                        }
                    }
                } else {
                    results.status = FAILED;
                    results.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
                }
            }
            return results;
        }

        /**
         * Follows the same checks and query as getDependents but never appends the add-dependent
         * entry. Example: two dependents from the query gives three entries, with the owner first.
         */
        public static ResultData<ArrayList<PatientService>> getDependentsHistory() {

            ResultData<ArrayList<PatientService>> results = new ResultData<>();

            if (!Connection.ConnectionState.isOnline()) {
                results.status = FAILED;
                results.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return results;
            } else {
                ResultData<ArrayList<PatientService>> guardians;
                ArrayList<PatientService> guardian = new ArrayList<>();
                if (VCHISuite.AutenticationSuite.validateSession()) {
                    boolean puedeLlenarOtrosDependientes = false;
                    boolean puedeAgregarOtros = false;
                    String nombrePropietario = "";

                    if (LoginInfoApp.getInstance() != null && LoginInfoApp.getInstance().getLoginInfo() != null) {
                        puedeLlenarOtrosDependientes = LoginInfoApp.getInstance().getLoginInfo().PermitirEscogerDependiente;
                        puedeAgregarOtros = LoginInfoApp.getInstance().getLoginInfo().PermitirRegistrarOtroDependiente;
                        nombrePropietario = LoginInfoApp.getInstance().getLoginInfo().getNombreCompleto();
                    }

                    if (puedeLlenarOtrosDependientes) {
                        guardians = SalesForceService.Query.listDependents(LoginInfoApp.getInstance().getLoginInfo().idPaciente);
                        if (guardians.isOk()) {
                            if (guardians.getData() == null) {
                                guardian = new ArrayList<>();
                            } else {
                                guardian = guardians.getData();
                            }

                            PatientService patientServiceItem = new PatientService();
                            patientServiceItem.Nombre_Completo = nombrePropietario;

                            guardian.add(0, patientServiceItem);

                            results.status = SUCCESS;
                            results.setData(guardian);
                        }
                    }
                } else {
                    results.status = FAILED;
                    results.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
                }
            }
            return results;
        }
    }

    public static class CountryData {
        /**
         * This static array is shared by all calls and keeps its value between them; it is only
         * replaced when a query succeeds with a non-null list.
         */
        static String[] pais;

        public static ResultData<String[]> getCountryList() {

            ResultData<String[]> results = new ResultData<>();

            // The offline branch returns before setData, so no array is attached to the result.
            if (!Connection.ConnectionState.isOnline()) {
                results.status = FAILED;
                results.message = AppGlobal.getAppContext().getString(R.string.msgNoInternet);
                return results;
            } else {
                ResultData<? extends List<Country>> countryData;
                if (VCHISuite.AutenticationSuite.validateSession()) {
                    countryData = SalesForceService.Query.listCountry();
                    // getData is read before isOk is checked; a null list is caught by the
                    // condition that follows.
                    List<Country> listCountry = countryData.getData();

                    if (countryData.isOk() && listCountry != null) {
                        // The array is sized to the list and filled by index, so pais[i] is the
                        // name of listCountry.get(i); the Country objects themselves go to
                        // CountryListApp.
                        pais = new String[listCountry.size()];
                        for (int i = 0; i < listCountry.size(); i++) {
                            pais[i] = listCountry.get(i).getPais();
                        }
                        CountryListApp.setCountryList(listCountry);
                        results.status = SUCCESS;
                    }
                } else {
                    results.status = FAILED;
                    results.message = AppGlobal.getAppContext().getString(R.string.msgNoCreated);
                }
            }
            // This also runs after an invalid session or a failed query, so those results carry
            // the array from the last successful call, or null if no call has succeeded yet.
            results.setData(pais);
            return results;
        }
    }
}
