/*
 * Serializable appointment record held as strings. Its isCancelable method decides whether the
 * appointment is still far enough away to cancel. It parses fechaYHoraC as a UTC timestamp,
 * subtracts the current time and compares the whole minutes left with the given hour limit.
 */
package com.galviren.library.domain;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CitaProgramada implements Serializable {

	public String fechaYHoraC = "";
	public String fechaDeseada = "";
	public String patientName = "";
	public String statusC = "";
	public String doctorName = "";
	public String Id = "";
	public String IdentificadorCita = "";
	public String Especialidad = "";
	public String patientID = "";
	public String doctorID = "";
	
	public boolean isCancelable(int minimoHorasAntesCancelar) {
		
		// An empty time skips parsing and counts as cancelable.
		if (fechaYHoraC.isEmpty()) {
			return true;
		}
		// Built per call, so no formatter instance is shared between calls.
		final SimpleDateFormat formatterDataObj = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+'SSSS");
		try {
			/*
			 * Pasar zona a UTC
			 */
			formatterDataObj.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date fechaDeLaCita = formatterDataObj.parse(fechaYHoraC);
			Date fechaEnUtcActual = new Date();
			long milliDiff = fechaDeLaCita.getTime() - fechaEnUtcActual.getTime();
			// Appointments at or before the current time are not cancelable.
			if (milliDiff <= 0) {
				return false;
			}
			// Integer division drops seconds. With a 2-hour limit (120 minutes), 121 minutes left
			// allows cancelling, while 120 minutes 59 seconds truncates to 120 and is refused by
			// the <= check.
			long minutos = milliDiff / (60 * 1000);
			int minutesForCancel = minimoHorasAntesCancelar * 60;

			if (minutos <= minutesForCancel) {
				return false;
			}
		} catch (ParseException e) {
			// Text that cannot be parsed is treated as not cancelable.
			e.printStackTrace();
			return false;
		}

		return true;
	}
}
