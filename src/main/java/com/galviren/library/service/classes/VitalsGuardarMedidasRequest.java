/*
 * Request pairing a patient id with one measurement. The constructor creates an empty measurement,
 * so nMedida starts out non-null.
 */
package com.galviren.library.service.classes;

import java.io.Serializable;

public class VitalsGuardarMedidasRequest implements Serializable {
    public String idpaciente;
    public VitalsMedidaRequest nMedida;

    public VitalsGuardarMedidasRequest() {
        this.nMedida = new VitalsMedidaRequest();
    }
}
