/*
 * Stores and reads app data in several SQLite tables through the inherited DataBaseHelper
 * connection. The configuration_session table holds key/value rows and is served by the
 * DataBaseInterface methods (save, update, delete, get, getAll). The other methods cover location
 * dates by type, named coordinate points, and two notification tables: notification pairs a user
 * id with a notification id, and notificationPush holds the full notification content and its read
 * flag. Each method opens the database, runs one statement, and closes its cursor before
 * returning. The insert methods add rows without checking for existing ones, so the exist* and
 * update* methods are how a caller avoids duplicates.
 */
package com.galviren.library.store;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.galviren.library.domain.Notification;
import com.galviren.library.domain.store.ConfigurateNotificacion;
import com.galviren.library.domain.store.ConfigurationSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Only configuration_session goes through the generic interface; the remaining tables are reached
 * through the extra public methods below.
 */
public class HelperConfigurationSession extends DataBaseHelper implements DataBaseInterface<ConfigurationSession> {

    private static final String TAG = "DBConfigSession";

    private Boolean firstTimeInsert = true;

    public HelperConfigurationSession(Context context) {
        super(context);
    }

    /**
     * Writes a new key/value row stamped with getDateTime(). SQLiteDatabase.insert returns the new
     * row id, or -1 on failure. Nothing here stops a second row with the same keyName; get then
     * reads only the first matching row.
     */
    @Override
    public long save(ConfigurationSession toSave) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("keyName", toSave.getKeyName());
        values.put("dataValue", toSave.getDataValue());
        values.put("created_at", getDateTime());

        long cs_id = db.insert("configuration_session", null, values);

        this.closeDB();

