/*
 * Holds one measure row from the vitals history query and converts it into a VitalsExamResult. Its
 * fields are named exactly like the queried columns so that Gson can fill them. toVitalsExamResult
 * sets the quality, the measures built by VitalsMeasuresUtil and the parsed exam date.
 */
package com.galviren.library.service.source;

import android.util.Log;

import com.beldero.beldero1.utils.VitalsMeasuresUtil;
import com.galviren.library.domain.ValidacionesVitalsResult;
import com.galviren.library.domain.VitalsExamResult;
import com.galviren.library.domain.VitalsQualityMeasure;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VitalsHistory implements Serializable {

    public Float Presion_Sistolica__c;
    public Float Presion_Diastolica__c;
    public Float Frecuencia_Cardiaca__c;
    public String Paciente__c;
    public Float Respiracion__c;
    public Float Carga_de_Trabajo_Cardiaco__c;
    public Float Variabilidad_de_la_Frecuencia_Cardiaca__c;
    public Float Indice_de_Stress_Mental__c;
    public String Id;
    public String Fecha__c;
    public String Calidad_Medida__c;
    /**
     * These primitive ints, unlike the Float fields, cannot be null, so a missing value stays 0.
     */
    public int Edad_de_la_Piel__c;
    public String Name;
    public Boolean Diabetico__c;
    public int Edad__c;
    public String Peso__c;
    public Boolean Tomando_Medicamentos_Presion__c;
    public String Tipo__c;
    public Float IMC__c;
    public Float Altura__c;
    public Boolean Fuma__c;
    public Boolean Hipertenso__c;

    public VitalsExamResult toVitalsExamResult() {
        // A null Calidad_Medida__c falls back to BAJA. Any other value must match a
        // VitalsQualityMeasure constant name exactly, or valueOf throws IllegalArgumentException,
        // which this method does not catch.
        VitalsExamResult examResult = new VitalsExamResult(Paciente__c, new ValidacionesVitalsResult(), VitalsQualityMeasure.valueOf((Calidad_Medida__c == null) ? VitalsQualityMeasure.BAJA.toString() : Calidad_Medida__c));

        // Each absent Float becomes 0.0f before the measures are built; a null Respiracion__c, for
        // example, passes 0.0 as respiracion.
        float presionSistolica = Presion_Sistolica__c != null ? Presion_Sistolica__c.floatValue() : 0.0f;
        float presionDiastolica = Presion_Diastolica__c != null ? Presion_Diastolica__c.floatValue() : 0.0f;
        float frecuenciaCardiaca = Frecuencia_Cardiaca__c != null ? Frecuencia_Cardiaca__c.floatValue() : 0.0f;
        float respiracion = Respiracion__c != null ? Respiracion__c.floatValue() : 0.0f;
        float cargaTrabajoCardiaco = Carga_de_Trabajo_Cardiaco__c != null ? Carga_de_Trabajo_Cardiaco__c.floatValue() : 0.0f;
        float variabilidadFrecuenciaCardiaca = Variabilidad_de_la_Frecuencia_Cardiaca__c != null ? Variabilidad_de_la_Frecuencia_Cardiaca__c.floatValue() : 0.0f;
        float indiceStressMental = Indice_de_Stress_Mental__c != null ? Indice_de_Stress_Mental__c.floatValue() : 0.0f;
        examResult.setMeasures(VitalsMeasuresUtil.createBasicMeasures(presionSistolica, presionDiastolica, frecuenciaCardiaca, respiracion, cargaTrabajoCardiaco, variabilidadFrecuenciaCardiaca, indiceStressMental, Edad_de_la_Piel__c));

        // The pattern expects milliseconds and a numeric zone such as +0000. A null or differently
        // shaped Fecha__c is logged, and the exam date is left unset.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date fecha = sdf.parse(Fecha__c);
            examResult.setExamDate(fecha);
        } catch (Exception ex) {
            Log.e("VitalsHistory", ex.getMessage());
        }

        return examResult;
    }
}
