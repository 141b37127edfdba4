/*
 * Builds one row per scheduled appointment for the appointments screen. The adapter keeps its own
 * list, and getCount and getItem read that list rather than the superclass storage. Each row shows
 * the patient, doctor, specialty, status and date, a go-to button timed by the entry window, and a
 * cancel button when the specialty's minimum notice allows it. Cancelling asks for confirmation
 * and then runs an async task. Button handlers cast the context to MyAppointmentsActivity, so the
 * adapter is meant to be used from that screen.
 */
package com.galviren.controls;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.beldero.beldero1.ui.MyAppointmentsActivity;
import com.beldero.beldero1.ui.asynctask.CancelarCitaAsyncTask;
import com.galviren.library.domain.CitaProgramada;
import com.galviren.library.domain.Especialidad;
import com.galviren.library.domain.EspecialidadApp;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.store.setting.SettingApp;
import com.galviren.utilities.MinutosAntelacionEntradaCitaTimeConverter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.TimeZone;

public class MyAppointmentRowAdapter extends ArrayAdapter<CitaProgramada> {
	/**
	 * Backing list used by getCount and getItem. It is replaced by reference in swapItems and
	 * setCitasP, and it is not copied.
	 */
	private List<CitaProgramada> citasP = new ArrayList<CitaProgramada>();
	Context aContext;

	/**
	 * These view fields are overwritten on every getView call, so they only ever point at the most
	 * recently built row.
	 */
	private TextView appointmentSpecialist;
	private TextView appointmentDate;
	private TextView patient;
	private TextView doctor;
	private TextView appointmentStatus;
	private RelativeLayout RelativeAppointment;
	private Button cancelarCita;
	private Button goToAppointment;
	private int pos;
	private LoginInfo loginInfo;

	private Optional<Especialidad> especialidad;

	private Typeface semiBoldFont;

	private Typeface lightFont;

	private Typeface regularFont;

	DialogInformation dialogInformation;

	public MyAppointmentRowAdapter(Context context, int textViewResourceId) {
		super(context, textViewResourceId);
		aContext = context;
	}

	SettingApp settings;
	/**
	 * Replaces the list and refreshes the view. setCitasP replaces the list too but does not
	 * notify, so the screen updates only on the next redraw.
	 */
	public void swapItems(List<CitaProgramada> cp) {
		this.citasP = cp;
		notifyDataSetChanged();
	}

	/**
	 * Adds the item to both the adapter's own list and the superclass storage. Only the first one
	 * matters for getCount and getItem.
	 */
	public void add(CitaProgramada object) {
		citasP.add(object);
		super.add(object);
	}

	public int getCount() {
		return this.citasP.size();
	}

