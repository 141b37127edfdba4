/*
 * Holds one vitals measurement as returned by validation: body data, computed scores and risks,
 * health-history flags, and navigation flags telling the caller which screen to open next. The
 * Double fields are boxed and can be null, unlike the primitive Altura and Peso, which default to
 * 0.
 */
package com.galviren.library.domain;

import java.io.Serializable;

public class ValidacionesVitalsResult implements Serializable {
    public double Altura;
    public double Peso;
    /**
     * A plain int, so an unset value reads as 0.
     */
    public int localAge;

    /**
     * Null here means the value was not supplied. Unboxing it into a double would throw.
     */
    public Double FrecuenciaCardiaca;
    public String FechaNacimiento;
    public String FechaUltimaMedicion;
    public Double Respiracion;
    public Double VariabilidadFrecuenciaCardiaca;
    public Double CargaTrabajoCardiaco;
    public Double EdadPiel;
    public Double IMC;

    public Double PresionSistolica;
    public Double PresionDiastolica;
    public Double PresionArterialPromedio;
    public Double PresionPulso;

    public Double RiesgoEnfermedadCardioVascular;
    public Double RiesgoAtaqueCorazon;
    public Double RiesgoDerrameCerebral;
    public Double CapacidadVascular;
    public Double LatidosIrregulares;
    public Double IndiceStress;
    public Double SNR;
    public Double PuntajeFisico;
    public Double PuntajeFisiologico;
    public Double PuntajeMental;
    public Double PuntajeGeneral;
    public Double PuntajeVitales;
    public Double PuntajeRiesgos;

    /**
     * Boxed, so it can be null as well as true or false.
     */
    public Boolean OfrecerCitaGratisPresion;
    public boolean Hipertenso;
    public boolean Diabetico;
    public boolean Fuma;
    public boolean TomaMedicamentosPresion;


    public String Calidad;

    public String Sexo;

    public String Mensaje;

    public boolean IrAVitals;
    public boolean AbrirCuestionario;
    public boolean AbrirUltimaMedicion;

    public String Parametros;
    /**
     * Same split as in the other result classes: semicolons separate the parameters, and null
     * gives a single null element.
     */
    public String[] getParametros() {
        if (this.Parametros != null)
            return this.Parametros.split(";");
        else
            return new String[1];
    }


}
