/*
 * Serializable set of public fields for one vitals reading, with no behaviour of its own.
 */
package com.galviren.library.service.classes;

import java.io.Serializable;

public class VitalsMedidaRequest implements Serializable {
    public String Id;

    /**
     * The only text-valued reading; every other measure is numeric.
     */
    public String Calidad_Medida__c;
    /**
     * Readings use boxed Double, so a value that was never set stays null instead of 0.0. This
     * keeps a missing reading distinct from a measured zero.
     */
    public Double Capacidad_Vascular__c;
    public Double Carga_de_Trabajo_Cardiaco__c;
    public Double Edad_de_la_Piel__c;
    public Double Frecuencia_Cardiaca__c;
    public Double Indice_de_Stress_Mental__c;
    public Double Latidos_Irregulares_por_Minuto__c;
    public Double Presion_Arterial_Promedio__c;
    public Double Presion_Diastolica__c;
    public Double Presion_Sistolica__c;
    public Double Presion_del_Pulso__c;
    public Double Puntaje_Fisico__c;
    public Double Puntaje_Fisiologico__c;
    public Double Puntaje_Mental__c;
    public Double Puntaje_Riesgos__c;
    public Double Puntaje_Vitales__c;
    public Double Puntaje_de_Bienestar_General__c;
    public Double Respiracion__c;
    public Double Riesgo_Ataque_Corazon__c;
    public Double Riesgo_Derrame_Cerebral__c;
    public Double Riesgo_de_Enfermedad_Cardiovascular__c;
    public Double Variabilidad_de_la_Frecuencia_Cardiaca__c;
    public Double IMC__c;
    public Double SNR__c;

}
