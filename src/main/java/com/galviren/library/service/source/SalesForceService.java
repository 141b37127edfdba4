/*
 * Wraps the Salesforce REST API behind static methods grouped into nested classes. Query sends
 * SOQL reads as GET requests. User, Payment, Cita, Login, ActivateMedipunto and LogSalesForce post
 * JSON bodies built by DataJsonStructure to endpoints from Configurations.Address. Each call
 * builds its own RestClientSalesForce, adds an Authorization header from Session.CreateBearer,
 * waits for ExecuteCall to return the reply text, and maps the JSON into a ResultData with status,
 * message and optional data. The bearer text reads the token held by SalesForceData, so a session
 * token must exist before any other call; Session.CreateSession requests one with the OAuth
 * password grant and records the instance URL. Most methods catch failures, log them through
 * LogManager and return status error with the message key Disculpe_Error instead of throwing.
 */
package com.galviren.library.service.source;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.galviren.library.domain.ActivateMedipuntoResponse;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.Country;
import com.galviren.library.domain.DatosLoginPaisResponse;
import com.galviren.library.domain.DependentRegister;
import com.galviren.library.domain.EncuestaApp;
import com.galviren.library.domain.InsertLogRequest;
import com.galviren.library.domain.InsertPaymentRequest;
import com.galviren.library.domain.InsertQueueRequest;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.domain.LoginResponse;
import com.galviren.library.domain.Notification;
import com.galviren.library.domain.PatientService;
import com.galviren.library.domain.ProveedoresList;
import com.galviren.library.domain.ResetPasswordResult;
import com.galviren.library.domain.ResultData;
import com.galviren.library.domain.SalesForceConfigurationApp;
import com.galviren.library.domain.SlotCitaProgramada;
import com.galviren.library.domain.UpdatePaymentRequest;
import com.galviren.library.domain.ValidacionesCitaResult;
import com.galviren.library.domain.ValidarCitaProgramadaRespuesta;
import com.galviren.library.domain.ingresaraColaResult;
import com.galviren.library.log.LogManager;
import com.galviren.library.resource.Configurations;
import com.galviren.library.service.classes.ActivateMedipuntoStructure;
import com.galviren.library.service.classes.ChangePassword;
import com.galviren.library.service.classes.DatosLoginPacienteRequest;
import com.galviren.library.service.classes.InsertPatient;
import com.galviren.library.service.classes.LoginSSOStructure;
import com.galviren.library.service.classes.LoginStructure;
import com.galviren.library.service.classes.ProcessTerms;
import com.galviren.library.service.classes.ResetPassword;
import com.galviren.library.service.classes.SolicitudSoporteApp;
import com.galviren.library.service.classes.ValidacionesCitaPRequest;
import com.galviren.library.service.classes.ValidacionesCitaRequest;
import com.galviren.library.service.classes.ValidarCitaProgramada;
import com.galviren.library.service.classes.ValidarCitaProgramadaCodProm;
import com.galviren.library.service.rest.RestClientBase.CallType;
import com.galviren.library.service.rest.RestClientSalesForce;
import com.galviren.library.service.rest.RestClientSession;
import com.galviren.library.session.SalesForceData;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.library.utilities.BitmapDownloader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesForceService {

	 /**
	  * Name of the private SharedPreferences file that the context-taking Login.insertPatient
	  * reads for the keys nombreMedipunto, recordTypeMedipunto and planMedipunto. Code that writes
	  * those values has to use this same name, or the reads fall back to empty strings.
	  */
	 public static  final String PREFERENCES_MEDIPUNTO="preferencesMedipunto";

	/**
	 * Escapa comillas y barras invertidas de un valor que se inserta entre comillas en una consulta SOQL
	 */
	private static String escapeSoql(String value) {
		// Backslashes are doubled before quotes are escaped. In the reverse order, the backslash
		// added in front of each quote would itself be doubled. Example: O'Neil becomes O\'Neil
		// and a\b becomes a\\b. A null value stays null, and the caller's String.format then
		// prints it as the text null inside the quotes.
		return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Arma una lista de valores entre comillas, separados por comas, para una cláusula IN de SOQL
	 */
	private static String soqlInList(String values) {
		// Null input returns null, which the caller's String.format renders as the word null
		// inside IN (...). An empty string is not null: split yields one empty item, so the result
		// is a single pair of empty quotes.
		if (values == null) return null;
		StringBuilder list = new StringBuilder();
		// Each comma-separated item is trimmed and, if it is already wrapped in single quotes,
		// unwrapped once. Callers can therefore pass bare ids or pre-quoted ids. Example: the
		// input 'a1', b2 becomes 'a1','b2'. The first item loses its quotes and gets them back
		// after escaping; the second is trimmed and then quoted.
		for (String item : values.split(",")) {
			String value = item.trim();
			// The length check stops a lone quote character from counting as both the opening and
			// the closing quote. Such an item is kept as it is, escaped, and wrapped, giving '\''.
			if (value.length() >= 2 && value.startsWith("'") && value.endsWith("'")) {
				value = value.substring(1, value.length() - 1);
			}
			// A comma is written before every item except the first, so the list never starts or
			// ends with a separator.
			if (list.length() > 0) list.append(',');
			list.append('\'').append(escapeSoql(value)).append('\'');
		}
		return list.toString();
	}

	/**
	 * Read-only lookups. Each method appends a URL-encoded SOQL statement to the query endpoint
	 * and sends it as GET. The reply is accepted only when the call succeeded and the JSON done
	 * flag is true. Its records array is then mapped either by Gson or field by field with
	 * org.json.
	 */
	public static class Query {

		/***
		 * Consulta los paises disponibles para cada aplicacion
		 * @return Obtiene el listado de paises donde el proveedor tenga disponible
		 */
		public static ResultData<List<Country>> listCountry() {
			// A fresh client is built for every call. Its url, method, headers and isSuccessCall
			// are instance fields, so no request state carries over from one call to the next.
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.methodCallType = CallType.GET;
			RestClient.addHeader("Authorization", Session.CreateBearer());
			// isJSONPush stays false for these GET requests, which have no body. Every POST
			// through RestClientSalesForce in this file sets it true.
			RestClient.isJSONPush = false;

			ResultData<List<Country>> queryResult = new ResultData<>();
			try {
				String dominio = Configurations.Connection.getDominio();
				// The app domain sits between percent wildcards, so any service whose Dominios__c
				// text contains it anywhere matches. Only countries with D2C_Activo_App__c set are
				// returned.
				String query = "SELECT Id, Pais__c FROM Pais_Servicio__c WHERE Servicio__r.Dominios__c LIKE '%" + dominio + "%' AND D2C_Activo_App__c=true";
				// The whole statement is encoded for the URL: spaces become +, quotes become %27
				// and each % wildcard becomes %25. After decoding, the server receives the SOQL
				// text unchanged.
				query = URLEncoder.encode(query, "UTF-8");
				RestClient.url = Configurations.Address.getQueries() + query;

				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				// Transport success and done must both hold. A failed call, or a reply with done
				// false, returns a fresh ResultData with none of the fields set here. A body that
				// is not JSON, or that lacks done, throws and lands in the catch below.
				if (RestClient.isSuccessCall && responseJson.getBoolean("done")) {
					queryResult.status = "success";
					// The records array is read back as text and handed to Gson. The anonymous
					// TypeToken subclass keeps the List<Country> element type that erasure would
					// otherwise drop, so each record becomes a Country.
					queryResult.setData(new GsonBuilder().create().fromJson(responseJson.getString("records"), new TypeToken<List<Country>>() {}.getType()));
				} else return new ResultData<>();

			} catch (Exception ex) {
				// Any exception is logged under this method's name and turned into status error
				// with the Disculpe_Error message key. This includes JSON parse errors, missing
				// keys and a failed encoding.
				LogManager.Logger.logError("SalesForceService.Query.listCountry", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}

			return queryResult;
		}

		/***
		 * Obtener los dependientes de un usuario.
		 * @param idPaciente Id del usuario principal
		 * @return Un arraylist de PatientService
		 */
		public static ResultData<ArrayList<PatientService>> listDependents(String idPaciente) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.methodCallType = CallType.GET;
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = false;

			ResultData<ArrayList<PatientService>> listResult = new ResultData<>();
			// Starting at failed means a call that is not successful, or has done false, returns
			// this object with status failed rather than an untouched default.
			listResult.status = "failed";
			try {
				String query = "SELECT Id, Contacto_To__c, Contacto_To__r.Name, Contacto_To__r.Birthdate, Contacto_To__r.Pais__c, Contacto_To__r.Sexo__c," +
						" Contacto_To__r.MobilePhone, Contacto_To__r.Email, Contacto_To__r.Categoria__c, Dependencia__c, Doctor_To__c, Doctor_To__r.Name, " +
						"Doctor_To__r.Birthdate, Doctor_To__r.Pais__c, Doctor_To__r.MailingState, Doctor_To__r.Sexo__c, Doctor_To__r.MobilePhone, Doctor_To__r.Email," +
						" Doctor_To__r.Categoria__c, Nueva_Relacion__c, Paciente__c, Paciente__r.Id, Paciente__r.Name, Paciente__r.Apellido__c, " +
						"Paciente__r.Fecha_de_Nacimiento__c, Paciente__r.Pais_Residencia__c, Paciente__r.Region__c, " +
						"Paciente__r.Sexo__c, Paciente__r.Nombre_Usuario__c, Paciente__r.Telefono__c, Paciente__r.Telefono_Habitacion__c," +
						"Paciente__r.Ventana_ilimitada__c,Permiso__c, TipoRelacion__c, Tipo__c, Paciente__r.Cedula__c, " +
						"Paciente__r.Aseguradora__c FROM Relacion__c WHERE Dependencia__c = true and Paciente_To__c = '%s' AND User_Deleted__c = false";
				// The patient id is escaped and placed inside the quotes for Paciente_To__c, then
				// the statement is URL-encoded. The filter keeps only relations flagged as
				// dependencies that are not marked deleted.
				query = URLEncoder.encode(String.format(query, escapeSoql(idPaciente)));
				RestClient.url = Configurations.Address.getQueries() + query;

				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall && responseJson.getBoolean("done")) {
					// Obtiene el listado de dependientes
					listResult.status = "success";

					// With zero rows the status stays success but no data is set. Callers must
					// handle a success result whose data was never assigned.
					if (responseJson.getInt("totalSize") > 0) {
						ArrayList<PatientService> depTemp = new ArrayList<>();
						JSONArray jsonArrayResponse;
						jsonArrayResponse = responseJson.getJSONArray("records");

						for (int i = 0; i < jsonArrayResponse.length(); i++) {
							PatientService planesList = new PatientService();
							// Each record is cast from the array again on every access. The three
							// relation fields are read with getBoolean and getString, which throw
							// if a key is absent, and that fails the whole call.
							planesList.EsDependiente = ((JSONObject) jsonArrayResponse.get(i)).getBoolean("Dependencia__c");
							planesList.Tipo_Relacion = ((JSONObject) jsonArrayResponse.get(i)).getString("TipoRelacion__c");
							planesList.Tipo = ((JSONObject) jsonArrayResponse.get(i)).getString("Tipo__c");

							// Relations with no Paciente__r object are skipped entirely, so the
							// returned list can be shorter than totalSize.
							if (!((JSONObject) jsonArrayResponse.get(i)).isNull("Paciente__r")) {
								final JSONObject patientJson = ((JSONObject) jsonArrayResponse.get(i)).getJSONObject("Paciente__r");
								planesList.Pais_Residencia = patientJson.getString("Pais_Residencia__c");
								planesList.Paciente_Id = patientJson.getString("Id");
								// getString returns the text null for a JSON null, which is why
								// both the empty string and the literal null are tested before
								// parsing. The pattern stops at seconds. parse(String) reads from
								// the start and leaves any trailing milliseconds or offset unread,
								// and it interprets the result in the device's default time zone.
								if (!patientJson.getString("Ventana_Ilimitada__c").isEmpty() && !patientJson.getString("Ventana_Ilimitada__c").equals("null")) {
									planesList.Ventana_Ilimitada = new SimpleDateFormat("yyyy-MM-dd\'T\'HH:mm:ss").parse(patientJson.getString("Ventana_Ilimitada__c"));
								}
								planesList.Apellido = patientJson.getString("Apellido__c");
								planesList.Nombre_Completo = patientJson.getString("Name");

								// Birth dates are date-only, so a separate yyyy-MM-dd pattern is
								// used. A value that cannot be parsed throws ParseException and
								// fails the whole query, not just this field.
								if (!patientJson.getString("Fecha_de_Nacimiento__c").isEmpty() && !patientJson.getString("Fecha_de_Nacimiento__c").equals("null")) {
									planesList.Fecha_de_Nacimiento = new SimpleDateFormat("yyyy-MM-dd").parse(patientJson.getString("Fecha_de_Nacimiento__c"));
								}
								// Cedula, insurer and phone are optional. When the value is empty
								// or the text null, the field keeps whatever default
								// PatientService gives it.
								if (!patientJson.getString("Cedula__c").isEmpty() && !patientJson.getString("Cedula__c").equals("null")) {
									planesList.Cedula = patientJson.getString("Cedula__c");
								}
								if (!patientJson.getString("Aseguradora__c").isEmpty() && !patientJson.getString("Aseguradora__c").equals("null")) {
									planesList.Aseguradora = patientJson.getString("Aseguradora__c");
								}
								if (!patientJson.getString("Telefono__c").isEmpty() && !patientJson.getString("Telefono__c").equals("null")) {
									planesList.Telefono = patientJson.getString("Telefono__c");
								}
								// Sexo__c is copied as returned, without the null test used above,
								// so a JSON null arrives here as the text null.
								planesList.Sexo = patientJson.getString("Sexo__c");

								depTemp.add(planesList);
							}
						}
						// The list is attached only in the totalSize > 0 branch. Zero rows give
						// success with no data.
						listResult.setData(depTemp);
					}

				} else return listResult;

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Query.listDependents", ex);
				listResult.status = "error";
				listResult.message = "Disculpe_Error";
			}

			return listResult;
		}

		/***
		 * Consulta los términos de uso
		 * @return Obtiene el Terminos de Uso
		 */
		public static ResultData<String> getTerminosUso(String idTerminos) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.methodCallType = CallType.GET;
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = false;

			ResultData<String> queryResult = new ResultData<>();
			try {
				// All three terms fields are selected, but only Terminos_de_Uso__c is copied into
				// the result below.
				String query = "SELECT Id, Terminos_de_Uso__c, Terminos_de_Uso_2__c, Terminos_de_Uso_3__c FROM Terminos_Servicio__c WHERE Id = '%s'";
				query = URLEncoder.encode(String.format(query, escapeSoql(idTerminos)), "UTF-8");
				RestClient.url = Configurations.Address.getQueries() + query;

				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall && responseJson.getBoolean("done")) {
					queryResult.status = "success";
					// Only the first record is read. If the id matches nothing, the array is
					// empty, get(0) throws, and the catch turns that into status error.
					queryResult.setData(new JSONObject(responseJson.getJSONArray("records").get(0).toString()).getString("Terminos_de_Uso__c"));
				} else return new ResultData<>();

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Query.getTerminosUso", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}

			return queryResult;
		}

		/***
		 * Consulta las citas programadas
		 * @param idPaciente Lista de Ids a los cuales voy a consultar
		 * @param idServicio Es el idServicio del proveedor seleccionado
		 * @return Obtiene los ArrayList de CitasProgramadas
		 */
		public static ResultData<ArrayList<CitaProgramada>> getScheduledQuotes(String idPaciente, String idServicio) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.methodCallType = CallType.GET;
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = false;

			ResultData<ArrayList<CitaProgramada>> queryResult = new ResultData<>();
			queryResult.status = "failed";

			try {
				// Keeps appointments that are paid or confirmed, then removes every listed
				// inactive or pending status. Results are sorted by status text first, then by
				// date and time ascending.
				String query = "SELECT Id, Identificador_Cita__c, Doctor_Contact__r.Name, Doctor_Contact__r.Id, Fecha_Deseada__c, Horario_Deseado__c, Fecha_y_Hora__c, Fecha_Usada__c, Telefono__c, Usada__c, Correo_Inicial_After_Update__c, Pagada__c, Paciente__r.Name, Paciente__r.Id ,Status__c, Especialidad__c FROM Cita_Agendada__c WHERE Paciente__c IN (%s) and Servicio__c = '%s' and (Pagada__c=true OR Status__c='Confirmada') and Status__c != 'Usada' and Status__c != 'Cancelada' and Status__c != 'Desactivada sin usar' and Status__c != 'Esperando Pago' and Status__c != 'Slot Ocupado' and Status__c != 'Slot Inexistente' and Status__c != 'Por Confirmar' ORDER BY Status__c,Fecha_y_Hora__c ASC";
				// idPaciente may hold several comma-separated ids, which soqlInList rewrites for
				// the IN clause: a1,b2 becomes 'a1','b2'. The service id is escaped into a single
				// quoted literal.
				query = URLEncoder.encode(String.format(query, soqlInList(idPaciente), escapeSoql(idServicio)), "UTF-8");
				RestClient.url = Configurations.Address.getQueries() + query;

				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall && responseJson.getBoolean("done")) {
					queryResult.status = "success";
					ArrayList<CitaProgramada> citasProgramadas = new ArrayList<CitaProgramada>();

					// When totalSize is zero the loop is skipped, but the empty list is still set
					// below. A success result from this method therefore always carries a non-null
					// list.
					if (responseJson.getInt("totalSize") > 0) {
						JSONArray jsonArrayResponse;

						jsonArrayResponse = responseJson.getJSONArray("records");


						for (int i = 0; i < jsonArrayResponse.length(); i++) {
							CitaProgramada citaProgramada = new CitaProgramada();

							// A record without Paciente__r is still added as an empty
							// CitaProgramada, so the list keeps exactly one entry per record.
							if (!((JSONObject) jsonArrayResponse.get(i)).isNull("Paciente__r")) {
								citaProgramada.patientName = ((JSONObject) jsonArrayResponse.get(i)).getJSONObject("Paciente__r").getString("Name");
								// Only the first 15 characters of the patient Id are kept, which
								// is the case-sensitive short form of a Salesforce id. An Id
								// shorter than 15 characters makes substring throw and fails the
								// whole call.
								citaProgramada.patientID = ((JSONObject) jsonArrayResponse.get(i)).getJSONObject("Paciente__r").getString("Id").substring(0, 15);
								citaProgramada.statusC = ((JSONObject) jsonArrayResponse.get(i)).getString("Status__c");
								citaProgramada.fechaYHoraC = ((JSONObject) jsonArrayResponse.get(i)).getString("Fecha_y_Hora__c");
								citaProgramada.IdentificadorCita = ((JSONObject) jsonArrayResponse.get(i)).getString("Identificador_Cita__c");
								citaProgramada.Especialidad = ((JSONObject) jsonArrayResponse.get(i)).getString("Especialidad__c");
								citaProgramada.Id = ((JSONObject) jsonArrayResponse.get(i)).getString("Id");
								citaProgramada.fechaDeseada = ((JSONObject) jsonArrayResponse.get(i)).getString("Fecha_Deseada__c");

								// The doctor is optional. When Doctor_Contact__r is null,
								// doctorName and doctorID stay unset.
								if (!((JSONObject) jsonArrayResponse.get(i)).isNull("Doctor_Contact__r")) {
									citaProgramada.doctorName = ((JSONObject) jsonArrayResponse.get(i)).getJSONObject("Doctor_Contact__r").getString("Name");
									citaProgramada.doctorID = ((JSONObject) jsonArrayResponse.get(i)).getJSONObject("Doctor_Contact__r").getString("Id");
								}
							}
							citasProgramadas.add(citaProgramada);
						}

					}
					queryResult.setData(citasProgramadas);

				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Query.getScheduledQuotes", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}

			return queryResult;
		}

		/***
		 * Consulta una notificación
		 * @param idNotificacion Es el idNotificacion 
		 * @return Obtiene una instancia de Notification
		 */
		public static ResultData<Notification> getNotification(String idNotificacion) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.methodCallType = CallType.GET;
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = false;

			ResultData<Notification> queryResult = new ResultData<>();
			// Stays failed unless the call succeeds with done true. Any other reply returns with
			// no data.
			queryResult.status = "failed";

			try {
				String query = "SELECT Id, Descripcion__c, Mensaje__c, Texto_Largo__c, URL_Call_to_Action__c, URL_Imagen__c, " +
						"Call_to_Action__c, Titulo__c, Label_Call_to_Action__c FROM Notificaciones__c WHERE Id = '%s' ";
				query = URLEncoder.encode(String.format(query, escapeSoql(idNotificacion)), "UTF-8");
				RestClient.url = Configurations.Address.getQueries() + query;

				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall && responseJson.getBoolean("done")) {
					queryResult.status = "success";
					Notification notification = new Notification();

					// With zero rows the status is success but data stays unset. The empty
					// Notification created just above is not attached in that case.
					if (responseJson.getInt("totalSize") > 0) {
						JSONArray jsonArrayResponse;
						jsonArrayResponse = responseJson.getJSONArray("records");

						for (int i = 0; i < jsonArrayResponse.length(); i++) {
							// A new Notification is built for each record and stored after each
							// pass. When several records come back, the last one is the one
							// returned.
							notification = new Notification();

							// A record whose Id is null is still stored, as a Notification with
							// all fields unset.
							if (!((JSONObject) jsonArrayResponse.get(i)).isNull("Id")) {
								notification.idNotification = ((JSONObject) jsonArrayResponse.get(i)).getString("Id");
								notification.notificacionDetalle = ((JSONObject) jsonArrayResponse.get(i)).getString("Mensaje__c");
								notification.urlImagen = ((JSONObject) jsonArrayResponse.get(i)).getString("URL_Imagen__c");

								notification.callToAction = ((JSONObject) jsonArrayResponse.get(i)).getString("Call_to_Action__c");
								notification.urlCallToAction = ((JSONObject) jsonArrayResponse.get(i)).getString("URL_Call_to_Action__c");
								notification.textoLargo = ((JSONObject) jsonArrayResponse.get(i)).getString("Texto_Largo__c");

								notification.tituloNotificacion = ((JSONObject) jsonArrayResponse.get(i)).getString("Titulo__c");
								notification.labelCallToAction = ((JSONObject) jsonArrayResponse.get(i)).getString("Label_Call_to_Action__c");

							}
							queryResult.setData(notification);
						}
					}
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Query.getNotifications", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}

			return queryResult;
		}

		/**
		 * Lists free appointment slots from fechaHoy onward for one country and specialty. It
		 * excludes slots that are taken, temporarily held or cancelled, and slots whose doctor is
		 * blocked or not certified. Results are ordered by date, then by start time. Every record
		 * is returned as a SlotCitaProgramada in the same order.
		 */
		public static ResultData<ArrayList<SlotCitaProgramada>> getSlotCitaProgramada(String fechaHoy,String pais,String especialidad,String idServicio,Boolean MostrarSlotsSoloMiServicio) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.methodCallType = CallType.GET;
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = false;

			ResultData<ArrayList<SlotCitaProgramada>> queryResult = new ResultData<>();
			queryResult.status = "failed";

			try {
				String query;

				// With the flag set, only slots tied to idServicio match. Otherwise slots whose
				// service is empty also match. A null flag fails on unboxing inside the try, so it
				// yields status error.
				if (MostrarSlotsSoloMiServicio) {
					query = "Select id,Cita_Programada__c,Doctor__c,Doctor__r.FirstName,Doctor__r.Nombre_Completo__c ,Especialidad__c,Fecha__c,Hora_Inicio__c,Hora_Fin__c,Ocupado__c,Pais__c,Programado_por_Operaciones__c " +
							"from Slot_Cita_Programada__c where Ocupado__c = false and Ocupado_Temporal__c = false and Cancelado__c = false and doctor__r.Bloquear_Acceso__c=false and doctor__r.certificado_para_atender__c=true " +
							"and fecha__c >= %s and Pais__c = '%s'  and especialidad__c = '%s' and servicio__c= '%s' Order by Fecha__c, Hora_Inicio__c";
					// fechaHoy is written without quotes, the way SOQL date literals are written,
					// so the caller must pass it already in that literal form. The country,
					// specialty and service are escaped and quoted.
					query = String.format(query, fechaHoy, escapeSoql(pais), escapeSoql(especialidad), escapeSoql(idServicio));
				} else {
					query = "Select id,Cita_Programada__c,Doctor__c,Doctor__r.FirstName,Doctor__r.Nombre_Completo__c ,Especialidad__c,Fecha__c,Hora_Inicio__c,Hora_Fin__c,Ocupado__c,Pais__c,Programado_por_Operaciones__c " +
							"from Slot_Cita_Programada__c where Ocupado__c = false and Ocupado_Temporal__c = false and Cancelado__c = false and doctor__r.Bloquear_Acceso__c=false and doctor__r.certificado_para_atender__c=true " +
							"and fecha__c >= %s and Pais__c = '%s'  and especialidad__c = '%s' and (servicio__c='' or servicio__c= '%s') Order by Fecha__c, Hora_Inicio__c";
					query = String.format(query, fechaHoy, escapeSoql(pais), escapeSoql(especialidad), escapeSoql(idServicio));
				}

				query = URLEncoder.encode(query, "UTF-8");
				RestClient.url = Configurations.Address.getQueries() + query;

				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall && responseJson.getBoolean("done")) {
					queryResult.status = "success";
					ArrayList<SlotCitaProgramada> slotCitaProgramadas = new ArrayList<SlotCitaProgramada>();

					// The list is attached only when totalSize is positive. An empty query returns
					// success with no data, unlike getScheduledQuotes, which returns an empty
					// list.
					if (responseJson.getInt("totalSize") > 0) {
						JSONArray jsonArrayResponse;
						jsonArrayResponse = responseJson.getJSONArray("records");

						for (int i = 0; i < jsonArrayResponse.length(); i++) {
							SlotCitaProgramada slotCitaProgramada = new SlotCitaProgramada();

							// Records lacking an Id are still appended as empty slots, keeping one
							// entry per record.
							if (!((JSONObject) jsonArrayResponse.get(i)).isNull("Id")) {

								slotCitaProgramada.Id = ((JSONObject) jsonArrayResponse.get(i)).getString("Id");
								slotCitaProgramada.IdCitaProgramada = ((JSONObject) jsonArrayResponse.get(i)).getString("Cita_Programada__c");
								slotCitaProgramada.DoctorId = ((JSONObject) jsonArrayResponse.get(i)).getString("Doctor__c");
								slotCitaProgramada.Especialidad = ((JSONObject) jsonArrayResponse.get(i)).getString("Especialidad__c");
								slotCitaProgramada.Fecha = ((JSONObject) jsonArrayResponse.get(i)).getString("Fecha__c");
								slotCitaProgramada.HoraInicio = ((JSONObject) jsonArrayResponse.get(i)).getString("Hora_Inicio__c");
								slotCitaProgramada.HoraFin = ((JSONObject) jsonArrayResponse.get(i)).getString("Hora_Fin__c");
								slotCitaProgramada.Ocupado = ((JSONObject) jsonArrayResponse.get(i)).getBoolean("Ocupado__c");
								slotCitaProgramada.Pais = ((JSONObject) jsonArrayResponse.get(i)).getString("Pais__c");
								slotCitaProgramada.ProgramadoPorOperaciones = ((JSONObject) jsonArrayResponse.get(i)).getBoolean("Programado_por_Operaciones__c");
								// Doctor__r is read without a null check. A slot whose doctor
								// relation is null makes getJSONObject throw, and the whole call
								// returns status error.
								slotCitaProgramada.NombreCompletoDoctor = ((JSONObject) jsonArrayResponse.get(i)).getJSONObject("Doctor__r").getString("Nombre_Completo__c");
								slotCitaProgramada.NombreDoctor = ((JSONObject) jsonArrayResponse.get(i)).getJSONObject("Doctor__r").getString("FirstName");

							}
							slotCitaProgramadas.add(slotCitaProgramada);

						}
						queryResult.setData(slotCitaProgramadas);
					}
				}
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Query.getSlotCitaProgramada", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}

			return queryResult;
		}
	}

	/**
	 * User-level actions sent as authenticated JSON POSTs. solicitudSoporteApp and both terms
	 * methods copy the server's status and message, and return an empty ResultData when the HTTP
	 * call is not successful. insertDependent instead returns its own result object unchanged in
	 * that case.
	 */
	public static class User {


		/***
		 * Envía una solicitud de soporte
		 * @return Estado y mensaje de la solicitud
		 */
		public static ResultData<String> solicitudSoporteApp(String idpaciente, String telefono, String caso, String local, String recordtype, String pantalla) {

			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getSolicitudSoporteApp();
			RestClient.methodCallType = CallType.POST;
			String dominio = Configurations.Connection.getDominio();

			try {
				// The support request carries the app domain and the fixed platform text Android
				// alongside the caller's fields. If building the body throws
				// UnsupportedEncodingException, only the trace is printed and the request is still
				// sent.
				RestClient.data = DataJsonStructure.solicitudSoporteAppJsonStructure(new SolicitudSoporteApp(dominio, idpaciente, telefono, caso, local, recordtype, "Android", pantalla));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			ResultData<String> resultado = new ResultData<>();
			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				// On success, status and message come straight from the reply, so their values are
				// whatever the server chose. A missing key throws and becomes status error.
				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");
				} else return new ResultData<>();

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.User.solicitudSoporteApp", ex);
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			}
			return resultado;
		}

		/***
		 * Registra la aceptación o el rechazo de los términos de uso
		 * @return Estado y mensaje del proceso
		 */
		public static ResultData<String> procesarTerminos(final boolean aceptoTerminos) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getProcesarTerminos();
			RestClient.methodCallType = CallType.POST;

			// The accepting user comes from the LoginInfoApp singleton, so this must run only
			// after a login has stored LoginInfo. A null LoginInfo throws NullPointerException on
			// the next line. The surrounding try catches only UnsupportedEncodingException, so
			// that exception reaches the caller.
			LoginInfo loginInfo = LoginInfoApp.getInstance().getLoginInfo();
			try {
				// The full name is nombre and apellido joined by one space: Ana and Ruiz give Ana
				// Ruiz. A null part prints as the text null.
				RestClient.data = DataJsonStructure.procesarTerminosJsonStructure(new ProcessTerms(loginInfo.idPaciente, loginInfo.idTerminos, aceptoTerminos, String.format("%s %s", loginInfo.nombre, loginInfo.apellido), loginInfo.cedula));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			ResultData<String> resultado = new ResultData<>();
			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");
				} else return new ResultData<>();

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.User.procesarTerminos", ex);
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			}
			return resultado;
		}

		/***
		 * Registra la aceptación o el rechazo de los términos de una cita programada
		 * @return Estado y mensaje del proceso
		 */
		public static ResultData<String> procesarTerminosCitaP(final String idCitaP, final String idTerminos, final boolean aceptoTerminos) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getAceptarTerminosCitaP ();
			RestClient.methodCallType = CallType.POST;


			try {
				// Unlike procesarTerminos, the appointment id, terms id and choice all come from
				// the caller, not from the stored login, so no login state is required here.
				RestClient.data = DataJsonStructure.procesarTerminosCitaPJsonStructure(idCitaP, idTerminos, aceptoTerminos);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			ResultData<String> resultado = new ResultData<>();
			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");
				}
				else return new ResultData<>();

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.User.procesarTerminosCitaP", ex);
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			}
			return resultado;
		}

		/***
		 * Insertar un dependiente
		 * @param patient Es el la clase de dependiente
		 * @return Los datos de registro del dependiente creado
		 */
		public static ResultData<DependentRegister> insertDependent(PatientService patient, String local, String recordtype, String dominioMedipunto) {
			ResultData<DependentRegister> queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getInsertarPaciente();
			RestClient.methodCallType = CallType.POST;
			// An empty dominioMedipunto falls back to the app's own domain. A null one throws
			// before any try block and reaches the caller.
			String dominio = !dominioMedipunto.isEmpty() ? dominioMedipunto : Configurations.Connection.getDominio();
			// Passes true together with the patient's own Paciente_Id and Tipo_Relacion, where the
			// Login insertPatient variants pass false and empty strings. The trailing false and
			// two empty strings fill the positions where the login variants pass their
			// special-login flag, device token and password copy.
			RestClient.data = DataJsonStructure.insertPatientJsonStructure(new InsertPatient(patient, true, patient.Paciente_Id, patient.Tipo_Relacion,
					dominio, "", false, "", "", true, local, recordtype,"",false), false, "", "");


			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");
					// Data is parsed only when isOk accepts the status and data is present;
					// otherwise the result carries status and message alone. A failed HTTP call
					// leaves all three unset.
					if (queryResult.isOk() && !responseJson.isNull("data")) {
						queryResult.setData(new GsonBuilder().create().fromJson(responseJson.getString("data"), DependentRegister.class));
					}
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.User.insertDependent", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}
	}

	/**
	 * Payment records. The two insertPayment overloads create a payment and return its id.
	 * cycleLogic posts a cycle request for a payment. The two updatePayment overloads change an
	 * existing payment identified by idPago.
	 */
	public static class Payment {

		/***
		 * Inserta un pago
		 * @return Es el id del pago
		 */
		public static ResultData<String> insertPayment(
				final String idPaciente, final String status_pago, final String monto, final String producto,
				final String moneda, final String segundaMoneda, final Boolean actualizarTasa, final String pais,
				final String metodoPago, final double tasa, final String idplan, final String idCita,
				final String especialidad) {

			// This overload links the payment to a scheduled appointment through idcitaprogramada.
			// The overload below is identical except that it sends that field empty.
			ResultData<String> queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getInsertaPago();
			RestClient.methodCallType = CallType.POST;

			InsertPaymentRequest paymentRequest = new InsertPaymentRequest();
			paymentRequest.idpaciente = idPaciente;
			paymentRequest.status_pago = status_pago;
			paymentRequest.producto = producto;
			paymentRequest.moneda = moneda;
			paymentRequest.segunda_moneda = segundaMoneda;
			paymentRequest.actualizar_tasa = actualizarTasa;
			paymentRequest.pais = pais;
			paymentRequest.idmetodopago = metodoPago;
			paymentRequest.idplan = idplan;
			// Fields this method does not supply are sent as empty strings rather than left null.
			// The amount goes as text, while the exchange rate is a double.
			paymentRequest.idcita = "";
			paymentRequest.idcodpac = "";
			paymentRequest.iddoctor = "";
			paymentRequest.idcitaprogramada = idCita;
			paymentRequest.ip = "";
			paymentRequest.local = "";
			paymentRequest.record_type = "";
			paymentRequest.monto = monto;
			paymentRequest.tasa_cambio = tasa;
			// The domain always comes from the app configuration, never from the caller.
			paymentRequest.dominio = Configurations.Connection.getDominio();
			paymentRequest.especialidad = especialidad;
			RestClient.data = DataJsonStructure.insertPaymentJsonStructure(paymentRequest);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");
					if (queryResult.isOk() && !responseJson.isNull("data")) {
						// The new payment id is read from data.idPago. If the data object lacks
						// that key, getString throws and the result becomes status error even
						// though the server reported success.
						queryResult.setData(responseJson.getJSONObject("data").getString("idPago"));
					}
				}
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Payment.insertPayment", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}


		/***
		 * Inserta un pago
		 * @return Es el id del pago
		 */
		public static ResultData<String> insertPayment(
				final String idPaciente, final String status_pago, final String monto, final String producto,
				final String moneda, final String segundaMoneda, final Boolean actualizarTasa, final String pais,
				final String metodoPago, final double tasa, final String idplan, final String especialidad) {

			// Same as the overload above except that idcitaprogramada is always empty, so the
			// payment is sent without a scheduled appointment id.
			ResultData<String> queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getInsertaPago();
			RestClient.methodCallType = CallType.POST;

			InsertPaymentRequest paymentRequest = new InsertPaymentRequest();
			paymentRequest.idpaciente = idPaciente;
			paymentRequest.status_pago = status_pago;
			paymentRequest.producto = producto;
			paymentRequest.moneda = moneda;
			paymentRequest.segunda_moneda = segundaMoneda;
			paymentRequest.actualizar_tasa = actualizarTasa;
			paymentRequest.pais = pais;
			paymentRequest.idmetodopago = metodoPago;
			paymentRequest.idplan = idplan;
			paymentRequest.idcita = "";
			paymentRequest.idcodpac = "";
			paymentRequest.iddoctor = "";
			paymentRequest.idcitaprogramada = "";
			paymentRequest.ip = "";
			paymentRequest.local = "";
			paymentRequest.record_type = "";
			paymentRequest.monto = monto;
			paymentRequest.tasa_cambio = tasa;
			paymentRequest.dominio = Configurations.Connection.getDominio();
			paymentRequest.especialidad = especialidad;
			RestClient.data = DataJsonStructure.insertPaymentJsonStructure(paymentRequest);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");
					if (queryResult.isOk() && !responseJson.isNull("data")) {
						queryResult.setData(responseJson.getJSONObject("data").getString("idPago"));
					}
				}
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Payment.insertPayment", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}

		/**
		 * Envía la lógica de ciclo de un pago
		 * @param externalID Es el id externo
		 * @param idServicio Es el id del servicio seleccionado
		 * @param idMetodoPago Es el id del método de pago
		 * @param moneda Es la moneda del pago
		 * @return Mensajes error
		 */
		public static ResultData cycleLogic(String externalID, String idServicio, String idMetodoPago, String moneda) {

			// Raw ResultData: only status and message are filled. On a failed call both stay at
			// their defaults and no data is ever set.
			ResultData result = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getNotificacionLeida();
			RestClient.methodCallType = CallType.POST;

			// The body is built from the four caller values alone; nothing from the stored login
			// is added.
			RestClient.data = DataJsonStructure.cycleLogicJsonStructure(externalID, idServicio, idMetodoPago, moneda);

			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					result.status = responseJson.getString("status");
					result.message = responseJson.getString("message");
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Payment.cycleLogic", ex);
				result.status = "error";
				result.message = "Disculpe_Error";
			}
			return result;
		}

		/***
		 * Actualiza los datos de un pago
		 * @return Estado y mensaje de la actualización
		 */
		public static ResultData updatePayment(
				final String idPago,
				final String status_pago,
				final String monto,
				final String moneda,
				final String metodoPago,
				final String transactionId,
				final String razon,
				final String idCita) {

			ResultData queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getActualizaPago();
			RestClient.methodCallType = CallType.POST;

			UpdatePaymentRequest paymentRequest = new UpdatePaymentRequest();
			paymentRequest.idpago = idPago;
			paymentRequest.idmetodopago = metodoPago;
			// This overload upper-cases the status before sending, so approved becomes APPROVED. A
			// null status throws before the try and reaches the caller.
			paymentRequest.status_pago = status_pago.toUpperCase();
			paymentRequest.tranid = transactionId;
			paymentRequest.monto = monto;
			paymentRequest.moneda = moneda;
			// userhasaccount is always true and the origin is the app domain. The gateway, card,
			// authorization and parent transaction fields go out empty.
			paymentRequest.userhasaccount = true;
			paymentRequest.origen = Configurations.Connection.getDominio();
			paymentRequest.parent_tranid = "";
			paymentRequest.razon = razon;
			paymentRequest.pasarela_id = "";
			paymentRequest.ip = "";
			paymentRequest.paymenttype = "";
			paymentRequest.codigo_autorizacion = "";
			paymentRequest.digitos_tarjeta = "";
			RestClient.data = DataJsonStructure.updatePaymentJsonStructure(paymentRequest);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");

				}
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Payment.insertPayment", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}

		/***
		 * Actualiza los datos de un pago
		 * @return Estado y mensaje de la actualización
		 */
		public static ResultData updatePayment(
				final String idPago,
				final String status_pago,
				final String monto,
				final String moneda,
				final String metodoPago,
				final String transactionId,
				final String razon) {

			ResultData queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getActualizaPago();
			RestClient.methodCallType = CallType.POST;

			UpdatePaymentRequest paymentRequest = new UpdatePaymentRequest();
			paymentRequest.idpago = idPago;
			paymentRequest.idmetodopago = metodoPago;
			// Unlike the eight-argument overload, the status is sent exactly as passed, so the
			// caller must supply the letter case the server expects.
			paymentRequest.status_pago = status_pago;
			paymentRequest.tranid = transactionId;
			paymentRequest.monto = monto;
			paymentRequest.moneda = moneda;
			paymentRequest.userhasaccount = true;
			paymentRequest.origen = Configurations.Connection.getDominio();
			paymentRequest.parent_tranid = "";
			paymentRequest.razon = razon;
			paymentRequest.pasarela_id = "";
			paymentRequest.pasarela_id = "";
			paymentRequest.ip = "";
			paymentRequest.paymenttype = "";
			paymentRequest.codigo_autorizacion = "";
			paymentRequest.digitos_tarjeta = "";
			RestClient.data = DataJsonStructure.updatePaymentJsonStructure(paymentRequest);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");

				}
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Payment.insertPayment", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}


	}

	/**
	 * Appointment flow: validating a scheduled or queued consultation, scheduling one, entering
	 * and leaving the waiting queue, and recording follow-up requests and survey answers. Every
	 * method posts JSON with the bearer header and copies status and message from the reply.
	 */
	public static class Cita {

		/***
		 * Validar una cita programada
		 * @return Resultado de las validaciones de la cita
		 */
		public static ResultData<ValidacionesCitaResult> validacionesCitaP(String idPaciente, String idCita, boolean movil, String local, String recordtype) {

			ResultData<ValidacionesCitaResult> queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getValidacionesCitaP();
			RestClient.methodCallType = CallType.POST;

			// The request adds browser data from DataJsonStructure.browserJsonStructure to the
			// caller's five values.
			RestClient.data = DataJsonStructure.validacionesCitaPJsonStructure(new ValidacionesCitaPRequest(idPaciente, idCita, movil, local, recordtype, DataJsonStructure.browserJsonStructure()));
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {

					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");

					if (queryResult.isOk() && !responseJson.isNull("data")) {
						Gson gson = new GsonBuilder().create();
						// Gson maps data onto ValidacionesCitaResult only when the status passes
						// isOk and data is not null.
						ValidacionesCitaResult responseData = gson.fromJson(responseJson.getString("data"), ValidacionesCitaResult.class);
						queryResult.setData(responseData);
					}
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Cita.validateQuote", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}

		/***
		 * Validar una cita en fila
		 * @return Resultado de las validaciones de la cita
		 */
		public static ResultData<ValidacionesCitaResult> validacionesCita(String idPacienteUser, String idPacienteCita, String idServicio, String pais, String especialidad, String local, String recordtype,String codigoPromocional,Boolean nocobrar_forzado) {
			ResultData<ValidacionesCitaResult> queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();

			RestClient.methodCallType = CallType.POST;
			// movil is always true for requests built by this method.
			Boolean movil = true;

			// A non-empty promo code selects the promo-code endpoint and its body builder;
			// otherwise the plain validation endpoint is used. Both branches build the same
			// ValidacionesCitaRequest, so only the URL and the body format differ. A null code
			// throws before the try and reaches the caller.
			if(!codigoPromocional.isEmpty()){
				RestClient.url = Configurations.Address.getValidacionesCitaPromoCode();
				RestClient.data = DataJsonStructure.aplicaCodPromPagoCitaJsonStructure(new ValidacionesCitaRequest(idPacienteUser, idPacienteCita, idServicio, pais, "", local, recordtype, movil, "", codigoPromocional, DataJsonStructure.browserJsonStructure(),especialidad,nocobrar_forzado));
	 
			}else{
				RestClient.url = Configurations.Address.getValidacionesCita();
				RestClient.data = DataJsonStructure.validacionesCitaJsonStructure(new ValidacionesCitaRequest(idPacienteUser, idPacienteCita, idServicio, pais, "", local, recordtype, movil, "", codigoPromocional, DataJsonStructure.browserJsonStructure(),especialidad,nocobrar_forzado));
			}		
			
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {

					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");

					if (queryResult.isOk() && !responseJson.isNull("data")) {
						Gson gson = new GsonBuilder().create();
						ValidacionesCitaResult responseData = gson.fromJson(responseJson.getString("data"), ValidacionesCitaResult.class);
						queryResult.setData(responseData);
					}
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Cita.validateQuote", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}

		/***
		 * Saca al paciente de la cola
		 * @return Estado y mensaje de la operación
		 */
		public static ResultData sacardeCola(final String idPaciente, final Boolean abandono) {

			ResultData queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getSacarDeCola();
			RestClient.methodCallType = CallType.POST;

			RestClient.data = DataJsonStructure.sacardeColaJsonStructure(idPaciente, abandono);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Cita.sacardeCola", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}

		/***
		 * Programa una cita, con o sin código promocional
		 */
		public static ResultData programarCita(ValidarCitaProgramada validarCitaProgramada) {
			// Raw ResultData. Status becomes success only when the server says success; for any
			// other status it keeps its default, while message and data are still copied.
			ResultData queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();

			// The caller's object is modified in place. browser is filled here, and in the promo
			// branch especialidad and nCitaA are changed too, so the same object should not be
			// reused expecting its original state.
			validarCitaProgramada.browser = DataJsonStructure.browserJsonStructure();

			// With a promo code, the specialty is copied from nCitaA and nCitaA is cleared. The
			// object is then cloned into ValidarCitaProgramadaCodProm, so the promo body carries
			// the specialty at top level instead of the nested appointment. nCitaA must be
			// non-null on entry in both branches, or this code throws before the try.
			if (validarCitaProgramada.codigo != null && !validarCitaProgramada.codigo.isEmpty()) {
				RestClient.url = Configurations.Address.getValidacionesCitaPromoCode();

				validarCitaProgramada.especialidad = validarCitaProgramada.nCitaA.Especialidad__c;
				validarCitaProgramada.nCitaA = null;

				RestClient.data = DataJsonStructure.programarCitaJsonStructure(ValidarCitaProgramadaCodProm.cloneClass(validarCitaProgramada));
			} else {
				RestClient.url = Configurations.Address.getProgramarCita();

				SettingApp settings = new SettingApp();
				// The device token is the push registration id prefixed with Android:, so an id
				// abc gives Android:abc. It is set on the nested appointment only in the non-promo
				// branch.
				String deviceToken = "Android:" + settings.getRegistrationId();
				validarCitaProgramada.nCitaA.Device_Token__c = deviceToken;

				RestClient.data = DataJsonStructure.programarCitaJsonStructure(validarCitaProgramada);
			}

			RestClient.methodCallType = CallType.POST;
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				String stringJson = RestClient.ExecuteCall();

				JSONObject responseJson = new JSONObject(stringJson);
				if (RestClient.isSuccessCall) {
					// Status is copied only when it is success. Any other server status leaves the
					// default in place while the message is still taken.
					if (responseJson.getString("status").equals("success")) {
						queryResult.status = "success";
					}
					queryResult.message = responseJson.getString("message");

					Gson gson = new GsonBuilder().create();
					// data is parsed whatever the status. If the key is missing, getString throws
					// and the result turns into status error.
					ValidarCitaProgramadaRespuesta responseData = gson.fromJson(responseJson.getString("data"), ValidarCitaProgramadaRespuesta.class);
					queryResult.setData(responseData);
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Cita.insertQueue", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}

		/***
		 * Ingresa al paciente a la cola normal
		 * @return Resultado del ingreso a la cola
		 */
		public static ResultData ingresaraCola(
				final String idPaciente, final Boolean medipunto, final int minutosPacicente, String especialidad,
				String idCita, final String local, final String recordtype) {

			ResultData queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getIngresarCola();
			RestClient.methodCallType = CallType.POST;

			// The service id and country come from the stored login, not from parameters, so a
			// login must exist first. A null LoginInfo throws before the try and reaches the
			// caller.
			LoginInfo loginInfo = LoginInfoApp.getInstance().getLoginInfo();
			final InsertQueueRequest insertQueueRequest = new InsertQueueRequest();
			insertQueueRequest.idpaciente = idPaciente;
			insertQueueRequest.idservicio = loginInfo.idServicio;
			insertQueueRequest.flag_ptosalud = medipunto;
			insertQueueRequest.pais = loginInfo.pais;
			insertQueueRequest.idcontacto = "";
			insertQueueRequest.especialista = especialidad;
			insertQueueRequest.idcita_agendada = idCita;
			insertQueueRequest.isMobile = true;
			insertQueueRequest.browser = DataJsonStructure.browserJsonStructure();
			// Vital signs go out as 0.0, and the video tokens, device, user agent, address,
			// invoice and order fields as empty strings, because this method supplies none of
			// them.
			insertQueueRequest.minutos_paciente = minutosPacicente;
			insertQueueRequest.appId = Configurations.Connection.getDominio();
			insertQueueRequest.factura = "";
			insertQueueRequest.presion = "";
			insertQueueRequest.temperatura = 0.0;
			insertQueueRequest.frecuencia_cardiaca = 0.0;
			insertQueueRequest.peso = 0.0;
			insertQueueRequest.glicemia = 0.0;
			insertQueueRequest.tokbox_id = "";
			insertQueueRequest.token_paciente = "";
			insertQueueRequest.token_doctor = "";
			insertQueueRequest.token_control_calidad = "";
			insertQueueRequest.dispositivo = "";
			insertQueueRequest.user_agent = "";
			insertQueueRequest.ip = "";
			insertQueueRequest.orden_servicio = "";


			// local and recordType are sent only for medipunto requests and are blanked otherwise.
			// A null medipunto throws on unboxing before the try.
			if (medipunto) {
				insertQueueRequest.local = local;
				insertQueueRequest.recordType = recordtype;

			} else {
				insertQueueRequest.local = "";
				insertQueueRequest.recordType = "";

			}
			SettingApp settings = new SettingApp();
			String deviceToken = "Android:" + settings.getRegistrationId();
			insertQueueRequest.device_token = deviceToken;

			RestClient.data = DataJsonStructure.insertQueueJsonStructure(insertQueueRequest);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");

					if (queryResult.isOk() && !responseJson.isNull("data")) {

						Gson gson = new GsonBuilder().create();
						// On an accepted status with data present, data is mapped to
						// ingresaraColaResult; otherwise only status and message are returned.
						ingresaraColaResult responseData = gson.fromJson(responseJson.getString("data"), ingresaraColaResult.class);
						queryResult.setData(responseData);


					}
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Cita.ingresaraCola", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}

			return queryResult;
		}

		/***
		 * Registra que el paciente solicita seguimiento
		 * @return Es el JSONObject de respuesta
		 */
		public static ResultData pacienteSolicitaSeguimiento(String idPatient, String idService, String id) {
			ResultData queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getPacienteSolicitaSeguimiento();
			RestClient.methodCallType = CallType.POST;

			RestClient.data = DataJsonStructure.pacienteSolicitaSeguimientoJsonStructure(idPatient, idService, id);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					// The whole reply object is stored as data, so callers read any extra keys
					// from it directly. Status and message are also copied out.
					queryResult.setData(responseJson);
					queryResult.message = responseJson.getString("message");
					queryResult.status = responseJson.getString("status");
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Cita.pacienteSolicitaSeguimiento", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}


		/***
		 * Guarda la respuesta de una pregunta de encuesta
		 * @return Es el JSONObject de respuesta
		 */
		public static ResultData guardarRespuestaEncuesta(String idpaciente, String idpregunta, String idcita,  String textorespuesta, Integer numerorespuesta, String respuesta_abierta) {
			ResultData queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getGuardaRespuestaEncuesta();
			RestClient.methodCallType = CallType.POST;

			RestClient.data = DataJsonStructure.guardarRespuestaEncuestaJsonStructure(idpaciente, idpregunta, idcita,  textorespuesta, numerorespuesta, respuesta_abierta);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");
					// As in pacienteSolicitaSeguimiento, the full reply object is kept as data
					// next to the copied status and message.
					queryResult.setData(responseJson);
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Cita.pacienteSolicitaSeguimiento", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}
			return queryResult;
		}

	}

	/**
	 * Account flows: registration, login with password or SSO, country login settings, password
	 * change and reset, the notification read flag and profile updates. Replies that carry a user
	 * go through manipulacionLoginInfo, which also fills shared app state such as provider and
	 * survey lists.
	 */
	public static class Login {



		/***
		 * Crea un usuario con los datos de medipunto guardados
		 * @param patient Es el la clase de paciente
		 * @return Los datos de login del usuario creado
		 */
		public static ResultData<LoginInfo> insertPatient(PatientService patient, Context context, Boolean loginEspcial, String copiaPassword) {
			// Declared without a value. Each return path either builds a new ResultData or returns
			// an empty one.
			ResultData<LoginInfo> queryResult;

			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getInsertarPaciente();
			RestClient.methodCallType = CallType.POST;

			SettingApp settings = new SettingApp();
			String deviceToken = "Android:" + settings.getRegistrationId();
			String dominio = Configurations.Connection.getDominio();

			SharedPreferences settpreferenceMedipunto = context.getSharedPreferences(PREFERENCES_MEDIPUNTO, Context.MODE_PRIVATE);
			// The medipunto name, record type and plan come from the preferences file. Each
			// defaults to an empty string when it was never stored.
			InsertPatient insertPatientR = new InsertPatient(patient, false, "", "", dominio, "", false, "", "", true, settpreferenceMedipunto.getString("nombreMedipunto", ""), settpreferenceMedipunto.getString("recordTypeMedipunto", ""), settpreferenceMedipunto.getString("planMedipunto", ""),true);

			RestClient.data = DataJsonStructure.insertPatientJsonStructure(insertPatientR, loginEspcial, deviceToken, copiaPassword);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());
				// Only this branch returns the filled result. A failed call or any exception
				// returns an empty ResultData with no error status, unlike the other Login
				// methods.
				if (RestClient.isSuccessCall) {
					queryResult = new ResultData<>();
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");

					queryResult.setData(manipulacionLoginInfo(responseJson));
					return queryResult;
				}
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Login.insertPatient", ex);
			}

			return new ResultData<>();
		}

		/**
		 * Turns a login reply into LoginInfo and pushes side data into shared state: the provider
		 * list, the survey list and downloaded logo bitmaps. Images are fetched inline, so this
		 * does not return until each download does. Any exception is logged and yields null, so a
		 * caller can see success with null data.
		 */
		public static LoginInfo manipulacionLoginInfo(JSONObject json) {
			try {
				Gson gson = new GsonBuilder().create();
				// data is read as text and parsed by Gson. If data is JSON null, getString yields
				// the text null, Gson returns null, and the block below is skipped.
				LoginInfo responseData = gson.fromJson(json.getString("data"), LoginInfo.class);
				// When the server answers error with LoginExitoso_EscogerProveedor, data is an
				// object holding a Proveedores array, which is stored in ProveedoresList.
				if (json.get("status").equals("error") && json.get("message").equals("LoginExitoso_EscogerProveedor")) {

					ProveedoresList.setProveedores(json.getJSONObject("data").getJSONArray("Proveedores"));
				}

				if (responseData != null) {
					if (responseData.Encuesta != null) {
						// The survey list is replaced only when the reply includes one; otherwise
						// the previous list is left as it was.
						EncuestaApp.setEncuestaArrayList(responseData.Encuesta);
					}

					// A null secondary logo becomes an empty string, so the check below treats it
					// as present and takes the first branch. The else branch runs only when the
					// text is literally null.
					if (responseData.logoSecundario == null) {
						responseData.logoSecundario = "";
					}

					// A PoweredBy value equal to the text null is treated as absent, and no image
					// is fetched.
					if (responseData.PoweredBy != null && !responseData.PoweredBy.equals("null")) {
						responseData.PoweredByImage = BitmapDownloader.downloadBitmap(responseData.PoweredBy);
					}


					if (responseData.logoSecundario != null && !responseData.logoSecundario.equals("null")) {
						responseData.logoPrincipalImage = BitmapDownloader.downloadBitmap(responseData.logoPrincipal);
						responseData.logoSecundarioImage = BitmapDownloader.downloadBitmap(responseData.logoSecundario);
					} else {
						// The principal logo is downloaded in both branches. Only the secondary
						// logo depends on the check above.
						responseData.logoPrincipalImage = BitmapDownloader.downloadBitmap(responseData.logoPrincipal);
					}
				}
				return responseData;
			} catch (Exception e) {
				LogManager.Logger.logError("manipulacionLoginInfo", e);

			}
			return null;
		}

		/***
		 * Consulta los datos de login para el país
		 * @param dominio
		 * @param pais
		 * @return Objeto con los datos de login
		 */
		public static ResultData<DatosLoginPaisResponse> datosLoginPais(String dominio, String pais) {
			// This empty object is attached as data whenever the status is not success. After a
			// successful HTTP call, callers therefore get a non-null object either way.
			DatosLoginPaisResponse datosLoginPaisResponse = new DatosLoginPaisResponse();
			ResultData<DatosLoginPaisResponse> queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();

			RestClient.url = Configurations.Address.getDatosLoginPais();
			RestClient.methodCallType = CallType.POST;

			DatosLoginPacienteRequest datosLoginRequest = new DatosLoginPacienteRequest(dominio, pais);

			RestClient.data = DataJsonStructure.datosLoginPaisJsonStructure(datosLoginRequest);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());
				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");
					// Example: status success parses data into DatosLoginPaisResponse, while
					// status error attaches the empty object built at the start.
					queryResult.setData(queryResult.status.equals("success") ? new GsonBuilder().create().fromJson(responseJson.getString("data"), DatosLoginPaisResponse.class) : datosLoginPaisResponse);
				}
			} catch (JSONException ex) {
				// Only JSONException is caught here. Other runtime exceptions, such as a Gson
				// syntax error, reach the caller.
				LogManager.Logger.logError("SalesForceService.Login.datosLoginPais", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}

			return queryResult;
		}


		/***
		 * Autentica a un usuario SSO
		 * @param cadena Cadena recibida desde la llamada SSO
		 * @param partner Id del proveedor que creó la cadena de SSO
		 * @return Objeto de información del usuario
		 */
		public static ResultData<LoginInfo> loginUserWithSSO(String cadena, String partner) {
			final SettingApp settings = new SettingApp();
			String deviceToken = "Android:" + settings.getRegistrationId();
			final String dominio = Configurations.Connection.getDominio();

			// The SSO body carries the received string, the partner id, the app domain, a true
			// flag and the device token; the remaining slots go empty.
			LoginSSOStructure salesForceSSO = new LoginSSOStructure(cadena, partner,
					dominio, "", "", "", true, deviceToken, "");

			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getLoginSSO();
			RestClient.methodCallType = CallType.POST;
			RestClient.data = DataJsonStructure.loginSSOJsonStructure(salesForceSSO);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			ResultData<LoginInfo> resultado = new ResultData<>();
			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");
					// LoginInfo is built by manipulacionLoginInfo whatever the status, so provider
					// lists and logos are processed even for error replies.
					resultado.setData(manipulacionLoginInfo(responseJson));
				} else return new ResultData<>();

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Login.loginUser", ex);
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			}
			return resultado;
		}

		/**
		 * Autentica a los usuarios en plataforma
		 * @param userName Es el usuario a autenticar
		 * @param password Es la contraseña del usuario
		 * @return Objeto con los datos del usuario
		 */
		public static ResultData<LoginInfo> loginUser(String userName, String password, String local, String recordtype, String dominio_proveedor,
		                                              Boolean proveedor_especificado) {
			final SettingApp settings = new SettingApp();
			String deviceToken = "Android:" + settings.getRegistrationId();

			String dominio = Configurations.Connection.getDominio();
			String dominioLogin = dominio;

			// The provider's domain replaces the app domain only when the flag is set and the
			// domain is non-empty. A null flag, or a null domain with the flag set, throws before
			// the try.
			if (proveedor_especificado && !dominio_proveedor.isEmpty()) {
				dominioLogin = dominio_proveedor;
			}

			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getLogin();
			RestClient.methodCallType = CallType.POST;

			// The stored two-factor cookie value from SettingApp is sent with the credentials,
			// together with the chosen login domain and the device token.
			LoginStructure salesForceLogin = new LoginStructure(userName, password,
					dominioLogin, "", false, "", "",
					local, recordtype, true, deviceToken, proveedor_especificado,settings.getValorCookie2FA());

			RestClient.data = DataJsonStructure.loginJsonStructure(salesForceLogin);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			ResultData<LoginInfo> resultado = new ResultData<>();
			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");
					resultado.setData(manipulacionLoginInfo(responseJson));
				} else return new ResultData<>();

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Login.loginUser", ex);
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			}
			return resultado;
		}

		/***
		 * Crea un usuario o lo actualiza
		 * @param patient
		 * @param local
		 * @param recordtype
		 * @return
		 */
		public static ResultData<LoginInfo> insertPatient(PatientService patient, String local, String recordtype, String dominioMedipunto, String idplan, String copiaPassword) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getInsertarPaciente();
			RestClient.methodCallType = CallType.POST;

			String dominio = Configurations.Connection.getDominio();

			// Falls back to the app domain when either local or dominioMedipunto is empty. For
			// example, an empty local with a medipunto domain given still sends the app domain.
			if (local.isEmpty() || dominioMedipunto.isEmpty()) {
				dominioMedipunto = dominio;
			}

			// The device token is built inline from the registration id. The plan id and the
			// password copy pass through from the caller unchanged.
			RestClient.data = DataJsonStructure.insertPatientJsonStructure(new InsertPatient(patient, false, "", "",
					dominioMedipunto, "", false, "", "", true, local, recordtype,idplan,true), false, "Android:" + new SettingApp().getRegistrationId(), copiaPassword);

			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			ResultData<LoginInfo> resultado = new ResultData<>();
			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");
					resultado.setData(manipulacionLoginInfo(responseJson));
				} else return new ResultData<>();

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Login.insertPatient", ex);
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			}
			return resultado;
		}

		/***
		 * Registra el cambio de la clave
		 * @param userName Es el usuario a confirmar
		 * @param oldPassword Es la clave vigente
		 * @param newPassword Es la nueva clave
		 * @return
		 */
		public static ResultData<LoginInfo> changePassword(String userName, String oldPassword, String newPassword, String copiaPassword, String dominio, String local, String recordtype) {
			final SettingApp settings = new SettingApp();
			String deviceToken = "Android:" + settings.getRegistrationId();
			String dominioCambio;

			// An empty dominio means the app's own domain. A null one throws before the try.
			if (dominio.isEmpty()) {
				dominioCambio = Configurations.Connection.getDominio();
			} else {
				dominioCambio = dominio;
			}

			ResultData<LoginInfo> resultado = new ResultData<>();

			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getCambioLogin();
			RestClient.methodCallType = CallType.POST;

			ChangePassword changePassword = new ChangePassword(oldPassword, newPassword, "",
					false, deviceToken, userName, dominioCambio, "", false,
					"", "", local, recordtype, true,copiaPassword);

			RestClient.data = DataJsonStructure.changePasswordJsonStructure(changePassword);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());
				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");
					// User data is rebuilt only on an accepted status with data present. An error
					// reply returns status and message alone.
					if (resultado.isOk() && !responseJson.isNull("data")) {
						resultado.setData(manipulacionLoginInfo(responseJson));
					}
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Login.changePassword", ex);
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			}
			return resultado;
		}

		/**
		 * Marca una notificación como leida
		 * @param idNotificacion Es el id de la notificación que se va a marcar como leída
		 * @param idPaciente Es el id del paciente
		 * @return Mensajes
		 */
		public static ResultData marcarNotificacionLeida(String idNotificacion, String idPaciente) {
			ResultData queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getNotificacionLeida();
			RestClient.methodCallType = CallType.POST;

			RestClient.data = DataJsonStructure.notificacionLeidaJsonStructure(idNotificacion, idPaciente);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");
				}

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Login.marcarNotificacionLeida", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
				return queryResult;
			}
			return queryResult;
		}

		/***
		 * Consulta para reseteo de clave
		 * @param userName Es el usuario que solicita el reseteo
		 * @return Resultado de la recuperación de la clave
		 */
		public static ResultData<ResetPasswordResult> resetPassword(String userName, String local, String recordtype, String dominio_proveedor, Boolean proveedor_especificado,
		                                                            boolean EmailLocal, String email, boolean segunda_llamada) {

			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getRecuperarPassword();
			RestClient.methodCallType = CallType.POST;

			String dominio = Configurations.Connection.getDominio();

			// Same provider-domain rule as loginUser: the override applies only when the flag is
			// set and the domain is non-empty.
			if (proveedor_especificado && !dominio_proveedor.isEmpty()) {
				dominio = dominio_proveedor;
			}

			RestClient.data = DataJsonStructure.resetPasswordJsonStructure(new ResetPassword(userName, dominio, "", false, "",
					"", local, recordtype, true, proveedor_especificado, EmailLocal, email, segunda_llamada));

			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			ResultData<ResetPasswordResult> resultado = new ResultData<>();
			try {
				String respuesta = RestClient.ExecuteCall();
				JSONObject responseJson = new JSONObject(respuesta);
				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");

						// An error reply with RecuperacionExitosa_EscogerProveedor carries a
						// provider list, which is stored in ProveedoresList. Only a success reply
						// parses data into ResetPasswordResult; other statuses return status and
						// message alone.
						if (responseJson.get("status").equals("error") && responseJson.get("message").equals("RecuperacionExitosa_EscogerProveedor")) {
							ProveedoresList.setProveedores(responseJson.getJSONObject("data").getJSONArray("Proveedores"));
						} else if (resultado.status.equals("success")) {
							resultado.setData(new GsonBuilder().create().fromJson(responseJson.getString("data"), ResetPasswordResult.class));
						}
				} else return new ResultData<>();
			} catch (JSONException ex) {
				// A JSON problem is reported as status error without logging or a crash report.
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Login.resetPassword", ex);

				// Other exceptions are logged and sent to Crashlytics. The report is tagged with
				// the user id and every input of this call as custom keys, so it can be matched to
				// the request.
				FirebaseCrashlytics.getInstance().setUserId(userName);
				FirebaseCrashlytics.getInstance().setCustomKey("username",userName);
				FirebaseCrashlytics.getInstance().setCustomKey("dominio",dominio);
				FirebaseCrashlytics.getInstance().setCustomKey("local",local);
				FirebaseCrashlytics.getInstance().setCustomKey("recordtype",recordtype);
				FirebaseCrashlytics.getInstance().setCustomKey("dominio",dominio);
				FirebaseCrashlytics.getInstance().setCustomKey("dominio_proveedor",dominio_proveedor);
				FirebaseCrashlytics.getInstance().setCustomKey("proveedor_especificado",Boolean.toString(proveedor_especificado));
				FirebaseCrashlytics.getInstance().setCustomKey("EmailLocal",Boolean.toString(EmailLocal));
				FirebaseCrashlytics.getInstance().setCustomKey("email",email);
				FirebaseCrashlytics.getInstance().setCustomKey("segunda_llamada",Boolean.toString(segunda_llamada));
				FirebaseCrashlytics.getInstance().recordException(ex);

				resultado.status = "error";
				resultado.message = "Disculpe_Error";
				return resultado;
			}
			return resultado;
		}

		public static ResultData modificaPaciente(String idpaciente, String cedula, Date fechaNacimiento, String telefono,
		                                          String aseguradora, boolean isDependent, String optionalEmail) {
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getModificaPaciente();
			RestClient.methodCallType = CallType.POST;

			// The dependent flag is forced true whenever optionalEmail is non-empty, so an email
			// with isDependent false still sends true. Only the id, cedula, birth date, phone,
			// insurer and email carry values; the rest go empty. A null optionalEmail throws
			// before the try.
			RestClient.data = DataJsonStructure.updatePatientJsonStructure(idpaciente, "", "", cedula, fechaNacimiento, "", telefono, "", "", "", "", "", "", "", "", "", "", !optionalEmail.isEmpty() ? true : isDependent, false, aseguradora, optionalEmail);
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			ResultData resultado = new ResultData<>();
			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					resultado.status = responseJson.getString("status");
					resultado.message = responseJson.getString("message");
				} else return new ResultData<>();

			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.Login.modificaPaciente", ex);
				resultado.status = "error";
				resultado.message = "Disculpe_Error";
			}
			return resultado;
		}

	}

	/**
	 * Obtains the OAuth session and formats the bearer header that every other call in this file
	 * sends.
	 */
	public static class Session {
		/**
		 * Posts the password grant as form values with the configured client and user credentials.
		 * On success it copies the token data into a LoginResponse and stores the instance URL in
		 * SalesForceConfigurationApp. A failed call returns a LoginResponse with nothing set, and
		 * only JSONException is caught.
		 */
		public static LoginResponse CreateSession() {
			LoginResponse sessionResponse = new LoginResponse();

			final RestClientSession RestClient = new RestClientSession();
			RestClient.url = Configurations.Address.getOAuth();
			RestClient.methodCallType = CallType.POST;

			RestClient.addValuePair("grant_type", "password");
			RestClient.addValuePair("client_id", Configurations.Connection.getConsumerKey());
			RestClient.addValuePair("client_secret", Configurations.Connection.getConsumerSecret());
			RestClient.addValuePair("username", Configurations.Connection.getUsernameSalesForce());
			RestClient.addValuePair("password", Configurations.Connection.getPasswordSalesForce());

			try {
				JSONObject response = new JSONObject(RestClient.ExecuteCall());
				if (RestClient.isSuccessCall) {
					sessionResponse.id = response.getString("id");
					sessionResponse.accessToken = response.getString("access_token");
					sessionResponse.instanceUrl = response.getString("instance_url");
					sessionResponse.signature = response.getString("signature");
					sessionResponse.tokenType = response.getString("token_type");

					SalesForceConfigurationApp.setServerAddress(sessionResponse.instanceUrl);
				}
			} catch (JSONException ex) {
				LogManager.Logger.logError("SalesForceService.Session.LoginResponse", ex);
			}

			return sessionResponse;
		}

		/**
		 * Reads the access token from SalesForceData on every call, so a newer token is used by
		 * the next request. If the token is null, the header reads Bearer null.
		 */
		public static String CreateBearer() {
			return String.format("Bearer %s", SalesForceData.Session.getSessionAccessToken());
		}
	}

	/**
	 * Switches the medipunto mode of this device on or off on the server and returns the
	 * activation data.
	 */
	public static class ActivateMedipunto {
		/***
		 * Activa o desactiva un medipunto para el dispositivo
		 * @return Datos del medipunto activado
		 */
		public static ResultData<ActivateMedipuntoResponse> activateMedipunto(String dominio, String idDispositivo,
		                                                                      boolean activar, String modeloDispositivo,
		                                                                      String sistemaOperativo, String version) {
			// Starts as an empty object, so data is never null after a successful call, even when
			// nothing is parsed.
			ActivateMedipuntoResponse responseData = new ActivateMedipuntoResponse();
			ResultData<ActivateMedipuntoResponse> queryResult = new ResultData<>();
			SettingApp settings = new SettingApp();
			String deviceToken = "Android:" + settings.getRegistrationId();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getActivarMedipunto();
			RestClient.methodCallType = CallType.POST;

			RestClient.data = DataJsonStructure.activateMedipuntoJsonStructure(new ActivateMedipuntoStructure(dominio, idDispositivo, activar, modeloDispositivo, sistemaOperativo, version, deviceToken));
			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				JSONObject responseJson = new JSONObject(RestClient.ExecuteCall());

				if (RestClient.isSuccessCall) {
					// Data is parsed only when activating and the reply message is
					// Medipunto_Activado. Deactivation, or any other message, keeps the empty
					// object. Status and message are then copied from the reply in every case.
					if (activar) {
						if (responseJson.getString("message").equals("Medipunto_Activado")) {
							Gson gson = new GsonBuilder().create();
							responseData = gson.fromJson(responseJson.getString("data"), ActivateMedipuntoResponse.class);
							queryResult.message = responseJson.getString("message");
						} else {
							queryResult.message = responseJson.getString("message");
						}
					} else {
						queryResult.message = responseJson.getString("message");
					}
					queryResult.status = responseJson.getString("status");
					queryResult.message = responseJson.getString("message");
					queryResult.setData(responseData);
				}

			} catch (JSONException ex) {
				// Only JSONException is handled here. A Gson parse failure propagates to the
				// caller.
				LogManager.Logger.logError("SalesForceService.Activate.Medipunto", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
			}

			return queryResult;
		}
	}

	/**
	 * Writes audit and video-call logs. Both methods return the raw reply body as data on success
	 * and leave status unset.
	 */
	public static class LogSalesForce {
		/**
		 * Insertar un Log en SalesForce
		 * @param interfaz
		 * @param accion
		 * @param nombreUsuario
		 * @param cedula
		 * @param idPaciente
		 * @return Mensajes error
		 */
		public static ResultData<String> insertLog(
				String interfaz, String accion, String nombreUsuario, String cedula, String idPaciente) {

			ResultData<String> queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getInsertarLog();
			RestClient.methodCallType = CallType.POST;

			InsertLogRequest data = new InsertLogRequest();
			data.from_interfaz = interfaz;
			data.accion = accion;
			// The search, patient, invoice, contact and network fields go as empty strings and
			// cookies as false. The app domain is sent in the URL field.
			data.resultado_log = "";
			data.busqueda_por = "";
			data.termino_busqueda = "";
			data.nombre_de_usuario = nombreUsuario;
			data.datos_nuevo_paciente = "";
			data.datos_paciente = "";
			data.nacionalidad = "";
			data.num_factura = "";
			data.idpaciente = idPaciente;
			data.idcontacto = "";
			data.idaccount = "";
			data.URL = Configurations.Connection.getDominio();
			data.user_agent = "";
			data.cookies = false;
			data.ip = "";
			data.browser = DataJsonStructure.browserJsonStructure();

			// TextUtils.isEmpty covers both null and the empty string, so cedula is never null in
			// the request.
			if (!TextUtils.isEmpty(cedula)) {
				data.cedula = cedula;
			} else {
				data.cedula = "";
			}
			RestClient.data = DataJsonStructure.insertLogJsonStructure(data);

			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				final String res = RestClient.ExecuteCall();

				if (RestClient.isSuccessCall) {
					// On success, the raw response text becomes the data while status and message
					// stay unset. A failed call returns the result with nothing set.
					queryResult.setData(res);
				}
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.LogSalesForce.insertLog", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
				return queryResult;
			}

			return queryResult;
		}


		/**
		 * Insertar un log de una videoconferencia
		 * @param idFilaPacientes
		 * @param log
		 * @return Mensajes error
		 */
		public static ResultData<String> logVideoConferencia(String idFilaPacientes, String log) {

			ResultData<String> queryResult = new ResultData<>();
			final RestClientSalesForce RestClient = new RestClientSalesForce();
			RestClient.url = Configurations.Address.getLogVideo();
			RestClient.methodCallType = CallType.POST;

			// The video log pairs the queue entry id with the log text. The reply is returned the
			// same way as in insertLog.
			RestClient.data = DataJsonStructure.logVideoConferenciaJsonStructure(idFilaPacientes, log);

			RestClient.addHeader("Authorization", Session.CreateBearer());
			RestClient.isJSONPush = true;

			try {
				final String res = RestClient.ExecuteCall();

				if (RestClient.isSuccessCall) {
					queryResult.setData(res);
				}
			} catch (Exception ex) {
				LogManager.Logger.logError("SalesForceService.LogSalesForce.logVideoConferencia", ex);
				queryResult.status = "error";
				queryResult.message = "Disculpe_Error";
				return queryResult;
			}

			return queryResult;
		}

	}



}