	@Override
	public CitaProgramada getItem(int index) {
		return this.citasP.get(index);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// get row view
		LayoutInflater inflater = (LayoutInflater) this.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated each time and convertView is never reused.
		View activityRowView = inflater.inflate(
				R.layout.appointment_row_adapter, parent, false);
		lightFont = FontsUtils.getMonserratLight(aContext);
		semiBoldFont = FontsUtils.getMonserratSemiBold(aContext);
		regularFont = FontsUtils.getMonserratRegular(aContext);

		appointmentDate = (TextView) activityRowView
				.findViewById(R.id.appointmentDate);
		appointmentDate.setTypeface(regularFont);
		appointmentSpecialist = (TextView) activityRowView
				.findViewById(R.id.appointmentSpecialist);
		appointmentSpecialist.setTypeface(regularFont);
		patient = (TextView) activityRowView.findViewById(R.id.patient);
		patient.setTypeface(lightFont);
		doctor = (TextView) activityRowView.findViewById(R.id.doctor);
		doctor.setTypeface(lightFont);
		appointmentStatus = (TextView) activityRowView
				.findViewById(R.id.appointmentStatus);

		goToAppointment = (Button)activityRowView.findViewById(R.id.goToAppointment);
		// The position is stored on the button and read back on click, so the handler looks up the
		// item that was current when it was tapped.
		goToAppointment.setTag(position);
		goToAppointment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (aContext instanceof MyAppointmentsActivity) {
					int position = (int) v.getTag();
					CitaProgramada currentCitaP = getItem(position);
					// Before validation, the user's current specialty is set to the appointment's
					// specialty, so later screens use the matching specialty data.
					EspecialidadApp.getInstance().setEspecialidad(LoginInfoApp.getInstance().getLoginInfo().getCurrentSpecialty(currentCitaP.Especialidad));
					((MyAppointmentsActivity) aContext).validarCitaP(currentCitaP);
				}

			}

		});

		pos = position;
		CitaProgramada citaPItem = getItem(position);

		this.loginInfo = LoginInfoApp.getInstance().getLoginInfo();
		// The specialty is matched by exact name. If no specialty matches, the cancel button stays
		// hidden.
		especialidad = loginInfo.especialidades.stream().filter(x -> x.nombre.equals(citaPItem.Especialidad)).findFirst();

		// The check uses the exact status string. Any other value is treated as not yet confirmed:
		// the doctor and status show placeholder text, the date is hidden and the status is grey.
		if (citaPItem.statusC.equals("Confirmada")) {
			doctor.setText(citaPItem.doctorName);
			appointmentStatus.setTypeface(semiBoldFont);
			appointmentDate.setText(getCitaPDate(citaPItem));
			appointmentStatus.setText(aContext.getResources().getString(R.string.confirmada));
			// The go-to button is only made visible here. A confirmed appointment outside the
			// entry window keeps the layout's default visibility.
			if(showButton(citaPItem)){
				goToAppointment.setVisibility(View.VISIBLE);
			}
		} else {
			doctor.setText(aContext.getResources().getString(R.string.porAsignar));
			appointmentStatus.setText(aContext.getResources().getString(R.string.porConfirmar));
			appointmentDate.setVisibility(View.GONE);
			appointmentStatus.setTypeface(lightFont);
			appointmentStatus.setTextColor(aContext.getResources().getColor(R.color.brownish_grey));
		}
		
		// The cancel button appears only when the matched specialty's minimum hours before
		// cancelling still allow it at the moment the row is built.
		if (especialidad.isPresent() && citaPItem.isCancelable(especialidad.get().MinimoHorasAntesCancelar)) {
			cancelarCita = (Button) activityRowView.findViewById(R.id.cancelarCita);
			cancelarCita.setVisibility(View.VISIBLE);
			cancelarCita.setOnClickListener(v -> {
				callCancelarCita(citaPItem);
			});
		}
		String especialidadName = Especialidad.getKeyNombre(citaPItem.Especialidad);
		appointmentSpecialist.setText(Especialidad.getKeyValue(aContext, especialidadName));
		
		String citaMessage = aContext.getResources().getString(R.string.citaPara);
		String EN = String.format(citaMessage, citaPItem.patientName);
		patient.setText(EN);

		return activityRowView;
	}

	private void callCancelarCita(CitaProgramada citaPItem) {
		dialogInformation = new DialogInformation();
		dialogInformation.setTitulo(getContext().getString(R.string.labelaviso));
		dialogInformation.setTextOkButton(getContext().getString(R.string.OK));
		dialogInformation.setWithTitle(true);
		Optional<Especialidad> especialidad = LoginInfoApp.getInstance().getLoginInfo().especialidades.stream()
				.filter(x -> x.nombre.equals(citaPItem.Especialidad)).findFirst();

		// The condition is checked again at click time, because time may have passed since the row
		// was drawn and the appointment may no longer be cancellable.
		if (especialidad.isPresent() && citaPItem.isCancelable(especialidad.get().MinimoHorasAntesCancelar)) {
			//Show Dialog
			dialogInformation.setCancelOkButtons();
			dialogInformation.setTextCancelButton(getContext().getString(R.string.cancel_button));
			String cancelarPregunta = getContext().getString(R.string.cancelar_cita_pregunta);
			dialogInformation.setContent(cancelarPregunta);
			dialogInformation.setDialogInformationListener(b -> {
				if (b) {
					// Only a positive answer from the dialog starts the cancellation, passing the
					// appointment Id to the async task.
					new CancelarCitaAsyncTask(aContext).execute(citaPItem.Id);
				}
			});
		} else {
			// The refusal message is formatted with the specialty's minimum number of hours.
			String cancelarNoPosible = String.format(getContext().getString(R.string.cancelar_cita_no_se_puede),
					especialidad.get().getMinimoHorasAntesCancelar());
			dialogInformation.setContent(cancelarNoPosible);
		}
		dialogInformation.show(((MyAppointmentsActivity) aContext).getFragmentManager(), "infoCancelarCita");
	}

	private boolean showButton(CitaProgramada citaPItem) {
		Resources aResources = aContext.getResources();
		Configuration config = aResources.getConfiguration();
		
		// When settings are present, the app language replaces the locale on the configuration
		// object returned by getResources().
		if (settings != null && config != null) {
			Locale locale = new Locale(settings.getAppLanguage());
			config.locale = locale;
		}
		
		// The stored timestamp is parsed in GMT. The digits after '+' are matched by a pattern
		// field and are not applied as a zone offset.
		SimpleDateFormat timeFormatStorage = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'+'SSSS", config.locale);
		timeFormatStorage.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date dateNow = null;
		try {
			dateNow = timeFormatStorage.parse(citaPItem.fechaYHoraC);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		TimeZone timeZone = Calendar.getInstance().getTimeZone();
		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
		timeFormat.setTimeZone(timeZone);
		String localTime = timeFormat.format(dateNow);
		
		Calendar calInit = Calendar.getInstance();
		// This is the appointment time minus now, in milliseconds. It is positive before the
		// appointment and negative after it.
		Long timeInitDifToDate = dateNow.getTime() - calInit.getTimeInMillis();
		
		Long minutosAntelacionEntradaCita = MinutosAntelacionEntradaCitaTimeConverter.getMinutosAntelacionEntradaCita(citaPItem, LoginInfoApp.getInstance().getLoginInfo());
		
		// The button shows when the remaining time is at or below the converter's value. For
		// example, an appointment 600000 ms away qualifies if the converter returns at least
		// 600000. A past appointment always qualifies.
		return timeInitDifToDate <= minutosAntelacionEntradaCita;
	}

	/**
	 * Parses the stored timestamp as UTC and formats it with the 24-hour or 12-hour pattern from
	 * resources, depending on the user's MostrarHoraMilitar flag. Formatting uses the device's
	 * default time zone. If parsing fails, it returns an empty string.
	 */
	public String getCitaPDate(CitaProgramada citaPItem) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS'+'SSSS");
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		String confirmedCita = "";
		try {
			Date parseDate = dateFormat.parse(citaPItem.fechaYHoraC);
			if(LoginInfoApp.getInstance().getLoginInfo().MostrarHoraMilitar)	{
				SimpleDateFormat confirmedDateFormat = new SimpleDateFormat(aContext
						.getResources().getString(R.string.confirmedDateFormatM));
				confirmedCita = confirmedDateFormat.format(parseDate);

			}else{
				SimpleDateFormat confirmedDateFormat = new SimpleDateFormat(aContext
						.getResources().getString(R.string.confirmedDateFormat));
				confirmedCita = confirmedDateFormat.format(parseDate);
			}



		} catch (ParseException e) {
			e.printStackTrace();
		}
		System.out.println("appointmet Date: " + confirmedCita);
		return confirmedCita;
	}

	public void setCitasP(List<CitaProgramada> citas) {
		this.citasP = citas;

	}

}
