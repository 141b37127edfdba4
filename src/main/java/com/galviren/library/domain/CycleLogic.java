package com.galviren.library.domain;

//Clase usada para retornar el valor si se pudo completar el ciclo
public class CycleLogic {

    public Boolean Success;

    public String Message;

    // por defecto no completado
    public Boolean Completado;

    public String Status;

    /**
     * All fields are initialised, so none start null. Success and Completado start false, and
     * Message and Status start empty.
     */
    public CycleLogic () { 
    	// creamos el ciclo con valores por defecto
    	Success = false; 
	
    	Message = ""; 
	
    	Completado = false;
	
    	Status = "";
    }
}
