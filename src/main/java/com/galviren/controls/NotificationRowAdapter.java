package com.galviren.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldero.beldero1.R;
import com.galviren.library.domain.store.ConfigurateNotificacion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Rows come from notificaciones, not from the superclass storage.
 */
public class NotificationRowAdapter extends ArrayAdapter<ConfigurateNotificacion> {
	private List<ConfigurateNotificacion> notificaciones = new ArrayList<ConfigurateNotificacion>();
	Context aContext;
	private TextView tituloNotificacion;
	private TextView detalleNotificacion;
	private ImageView btnAbrirNotificacion;
	private TextView fechaNotificacion;
	private RelativeLayout RelativeNotification;
	private View unreadNotificacion;
	private int pos;

    public NotificationRowAdapter(Context context, int textViewResourceId) {		
        super(context, textViewResourceId);
        aContext = context;
    }
    
    public void swapItems(List<ConfigurateNotificacion> cn) {
        this.notificaciones = cn;
        notifyDataSetChanged();
    }

    public void add(ConfigurateNotificacion object) {
        notificaciones.add(object);
        super.add(object);
    }

    public int getCount() {
        return this.notificaciones.size();
    }

    public ConfigurateNotificacion getItem(int index) {
        return this.notificaciones.get(index);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // get row view
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View activityRowView = inflater.inflate(R.layout.notification_row_adapter, parent, false);
		tituloNotificacion = (TextView) activityRowView.findViewById(R.id.tituloNotificacion);
		// Typefaces are loaded from assets on every row.
		Typeface tf =Typeface.createFromAsset(aContext.getApplicationContext().getAssets(), "fonts/Montserrat-Bold.ttf");
		tituloNotificacion.setTypeface(tf);
		
		tf =Typeface.createFromAsset(aContext.getApplicationContext().getAssets(), "fonts/Montserrat-Light.ttf");
		detalleNotificacion = (TextView) activityRowView.findViewById(R.id.detalleNotificacion);
		detalleNotificacion.setTypeface(tf);
		fechaNotificacion =  (TextView) activityRowView.findViewById(R.id.fechaNotificacion);
		fechaNotificacion.setTypeface(tf);
		btnAbrirNotificacion =  (ImageView) activityRowView.findViewById(R.id.btnAbrirNotificacion);
		RelativeNotification =  (RelativeLayout) activityRowView.findViewById(R.id.RelativeNotification);
		unreadNotificacion = (View)  activityRowView.findViewById(R.id.unreadView);
    	
    	pos=position;
		
		ConfigurateNotificacion NotificationItem = getItem(position);

		// The unread marker is hidden only for the exact string "true". Otherwise it keeps the
		// layout's visibility.
		if(NotificationItem.getNotificacionLeida().equals("true")){
			unreadNotificacion.setVisibility(View.INVISIBLE);
		}
		// The open button follows the same rule: visible only for the string "true".
		if(NotificationItem.getMensajeCompuesto().equals("true")){
			btnAbrirNotificacion.setVisibility(View.VISIBLE);
		}else{
			btnAbrirNotificacion.setVisibility(View.INVISIBLE);
		}
		
		tituloNotificacion.setText(NotificationItem.getTituloNotificacion());
		detalleNotificacion.setText(NotificationItem.getNotificacionDetalle());
		
		// The absolute value treats past and future dates alike. For example, three days ago gives
		// -3, which is shown as 3. Zero and one use their own strings, and larger counts are
		// formatted into the text.
		int days = Math.abs(get_count_of_days(NotificationItem.getNotificacionFecha()));		
		if(days==0)
		{
			fechaNotificacion.setText(getContext().getResources().getString(R.string.ceroDiaNotificacion));
		}else if(days==1){
			fechaNotificacion.setText(getContext().getResources().getString(R.string.unDiaNotificacion));
		}else{
			String notificationMessage= getContext().getResources().getString(R.string.dosDiasNotificacion);
			String EN = String.format(notificationMessage, days);
			fechaNotificacion.setText(EN);
		}
		
	
        
        return activityRowView;
    }

    /**
     * Expects MM/dd/yyyy, and the date may be before or after today, giving a negative or positive
     * count. Today is formatted and parsed through the same pattern to drop the time of day.
     */
    public int get_count_of_days(String Expire_date_String)
    {
    	String myFormat = "MM/dd/yyyy";
    	SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.getDefault());
    	String today_Date_string = sdf.format(Calendar.getInstance().getTime());
	    Date Todays_date = null;
		Date Expire_date = null ;
	    try {
			Todays_date = sdf.parse(today_Date_string);
	        Expire_date = sdf.parse(Expire_date_String);
	        Todays_date = sdf.parse(sdf.format(new Date()));  
	    } catch (ParseException e) {      
	                e.printStackTrace();
	    }
		    int expire_year = 0, expire_month = 0, expire_date = 0, todays_year = 0, todays_month = 0, todays_day = 0;
		    if(Todays_date.after(Expire_date))
		    {
		    	Calendar c = Calendar.getInstance();
		    	c.setTime(Todays_date);
		    	todays_year = c.get(Calendar.YEAR);
		    	todays_month = c.get(Calendar.MONTH);
		    	todays_day = c.get(Calendar.DAY_OF_MONTH);
		    }else{
		    	Calendar c1 = Calendar.getInstance();
		    	c1.setTime(Todays_date);
		    	todays_year = c1.get(Calendar.YEAR);
		    	todays_month = c1.get(Calendar.MONTH);
		    	todays_day = c1.get(Calendar.DAY_OF_MONTH);
		    }
		    
		    Calendar c2 = Calendar.getInstance();
		    c2.setTime(Expire_date);
		    expire_year = c2.get(Calendar.YEAR);
		    expire_month = c2.get(Calendar.MONTH);
		    expire_date = c2.get(Calendar.DAY_OF_MONTH);
		    
		    Calendar todays_cal = Calendar.getInstance();
		    Calendar expire_cal = Calendar.getInstance();
		    // Clearing before set puts both calendars at midnight with zero milliseconds, so only
		    // whole dates are compared.
		    todays_cal.clear();
		    todays_cal.set(todays_year,todays_month,todays_day);
		    expire_cal.clear();
		    expire_cal.set(expire_year,expire_month,expire_date);
		    long milis1 = todays_cal.getTimeInMillis();
		    long milis2 = expire_cal.getTimeInMillis();
		    long diff = milis2 - milis1;
		    // A day is 24*60*60*1000 = 86,400,000 ms. Rounding to the nearest day keeps a span
		    // across a daylight-saving change, an hour short or long, at its real count.
		    return Math.round((float) diff / (24 * 60 * 60 * 1000));
    }
}