        return cs_id;
    }

    /**
     * The result of insert is discarded, so this returns true even when the row was not written.
     * Each call adds a row; updateDateLocation changes the dates of rows that already exist.
     */
    public boolean insertLocation(String tipo, String fecha) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("fechaLocation", fecha);
        values.put("tipoLocation", tipo);
        db.insert("localizacion", null, values);

        this.closeDB();

        return true;
    }

    /**
     * Exceptions from opening the database or inserting are logged and swallowed. closeDB still
     * runs after the try block, and the method returns true in every case.
     */
    public boolean insertMedipunto(String medipuntoName, Double latitude, Double longitude) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put("medipuntoName", medipuntoName);
            values.put("medipuntoLatitude", latitude);
            values.put("medipuntoLongitude", longitude);
            db.insert("medipuntoCoords", null, values);
        } catch (Exception e) {
            Log.e(TAG, "Database exception: " + e.getMessage());
            e.printStackTrace();
        }
        this.closeDB();

        return true;
    }

    /**
     * Builds a map from point name to LatLng. If two rows share a name, the later row in cursor
     * order overwrites the earlier one. An empty table yields null rather than an empty map, so
     * callers must check for null.
     */
    public HashMap<String, LatLng> getMedipuntoCoords() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("Select * from medipuntoCoords", null);

        HashMap<String, LatLng> dataSet = new HashMap<>();
        if (c.getCount() > 0) {
            c.moveToFirst();
            // do/while is safe only because moveToFirst was called after confirming getCount() >
            // 0.
            do {
                dataSet.put(c.getString(c.getColumnIndex("medipuntoName")), new LatLng(c.getDouble(c.getColumnIndex("medipuntoLatitude")), c.getDouble(c.getColumnIndex("medipuntoLongitude"))));
            } while (c.moveToNext());

            c.close();

            return dataSet;
        }

        c.close();

        return null;
    }

    /**
     * Returns the stored date text without parsing it. When several rows share the type, the loop
     * overwrites loc_date on each pass, so the last row in cursor order wins. Returns null when no
     * row matches.
     */
    public String getLocationDateByType(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("Select * from localizacion where tipoLocation=?", new String[]{type});

        String loc_date = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        if (c.getCount() > 0) {
            c.moveToFirst();
            do {
                loc_date = c.getString(c.getColumnIndex("fechaLocation"));
            } while (c.moveToNext());

            c.close();

            return loc_date;
        }

        c.close();

        return null;
    }

    /**
     * True when at least one localizacion row has this type. insertLocation and updateDateLocation
     * can use this to choose between adding a row and updating one.
     */
    public boolean existLocationByType(String type) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("Select * from localizacion where tipoLocation=?", new String[]{type});

        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * Copies every field of the notification into its notificationPush column. The domain names
     * differ from the column names (idPaciente goes to idUsuario, getCallToAction to
     * callToActionButton); getNotificationById and getNotificationsById read the same columns
     * back. Always returns true.
     */
    public boolean insertNotificacionPush(ConfigurateNotificacion notificacion){
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("notificationTitle", notificacion.getTituloNotificacion());
        values.put("idNotificacion", notificacion.getIdNotification());
        values.put("idUsuario", notificacion.getIdPaciente());
        values.put("notificacionDetalle", notificacion.getNotificacionDetalle());
        values.put("notificacionFecha", notificacion.getNotificacionFecha());
        values.put("notificacionLeida", notificacion.getNotificacionLeida());
        values.put("urlImagen", notificacion.getUrlImagen());
        values.put("callToActionButton", notificacion.getCallToAction());
        values.put("callToActionLabel", notificacion.getLabelCallToAction());
        values.put("callToActionUrl", notificacion.getUrlCallToAction());
        values.put("notificationMensajeCompuesto", notificacion.getMensajeCompuesto());
        values.put("notificacionTextoLargo", notificacion.getTextoLargo());
        db.insert("notificationPush", null, values);
        this.closeDB();

        return true;
    }

    /**
     * Records only the user/notification id pair. existNotificacion, getAllIdNotificationsById and
     * deleteNotification read this table.
     */
    public boolean insertNotificacion(String idUsuario, String idNotificacion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("idUsuario", idUsuario);
        values.put("idNotificacion", idNotificacion);
        db.insert("notification", null, values);
        this.closeDB();

        return true;
    }

    /**
     * Both ids must match, so the same notification id stored for another user does not count.
     */
    public boolean existNotificacion(String idUsuario, String idNotificacion) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("Select * from notification where idUsuario=? AND idNotificacion=? ", new String[]{idUsuario, idNotificacion});

        int count = c.getCount();
        c.close();

        return count > 0;
    }

    public boolean existNotificacionPush(String idUsuario, String idNotificacion) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("Select * from notificationPush where idUsuario=? AND idNotificacion=? ", new String[]{idUsuario, idNotificacion});

        int count = c.getCount();
        c.close();

        return count > 0;
    }

    /**
     * Matches rows by name only and changes both coordinates. If no row has that name, nothing is
     * written and the method still returns true. The coordinates arrive as strings here, while
     * insertMedipunto stores them as Double.
     */
    public boolean updateMedipunto(String medipuntoName, String medipuntoLatitude, String medipuntoLongitude) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("medipuntoLatitude", medipuntoLatitude);
        values.put("medipuntoLongitude", medipuntoLongitude);
        db.update("medipuntoCoords", values, "medipuntoName=?", new String[]{String.valueOf(medipuntoName)});
        this.closeDB();

        return true;
    }

    /**
     * The key is used directly as the column name, so it must name a notificationPush column. Rows
     * match on idNotificacion alone, so every user's row with that id is changed. For example,
     * ("notificacionLeida", "true", id) takes those rows out of the "false" match used by the
     * unread queries.
     */
    public boolean updateNotification(String key, String value, String idNotificacion) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(key, value);
        db.update("notificationPush", values, "idNotificacion=?", new String[]{String.valueOf(idNotificacion)});
        this.closeDB();
        return true;
    }

    /**
     * Sets the new date on every localizacion row of this type; if none exists, no row is created.
     */
    public boolean updateDateLocation(String fechaLocation, String tipoLocation) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("fechaLocation", fechaLocation);
        db.update("localizacion", values, "tipoLocation=?", new String[]{String.valueOf(tipoLocation)});
        this.closeDB();
        return true;
    }

    /**
     * Null ids are replaced by empty strings because SQLite bind arguments cannot be null. The
     * result is never null: when nothing matches, the caller gets a ConfigurateNotificacion with
     * no fields set. When several rows match, the loop writes into the same object, so the last
     * row's values win.
     */
    public ConfigurateNotificacion getNotificationById(String idPaciente, String idNotificacion){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from notificationPush where idUsuario= ? AND idNotificacion = ?", new String[]{idPaciente == null?"":idPaciente, idNotificacion == null?"":idNotificacion});
        ConfigurateNotificacion notificacion = new ConfigurateNotificacion();

        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            do {
                    notificacion.setTituloNotificacion(cursor.getString(cursor.getColumnIndex("notificationTitle")));
                    notificacion.setIdNotification(cursor.getString(cursor.getColumnIndex("idNotificacion")));
                    notificacion.setIdPaciente(cursor.getString(cursor.getColumnIndex("idUsuario")));
                    notificacion.setNotificacionDetalle(cursor.getString(cursor.getColumnIndex("notificacionDetalle")));
                    notificacion.setNotificacionFecha(cursor.getString(cursor.getColumnIndex("notificacionFecha")));
                    notificacion.setNotificacionLeida(cursor.getString(cursor.getColumnIndex("notificacionLeida")));
                    notificacion.setUrlImagen(cursor.getString(cursor.getColumnIndex("urlImagen")));
                    notificacion.setCallToAction(cursor.getString(cursor.getColumnIndex("callToActionButton")));
                    notificacion.setLabelCallToAction(cursor.getString(cursor.getColumnIndex("callToActionLabel")));
                    notificacion.setUrlCallToAction(cursor.getString(cursor.getColumnIndex("callToActionUrl")));
                    notificacion.setMensajeCompuesto(cursor.getString(cursor.getColumnIndex("notificationMensajeCompuesto")));
                    notificacion.setTextoLargo(cursor.getString(cursor.getColumnIndex("notificacionTextoLargo")));

                    SimpleDateFormat sdf;
                    sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            } while (cursor.moveToNext());

        }
        cursor.close();
        this.closeDB();
        return notificacion;
    }

    /**
     * Creates a new object for each row, so every matching notification appears once in cursor
     * order. Returns an empty list when the user has none.
     */
    public List<ConfigurateNotificacion> getNotificationsById(String idPaciente){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from notificationPush where idUsuario=? ", new String[]{idPaciente == null?"":idPaciente});
        List<ConfigurateNotificacion> notificacions = new ArrayList<>();
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            do {
                ConfigurateNotificacion notificacion = new ConfigurateNotificacion();
                notificacion.setTituloNotificacion(cursor.getString(cursor.getColumnIndex("notificationTitle")));
                notificacion.setIdNotification(cursor.getString(cursor.getColumnIndex("idNotificacion")));
                notificacion.setIdPaciente(cursor.getString(cursor.getColumnIndex("idUsuario")));
                notificacion.setNotificacionDetalle(cursor.getString(cursor.getColumnIndex("notificacionDetalle")));
                notificacion.setNotificacionFecha(cursor.getString(cursor.getColumnIndex("notificacionFecha")));
                notificacion.setNotificacionLeida(cursor.getString(cursor.getColumnIndex("notificacionLeida")));
                notificacion.setUrlImagen(cursor.getString(cursor.getColumnIndex("urlImagen")));
                notificacion.setCallToAction(cursor.getString(cursor.getColumnIndex("callToActionButton")));
                notificacion.setLabelCallToAction(cursor.getString(cursor.getColumnIndex("callToActionLabel")));
                notificacion.setUrlCallToAction(cursor.getString(cursor.getColumnIndex("callToActionUrl")));
                notificacion.setMensajeCompuesto(cursor.getString(cursor.getColumnIndex("notificationMensajeCompuesto")));
                notificacion.setTextoLargo(cursor.getString(cursor.getColumnIndex("notificacionTextoLargo")));

                SimpleDateFormat sdf;
                sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                notificacions.add(notificacion);

            } while (cursor.moveToNext());

        }
        cursor.close();
        this.closeDB();
        return notificacions;
    }

    /**
     * Reads the plain notification table, filling only idNotification on each Notification.
     * idPaciente is bound as given, with no empty-string substitution.
     */
    public List<Notification> getAllIdNotificationsById(String idPaciente){
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery("Select * from notification where idUsuario=? ", new String[]{idPaciente});
        List<Notification> notificacions = new ArrayList<>();
        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            do {
                Notification notification = new Notification();
                notification.setIdNotification(cursor.getString(cursor.getColumnIndex("idNotificacion")));
                notificacions.add(notification);

            } while (cursor.moveToNext());

        }
        cursor.close();
        this.closeDB();
        return notificacions;
    }

    /**
     * A null id returns false before the database is opened. The read flag is stored as text, so
     * only rows whose notificacionLeida is exactly the string "false" count as unread.
     */
    public boolean haveUnreadNotificacion(String idPaciente){
        if(idPaciente == null)
            return false;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("Select * from notificationPush where idUsuario=? AND notificacionLeida=? ", new String[]{idPaciente, "false"});

        int count = c.getCount();
        c.close();

        return count > 0;
    }

    /**
     * Same query as haveUnreadNotificacion, but returns the row count. A null id gives 0. For
     * example, three rows for the user with notificacionLeida "false" and one with "true" give 3.
     */
    public int getUnreadNotificacionsNumber(String idPaciente){
        if(idPaciente == null)
            return 0;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c = db.rawQuery("Select * from notificationPush where idUsuario=? AND notificacionLeida=? ", new String[]{idPaciente, "false"});

        int count = c.getCount();
        c.close();
        Log.d(TAG, "count: " + count);
        return count;
    }

    /**
     * Changes only dataValue and leaves created_at as it was. SQLiteDatabase.update returns the
     * number of affected rows, widened to long, so 0 means no row had that key and nothing was
     * stored; save is the method that creates a row.
     */
    @Override
    public long update(ConfigurationSession toUpdate) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("dataValue", toUpdate.getDataValue());

        // String.valueOf turns a null key into the text "null", which is then matched literally.
        long cs_id = db.update("configuration_session", values, "keyName = ?", new String[]{String.valueOf(toUpdate.getKeyName())});

        this.closeDB();

        return cs_id;
    }

    /**
     * Removes every configuration_session row with this key, including duplicates created by
     * repeated save calls.
     */
    @Override
    public void delete(String toDelete) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("configuration_session", "keyName = ?", new String[]{String.valueOf(toDelete)});
    }

    /**
     * The parameters come in (notification, user) order, while whereArgs is built as (user,
     * notification) to match the order of the placeholders in the clause. Delete errors are
     * printed and swallowed, and the finally block closes the database handle in both cases.
     */
    public void deletePushNotification(String idNotificacion, String idPaciente){
        SQLiteDatabase db = this.getWritableDatabase();
        String usuarioString = "idUsuario";
        String notificacion = "idNotificacion";
        String whereClause = usuarioString + " = ? AND " + notificacion + " = ?";
        String[] whereArgs = {idPaciente, idNotificacion};
        try{
            db.delete("notificationPush", whereClause, whereArgs);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            db.close();
        }
    }

    /**
     * Same pattern as deletePushNotification, applied to the notification id-pair table.
     */
    public void deleteNotification(String idNotificacion, String idPaciente){
        SQLiteDatabase db = this.getWritableDatabase();
        String usuarioString = "idUsuario";
        String notificacion = "idNotificacion";
        String whereClause = usuarioString + " = ? AND " + notificacion + " = ?";
        String[] whereArgs = {idPaciente, idNotificacion};
        try{
            db.delete("notification", whereClause, whereArgs);
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            db.close();
        }
    }

    /**
     * Reads only the first row with this key. When none matches, a new ConfigurationSession with
     * unset fields is returned, never null. If created_at does not parse with the yyyy-MM-dd
     * HH:mm:ss pattern, createdAt stays unset while key, value and id are still filled.
     */
    @Override
    public ConfigurationSession get(String keyName) {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("Select id, keyName, dataValue, created_at from " +
                "configuration_session where keyName = ?", new String[]{String.valueOf(keyName)});

        ConfigurationSession configurationSession = new ConfigurationSession();

        if(cursor.getCount() > 0){
            cursor.moveToFirst();
            configurationSession.setKeyName(cursor.getString(cursor.getColumnIndex("keyName")));
            configurationSession.setDataValue(cursor.getString(cursor.getColumnIndex("dataValue")));
            @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            try {
                configurationSession.setCreatedAt(simpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("created_at"))));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            configurationSession.setId(cursor.getInt(cursor.getColumnIndex("id")));
        }

        cursor.close();
        this.closeDB();

        return configurationSession;
    }

    /**
     * Maps every row the same way as get, with a fresh formatter for each row. A created_at value
     * that fails to parse skips only that field, so the row is still added. Returns an empty list
     * when the table is empty.
     */
    @Override
    public List<ConfigurationSession> getAll() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("Select id, keyName, dataValue, created_at from " +
                "configuration_session", null);

        List<ConfigurationSession> configurationSessions = new ArrayList<>();

        if(cursor.getCount() > 0){
            cursor.moveToFirst();

            do {
                ConfigurationSession configurationSession = new ConfigurationSession();
                configurationSession.setKeyName(cursor.getString(cursor.getColumnIndex("keyName")));
                configurationSession.setDataValue(cursor.getString(cursor.getColumnIndex("dataValue")));
                configurationSession.setId(cursor.getInt(cursor.getColumnIndex("id")));
                @SuppressLint("SimpleDateFormat") SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                try {
                    configurationSession.setCreatedAt(simpleDateFormat.parse(cursor.getString(cursor.getColumnIndex("created_at"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                configurationSessions.add(configurationSession);
            }while (cursor.moveToNext());
        }

        cursor.close();
        this.closeDB();

        return configurationSessions;
    }

    /**
     * Always returns null; lookups by numeric id are not served here, so use get with the key
     * instead.
     */
    @Override
    public ConfigurationSession getById(Integer id) {
        return null;
    }
}
