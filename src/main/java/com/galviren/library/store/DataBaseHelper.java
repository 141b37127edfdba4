/*
 * Defines the SQLite schema of the app's local store and creates or upgrades it through
 * SQLiteOpenHelper. The schema has a key/value configuration table, a push notification table, a
 * notification table keyed by user and notification id, a location table and a table of named
 * coordinate points. Table and column names are protected constants, so subclasses and classes in
 * the same package can build queries with them. Timestamps are kept as text in the yyyy-MM-dd
 * HH:mm:ss pattern, written by getDateTime and read back by convertStringToDate.
 */
package com.galviren.library.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.beldero.beldero1.R;
import com.galviren.library.log.LogManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Database core functions.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

    // Database version
    protected static final int DATABASE_VERSION = 2;
    /**
     * KEY_ID and KEY_CREATED_AT appear only in the configuration table statement below.
     */
    protected static final String KEY_ID = "id";
    protected static final String KEY_CREATED_AT = "created_at";
    public static final String EMPTY_STRING = "";
    protected static final String LOG = "DataBaseHelper";

    /* Configuration */
    // Table name
    protected static final String TABLE_CONFIGURATION_SESSION = "configuration_session";
    /**
     * keyName is declared UNIQUE, so SQLite rejects a second insert with the same key; a key that
     * already exists must be updated instead.
     */
    protected static final String keyNameColumn = "keyName";
    protected static final String dataValue = "dataValue";

    /* Push notification */
    protected static final String PUSHNOTIFICACION_TABLE_NAME = "notificationPush";

    /**
     * Every push notification column is TEXT and the table has no primary key, so identical rows
     * can be stored more than once, and the read flag and date are kept as text.
     */
    protected static final String PUSHNOTIFICACION_COLUMN_ID = "idNotificacion";
    protected static final String PUSHNOTIFICACION_COLUMN_DETALLE = "notificacionDetalle";
    protected static final String PUSHNOTIFICACION_COLUMN_LEIDA = "notificacionLeida";
    protected static final String PUSHNOTIFICACION_COLUMN_IDUSUARIO = "idUsuario";
    protected static final String PUSHNOTIFICACION_COLUMN_FECHA = "notificacionFecha";
    protected static final String PUSHNOTIFICACION_COLUMN_TITLE = "notificationTitle";
    protected static final String PUSHNOTIFICACION_COLUMN_URL_IMAGEN = "urlImagen";
    protected static final String PUSHNOTIFICACION_COLUMN_CALL_TO_ACTION_BUTTON = "callToActionButton";
    protected static final String PUSHNOTIFICACION_COLUMN_LABEL_CALL_TO_ACTION = "callToActionLabel";
    protected static final String PUSHNOTIFICACION_COLUMN_URL_CALL_TO_ACTION = "callToActionUrl";
    protected static final String PUSHNOTIFICACION_COLUMN_TEXTO_LARGO = "notificacionTextoLargo";
    protected static final String PUSHNOTIFICACION_COLUMN_MENSAJE_COMPUESTO = "notificationMensajeCompuesto";

    /* Notification */
    protected static final String NOTIFICACION_TABLE_NAME = "notification";

    /**
     * These are the same column names as in the push table; here the pair (idUsuario,
     * idNotificacion) forms a composite primary key, allowing at most one row per user and
     * notification.
     */
    protected static final String NOTIFICACION_COLUMN_IDUSUARIO = "idUsuario";
    protected static final String NOTIFICACION_COLUMN_ID = "idNotificacion";

    /* Location */
    protected static final String LOCATION_TABLE_NAME = "localizacion";

    /**
     * The type column is UNIQUE, so the table holds at most one date per location type.
     */
    protected static final String LOCATION_DATE = "fechaLocation";
    protected static final String LOCATION_TYPE = "tipoLocation";

    /* Medipunto coords */
    protected static final String MEDIPUNTO_COORDS_TABLE_NAME = "medipuntoCoords";

    /**
     * Points are unique by name and store latitude and longitude as REAL.
     */
    protected static final String MEDIPUNTOCOORDS_COLUMN_NAME = "medipuntoName";
    protected static final String MEDIPUNTOCOORDS_COLUMN_LAT = "medipuntoLatitude";
    protected static final String MEDIPUNTOCOORDS_COLUMN_LONG = "medipuntoLongitude";

    /* Create table sentences */
    private static final String CREATE_TABLE_CONFIGURATION_SESSION = "CREATE TABLE IF NOT EXISTS "
            + TABLE_CONFIGURATION_SESSION + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
            + keyNameColumn + " TEXT UNIQUE,"
            + dataValue + " TEXT,"
            + KEY_CREATED_AT + " DATETIME" + ")";

     /* Create table sentence */
    private static final String CREATE_TABLE_PUSH_NOTIFICATION = "CREATE TABLE IF NOT EXISTS "
            + PUSHNOTIFICACION_TABLE_NAME + "(" + PUSHNOTIFICACION_COLUMN_ID + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_TITLE + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_IDUSUARIO +" TEXT,"
            + PUSHNOTIFICACION_COLUMN_DETALLE + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_LEIDA + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_FECHA + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_URL_IMAGEN + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_CALL_TO_ACTION_BUTTON + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_LABEL_CALL_TO_ACTION + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_URL_CALL_TO_ACTION + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_TEXTO_LARGO + " TEXT,"
            + PUSHNOTIFICACION_COLUMN_MENSAJE_COMPUESTO + " TEXT" + ")";

    /* Create table sentence */
    private static final String CREATE_TABLE_NOTIFICATION = "CREATE TABLE IF NOT EXISTS "
            + NOTIFICACION_TABLE_NAME + "(" + NOTIFICACION_COLUMN_IDUSUARIO + " TEXT,"
            + NOTIFICACION_COLUMN_ID + " TEXT, PRIMARY KEY (" +
            NOTIFICACION_COLUMN_IDUSUARIO + "," + NOTIFICACION_COLUMN_ID + "))";

    /* Create table sentence */
    private static final String CREATE_TABLE_LOCATION = "CREATE TABLE IF NOT EXISTS "
            + LOCATION_TABLE_NAME + "(" + LOCATION_DATE + " DATETIME,"
            + LOCATION_TYPE + " TEXT UNIQUE)";

    /**
     * Every CREATE statement uses IF NOT EXISTS, so running one against a database that already
     * has the table does nothing, and onUpgrade can run them without a prior check.
     */
    private static final String CREATE_TABLE_MEDIPUNTO_COORDS = "CREATE TABLE IF NOT EXISTS "
            + MEDIPUNTO_COORDS_TABLE_NAME + "(" + MEDIPUNTOCOORDS_COLUMN_NAME + " TEXT UNIQUE,"
            + MEDIPUNTOCOORDS_COLUMN_LAT + " REAL,"
            + MEDIPUNTOCOORDS_COLUMN_LONG + " REAL" + " )";


    /**
     * @param context CONTEXT
     */
    public DataBaseHelper(Context context) {
        // The database file name is read from a string resource, so a context is needed at
        // construction; version 2 decides whether onCreate or onUpgrade runs when the database is
        // first opened.
        super(context, context.getString(R.string.DATABASE), null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // On a fresh install all five tables are created; none references another, so their order
        // carries no dependency.
        sqLiteDatabase.execSQL(CREATE_TABLE_CONFIGURATION_SESSION);
        sqLiteDatabase.execSQL(CREATE_TABLE_PUSH_NOTIFICATION);
        sqLiteDatabase.execSQL(CREATE_TABLE_NOTIFICATION);
        sqLiteDatabase.execSQL(CREATE_TABLE_LOCATION);
        sqLiteDatabase.execSQL(CREATE_TABLE_MEDIPUNTO_COORDS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Upgrading from version 1 adds the four tables other than the configuration table; any
        // other old version leaves the schema unchanged, and newVersion is not read.
        if (oldVersion == 1) {
            sqLiteDatabase.execSQL(CREATE_TABLE_PUSH_NOTIFICATION);
            sqLiteDatabase.execSQL(CREATE_TABLE_NOTIFICATION);
            sqLiteDatabase.execSQL(CREATE_TABLE_LOCATION);
            sqLiteDatabase.execSQL(CREATE_TABLE_MEDIPUNTO_COORDS);
        }
    }

    public void closeDB() {
        // getReadableDatabase opens, or creates, the database when it is not open yet, so this
        // call may open a connection only to close it.
        SQLiteDatabase db = this.getReadableDatabase();
        if (db != null && db.isOpen())
            db.close();
    }

    /**
     * Get current date time.
     *
     * @return CURRENT DATE TIME STRING
     */
    public String getDateTime() {
        // Uses the pattern convertStringToDate parses, at one-second resolution in the device's
        // default time zone; fields are zero-padded, so 9:05:03 in the morning is written as
        // 09:05:03.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date date = new Date();
        return dateFormat.format(date);
    }

    /**
     * Convert date from string to date format.
     *
     * @param date to be converted
     * @return converted date
     */
    public Date convertStringToDate(String date) {
        // Reads the text written by getDateTime; text that fails to parse is logged and null is
        // returned, so callers must handle null.
        SimpleDateFormat format = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");
        try {
            return format.parse(date);
        } catch (ParseException e) {
            LogManager.Logger.logError("DataBaseHelper", e);
        }
        return null;
    }


    /**
     * Convert date from string to date format.
     *
     * @param date to be converted
     * @return converted date
     */
    public Date convertStringToDateFromDate(String date) {
        // The pattern has the shape of Date.toString() text, with day and month names read in
        // English. A failed parse is logged and returns null.
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            LogManager.Logger.logError("DataBaseHelper", e);
        }
        return null;
    }
}
