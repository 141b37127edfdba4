/*
 * Mutable record with public fields and no behavior. Its strings start as null, its flags as false
 * and the price as 0.0 until assigned.
 */
package com.galviren.library.service.classes;

public class Cita_Agendada__c {
	public String Paciente__c;
	public String Especialidad__c;
	public String Fecha_Deseada__c;
	public String Pais__c;
	public String Region__c;
	public String Telefono__c;
	public String Preferencia_de_Idioma__c;
	public String Servicio__c;
	public String Encuesta__c;
	public String Moneda__c;
	public String Device_Token__c;
	public boolean Correo_Inicial_After_Update__c;
	public double Precio_Cita__c;
	public boolean Pagada__c;
	public String Terminos_Servicio__c;
	public String Fecha_Aceptacion_Terminos__c;

	public String Status__c;
}
