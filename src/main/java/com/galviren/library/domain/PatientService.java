/*
 * Holds one patient's profile as public fields and can be serialized whole. It can also build the
 * logged-in user's own record from the shared login-info singleton. That builder works only from
 * the login info and ignores the fields of the object it is called on.
 */
package com.galviren.library.domain;

import java.io.Serializable;
import java.util.Date;

public class PatientService implements Serializable {

    public String Paciente_Id;
    public String Nombre_Completo;
    public String Nombre;
    public String Apellido;
    public String Cedula;
    public String Correo_Electronico;
    public String CorreoOpcional;
    public String Telefono;
    public String Pais_Nacimiento;
    public String Pais_Residencia;
    public String Sexo;
    public String Dominio;
    public boolean EsDependiente;
    public Date Ventana_Ilimitada;
    public String Tipo_Relacion;
    public Date Fecha_de_Nacimiento;
    public String Usuario;
    public String Clave;
    public String Aseguradora;
    public String Idioma;
    public String Tipo;
    public boolean Activo;

    public String toString() {
        // Prints only the full name, or "null" when Nombre_Completo is unset.
        return String.format("%s", Nombre_Completo);
    }

    /**
     * Returns a new object each call, filling only name, email, id, birth country, phone and sex.
     * Every other field keeps its default: null, or false for EsDependiente.
     */
    public PatientService getMainPatient() {
        PatientService patient = new PatientService();
        LoginInfo info = LoginInfoApp.getInstance().getLoginInfo();
        // Nombre "Ana" and apellido "Ruiz" give "Ana Ruiz".
        patient.Nombre_Completo = String.format("%s %s", info.nombre, info.apellido);
        patient.Nombre = info.nombre;
        patient.Apellido = info.apellido;
        patient.Activo = true;
        patient.Correo_Electronico = info.correo;
        patient.Paciente_Id = info.idPaciente;
        patient.Pais_Nacimiento = info.pais;
        patient.Telefono = info.telefono;
        patient.Sexo = info.sexo;
        return patient;
    }

}
