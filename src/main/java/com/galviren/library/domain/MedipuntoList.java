package com.galviren.library.domain;

import com.galviren.library.store.HelperConfigurationSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//CLASE PARA MANEJO DE MEDIPUNTOS
public class MedipuntoList {

	/**
	 * Built when the class first loads, so AppGlobal's context must already be available before
	 * anything touches MedipuntoList.
	 */
	private static final HelperConfigurationSession configSessionDB = new HelperConfigurationSession(AppGlobal.getAppContext());

	//Método que guarda los medipuntos descargados en la BD local
	public static void setMedipuntos(JSONArray jsonStop){
		JSONObject medipunto;
		String coordenadas,nombre;
		String[] latlng;
		double latitud, longitud;

		if (jsonStop!=null){ //Si diferente a nulo

			for (int i =0; i<jsonStop.length(); i++){	//Recorro el arreglo que contiene los Medipuntos en formato JSON
				// Each entry is handled on its own. A missing key or a value without a comma is
				// logged and skipped, and the rest are still stored.
				try {
					medipunto = jsonStop.getJSONObject(i);	//Asigno un objeto JSON por medipunto, para manipular los atributos
					coordenadas = medipunto.getString("Coordenadas");	//Obtengo las coordenadas en forma de string (es lo que tiene el JSON en atributo "Coordenadas"
					// "-33.4,-70.6" gives latitud -33.4 and longitud -70.6; any parts after the
					// second are ignored.
					latlng = coordenadas.split(","); //Hago un split del string para convertir cada coordenada a double

					latitud = Double.parseDouble(latlng[0]);	//Convierto a double cada parte latlng (0 tiene latitud, 1 tiene longitud
					longitud = Double.parseDouble(latlng[1]);
					nombre = medipunto.getString("Nombre"); //En el JSON el nombre está en atributo "Nombre"

					configSessionDB.insertMedipunto(nombre, latitud, longitud); //Guarda el Medipunto en la BD local
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (ArrayIndexOutOfBoundsException e2) {
					e2.printStackTrace();
				}catch (NumberFormatException e3) {
					e3.printStackTrace();
				}
			}
		}


	}
}
