/*
 * Mutable holder for a scheduled-appointment payment: callers fill it through setters and read it
 * through getters. No field is checked, converted or derived from another, so unset strings stay
 * null and unset doubles stay 0.0.
 */
package com.galviren.library.service.classes;

public class PagoCitaProgramada{
    private String idSlot;
    private String idCita;
    /**
     * Kept as a double, while monto is a String. No setter keeps the two in step, so a caller that
     * changes one must set the other itself.
     */
    private double montoOriginal;
    private String producto;
    private String monto;
    private String moneda;
    private String monedaOriginal;
    /**
     * Stays 0.0 until setTasa is called, so a reader cannot tell an unset value from a value set
     * to zero.
     */
    private double tasa;
    private String mensaje;
    private String especialidad;

    public String getIdSlot() {
        return idSlot;
    }

    public void setIdSlot(String idSlot) {
        this.idSlot = idSlot;
    }

    public String getIdCita() {
        return idCita;
    }

    public void setIdCita(String idCita) {
        this.idCita = idCita;
    }

    public double getMontoOriginal() {
        return montoOriginal;
    }

    public void setMontoOriginal(double montoOriginal) {
        this.montoOriginal = montoOriginal;
    }

    public String getProducto() {
        return producto;
    }

    public void setProducto(String producto) {
        this.producto = producto;
    }

    public String getMonto() {
        return monto;
    }

    public void setMonto(String monto) {
        this.monto = monto;
    }

    public String getMoneda() {
        return moneda;
    }

    public void setMoneda(String moneda) {
        this.moneda = moneda;
    }

    public String getMonedaOriginal() {
        return monedaOriginal;
    }

    public void setMonedaOriginal(String monedaOriginal) {
        this.monedaOriginal = monedaOriginal;
    }

    public double getTasa() {
        return tasa;
    }

    public void setTasa(double tasa) {
        this.tasa = tasa;
    }

    public String getMensaje() {
        return mensaje;
    }

    public void setMensaje(String mensaje) {
        this.mensaje = mensaje;
    }

    public String getEspecialidad() {
        return especialidad;
    }

    public void setEspecialidad(String especialidad) {
        this.especialidad = especialidad;
    }
}
