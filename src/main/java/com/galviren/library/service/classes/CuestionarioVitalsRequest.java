/*
 * Mutable, Serializable holder of questionnaire values: weight and height as doubles, four yes/no
 * flags and a birth date kept as a string.
 */
package com.galviren.library.service.classes;

import java.io.Serializable;

public class CuestionarioVitalsRequest implements Serializable {
    public String idpaciente;
    public double peso;
    public double altura;
    public boolean fuma;
    public boolean hipertenso;
    public boolean diabetico;
    public boolean toma_medicamentos_presion;
    public String fecha_nacimiento;
}
