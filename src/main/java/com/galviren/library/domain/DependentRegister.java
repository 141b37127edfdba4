/*
 * Holds a patient id, username, password and a flag about registering another dependent.
 */
package com.galviren.library.domain;

public class DependentRegister{
    public Boolean PermitirRegistrarOtroDependiente;
    public String password;
    public String idPaciente;
    public String nombreUsuario;
}
