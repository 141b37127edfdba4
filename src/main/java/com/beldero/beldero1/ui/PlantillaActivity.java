/*
 * Hosts the app's screens as fragments swapped into the framecontenido container, and also opens
 * the camera and gallery, shows payment and notice dialogs, and manages the toolbar for those
 * fragments. onCreate checks the login and picks the first fragment from the launching intent's
 * extras. Later fragments come in through replaceFragment, which uses each fragment's class name
 * as both its tag and its back-stack name. getCurrentFragment reads that name from the top
 * back-stack entry, and both replaceFragment and onBackPressed branch on it. takePicture stops the
 * conference fragment's camera, and onActivityResult restarts it when the capture returns, finding
 * that fragment by the same class-name tag.
 */
package com.beldero.beldero1.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.beldero.beldero1.ui.fragments.CambioClaveFragment;
import com.beldero.beldero1.ui.fragments.LoginPacienteFragment;
import com.beldero.beldero1.ui.fragments.MainFragment;
import com.beldero.beldero1.ui.fragments.RegistroDependienteFragment;
import com.beldero.beldero1.ui.fragments.RegistroPacienteFragment;
import com.beldero.beldero1.ui.fragments.TerminosUsoFragment;
import com.beldero.beldero1.ui.fragments.VideoConferenceFragment;
import com.galviren.controls.DialogInformation;
import com.galviren.controls.MaterialEditText;
import com.galviren.controls.PagosMC;
import com.galviren.controls.ProgressDialog;
import com.galviren.library.business.VCHISuite;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.log.LogContainer;
import com.galviren.library.log.LogManager;
import com.galviren.library.store.setting.SettingApp;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Activity que se usa como plantilla para alojar los fragments
 */
public class PlantillaActivity extends KioskModeBaseActivity implements VideoConferenceFragment.OnFragmentInteractionListener {

    /**
     * Created in onCreate. replaceFragment asks it whether the app is in the foreground.
     */
    private SettingApp settings;
    /**
     * Set in onCreate from validarLoginInfo. A null result finishes the activity before any
     * fragment is placed, so methods reached afterwards, such as processUser, read it as non-null.
     */
    private LoginInfo loginInfo;
    /**
     * When true and the conference fragment is on top, the back button closes that fragment's chat
     * instead of sending the app to the background.
     */
    public Boolean vcChat = false;
    /**
     * Checked by onBackPressed only when the conference screen is on top and vcChat is false. When
     * true, back closes the waiting video and shows the waiting message.
     */
    public Boolean layoutVideoWait;
    Toolbar toolbar;
    ImageView img;
    /**
     * REQUEST_TAKE_PHOTO, REQUEST_IMAGE_CAPTURE and SELECT_PICTURE all equal 1, so
     * onActivityResult handles a result under any of them as a camera capture. SELECT_PHOTO and
     * REQ_CODE_PICK_IMAGE share 100 in the same way.
     */
    static final int REQUEST_TAKE_PHOTO = 1;
    static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int SELECT_PICTURE = 1;
    private static final int SELECT_PHOTO = 100;
    private static final int REQ_CODE_PICK_IMAGE  = 100;
    /**
     * Static, so the last path outlives a single instance of this activity within the same
     * process. createImageFile sets it with a "file:" prefix and galleryAddPic reads it.
     */
    static String mCurrentPhotoPath;
    /**
     * Holds only the last view added by setButtonsTerminos. onBackPressed hides it when leaving
     * the terms, registration or password screens.
     */
    private View botones_terminos;

    /**
     * Funcion para tomar una foto con la camara
     */
    public void takePicture(){
        // Stops the conference camera before the camera app opens. It is restarted in
        // onActivityResult when the camera app returns. The fragment must be registered under its class
        // name, which is the tag replaceFragment uses.
        VideoConferenceFragment videoConferenceFragment = (VideoConferenceFragment) getFragmentManager().findFragmentByTag(VideoConferenceFragment.class.getName());
        videoConferenceFragment.detenerCamaraVc();
        dispatchTakePictureIntentWithDirectory();
    }

    /**
     * Funcion para abrir la galeria del dispositivo
     */
    public void openGallery(){
        // The picked item's URI comes back in onActivityResult under SELECT_PHOTO, where it is
        // turned into a file path.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto , SELECT_PHOTO);
    }

    /**
     * Asks the media scanner to index the file at mCurrentPhotoPath so the new photo appears in
     * the gallery. It relies on createImageFile having set that path for the capture being
     * handled.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // mCurrentPhotoPath ya guarda la ruta con el esquema "file:"
        Uri contentUri = Uri.parse(mCurrentPhotoPath);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    /**
     * Funcion para abrir la camara guardando la foto en un archivo de la galeria
     */
    private void dispatchTakePictureIntentWithDirectory() {
        // The file URI placed in EXTRA_OUTPUT tells the camera app where to write the full-size
        // photo, so the photo is read from that file rather than from the result intent.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            // An IOException is logged and the conference camera restarted. No camera is launched in that case, and
            // mCurrentPhotoPath keeps the value from any earlier capture.
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
                LogManager.Logger.sendLogException("Plantilla.dispatchTakePictureIntentWithDirectory", ex);
                VideoConferenceFragment videoConferenceFragment = (VideoConferenceFragment) getFragmentManager().findFragmentByTag(VideoConferenceFragment.class.getName());
                videoConferenceFragment.iniciarCamaraVc();
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                Uri photoURI = Uri.fromFile(photoFile);
                //output format
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);

                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Funcion para crear un nombre con fecha y hora de la imagen
     * @return
     * @throws IOException
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // The prefix carries the capture time to the second in the pattern yyyyMMdd_HHmmss.
        // createTempFile then adds generated characters before the .jpg suffix, so two captures in
        // the same second still get distinct files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        //Directory
        File storageDir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // Throws IOException when the file cannot be created, for example if the public Pictures
        // directory is not writable. The caller then logs the error and launches no camera.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = "file:" + image.getAbsolutePath();
        return image;
    }

    /**
     * Branches on the request code. Code 1 restarts the conference camera whatever the outcome
     * and, on success, also scans the new photo into the gallery. Code 100 looks up the picked
     * image's file path, but only on success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // A cancelled or failed capture only restarts the conference camera. Other cancelled or
        // failed results are ignored.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode != RESULT_OK) {
            VideoConferenceFragment videoConferenceFragment = (VideoConferenceFragment) getFragmentManager().findFragmentByTag(VideoConferenceFragment.class.getName());
            videoConferenceFragment.iniciarCamaraVc();
        }
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    VideoConferenceFragment videoConferenceFragment = (VideoConferenceFragment) getFragmentManager().findFragmentByTag(VideoConferenceFragment.class.getName());
                    videoConferenceFragment.iniciarCamaraVc();
                    galleryAddPic();
                    break;

                case SELECT_PHOTO:
                    Uri selectedImage = imageReturnedIntent.getData();
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};

                    // The DATA column gives a filesystem path for the picked URI, and only the
                    // first row is read. A null cursor, a missing column or an empty result leave
                    // picturePath null, so no decoding is attempted.
                    Cursor cursor = getContentResolver().query(
                            selectedImage, filePathColumn, null, null, null);
                    String picturePath = null;
                    if (cursor != null) {
                        try {
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            if (columnIndex >= 0 && cursor.moveToFirst())
                                picturePath = cursor.getString(columnIndex);
                        } finally {
                            // Closing in finally releases the cursor even when reading the column
                            // throws.
                            cursor.close();
                        }
                    }
                    if (picturePath != null)
                        BitmapFactory.decodeFile(picturePath);
                    break;
            }
        }
    }

    /**
     * Funcion para abrir la camara
     */
    private void dispatchTakePictureIntent() {
        // Launches the camera without an output file under REQUEST_TAKE_PHOTO. That code equals
        // REQUEST_IMAGE_CAPTURE, so its result follows the capture path in onActivityResult,
        // including the gallery scan of whatever mCurrentPhotoPath holds.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Ensure that there's a camera activity to handle the intent
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        }
    }

    /**
     * Funcion para mostrar el mensaje de dialogo del pago
     *
     * @param mensaje
     * @param producto
     * @param monto
     * @param moneda
     */
    public void mostrarMensajeDialogoPago(String mensaje, final String monto, final String moneda, final String producto, final PagosMC paypalPago) {
        // Builds a cancel/continue dialog whose listener gets true for continue and false for
        // cancel. Each choice reports its outcome through InsertaActualizaPago with the amount and
        // currency.
        final DialogInformation msjInfo = new DialogInformation().newInstance();
        msjInfo.setContent(mensaje);
        msjInfo.setCancelOkButtons();
        msjInfo.setTextOkButton(getString(R.string.continuar).toUpperCase());
        msjInfo.setDialogInformationListener(new DialogInformation.DialogInformationListener() {
            @Override
            public void setDialogOnClickListener(boolean type) {
                // Created on every click but shown only on continue. A Handler on this thread then
                // dismisses it after 1500 ms, whatever happens with the payment.
                final ProgressDialog esperaPago = new ProgressDialog(getApplicationContext());
                if (type) {
                    msjInfo.dismiss();
                    esperaPago.show();
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            esperaPago.dismiss();
                        }
                    }, 1500L);
                    //Realizo llamada al servicio de pagos con paypal
                    //Inicializo pago con paypal
                    PagosMC.InsertaActualizaPago actualizaPago = new PagosMC.InsertaActualizaPago(
                            getApplicationContext(),
                            PagosMC.PagoServicio.ACTUALIZAR,
                            null);


                    // The processing update is sent with four empty trailing values, while the
                    // cancel branch sends two.
                    actualizaPago.execute(getString(R.string.paymentUpdateProcess),
                            monto,
                            moneda,
                            "", "", "", "");

                    // The amount, currency and product are set on the PagosMC instance before
                    // Cobrar starts the charge.
                    paypalPago.setArticuloACobrar(monto, moneda, producto);
                    paypalPago.Cobrar();

                    LogManager.Logger.sendLogScreen("PayPal");
                    LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "Acepto");
                } else {
                    //Se informa que se cancelo el pago
                    PagosMC.InsertaActualizaPago actualizaPago = new PagosMC.InsertaActualizaPago(
                            getApplicationContext(),
                            PagosMC.PagoServicio.ACTUALIZAR, null);

                    actualizaPago.execute(getString(R.string.paymentUpdateCanceled),
                            monto,
                            moneda,
                            "", "");


                    LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "NoAcepto");
                    LogManager.Logger.sendLogScreen("NoPayPal");
                }

            }
        });

        // These entries are logged before the dialog is shown, so they record that the payment
        // message was offered, not how it was answered.
        LogManager.Logger.sendLogEvent("VideoConferencia", "Pago", "MensajePago");
        LogManager.Logger.sendLogScreen("MensajePayPal");
        msjInfo.show(getFragmentManager(), "info");
    }

    /**
     * Funcion para mostrar mensaje de dialogo
     * @param tipo
     */
    public void mostrarMensajeDialogo(int tipo) {
        // Only tipo 1, the password-reset notice, shows a dialog. Any other value does nothing.
        switch (tipo) {
            case 1: //contraseña
                DialogInformation msjInfo = new DialogInformation().newInstance();
                msjInfo.setTitulo(getString(R.string.labelaviso));
                msjInfo.setContent("Se le ha enviado un correo con el procedimiento para actualizar la contraseña.");
                msjInfo.show(getFragmentManager(), "info");
                break;
        }
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.plantilla);
        settings = new SettingApp();
        toolbar = (Toolbar) findViewById(R.id.toolbar_beldero);
        // img is looked up through toolbar before the null check below, so the layout must contain
        // R.id.toolbar_beldero.
        img = (ImageView)toolbar.findViewById(R.id.img_central);
        if (toolbar != null)
            setSupportActionBar(toolbar);

        Bundle bundle = getIntent().getExtras();
        // A missing login ends the activity before the extras are read, so no fragment is placed.
        loginInfo = super.validarLoginInfo();

        if (loginInfo == null) {
            finish();
            return;
        }

        if (bundle != null) {
            boolean irALogin = bundle.getBoolean("ir_a_loguin");
            boolean registroPaciente = bundle.getBoolean("registro_paciente");
            boolean hasFragment = bundle.getBoolean("main_fragment");
            // A non-empty origin extra starts SplashActivity and finishes this activity. The
            // method does not return there, so the fragment routing below still runs in the same
            // call.
            if(bundle.getString("origin") != null && !TextUtils.isEmpty(bundle.getString("origin"))){
                startActivity(new Intent(PlantillaActivity.this, SplashActivity.class));
                finish();
            }

            // With ir_a_loguin false and main_fragment true, registro_paciente selects the patient
            // registration screen and otherwise processUser decides. Every other combination shows
            // the patient login. With no extras at all, no fragment is placed.
            if (!irALogin && hasFragment) {
                if (registroPaciente)
                    replaceFragment(new RegistroPacienteFragment());
                else if (hasFragment)
                    processUser();
                else
                    replaceFragment(new LoginPacienteFragment());
            } else
                replaceFragment(new LoginPacienteFragment());
        }
    }

    /**
     * Funcion para crear el menu del toolbar
     * @param menu
     * @return
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing first removes any items added earlier, so the toolbar shows only what the base
        // class adds.
        menu.clear();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Metodo para comprobar si el usuario acepto los terminos
     */
    private void processUser() {
        // Terms acceptance is checked first, so a user who must also change the password sees only
        // the terms screen. That screen opens as a separate activity while this one keeps its
        // current fragment. A required change opens the password screen with the remembered
        // password; otherwise the main screen loads.
        if (!loginInfo.aceptoTerminos)
            startActivity(new Intent(this, TerminosActivity.class));
        else if (loginInfo.changePassword) {
            String userPasswordRemember = VCHISuite.AutenticationSuite.getUserPasswordRemember();
            replaceFragment(new CambioClaveFragment().newInstance(userPasswordRemember));
        } else
            replaceFragment(new MainFragment());
    }

    /**
     * Funcion al resumir aplicacion
     */
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Funcion al pausar la aplicacion
     */
    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Funcion para cancelar todas las notificaciones
     * @param context
     */
    public void cancelarNotificaciones(Context context) {
        // cancelAll removes the notifications this app has posted, whichever of the app's contexts
        // is passed.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Funcion para ocultar teclado cuando se escriba
     * @param input_campo
     * @param campo
     */
    public void ocultarTeclado(MaterialEditText input_campo, EditText campo) {
        // Uses input_campo's window token when given and otherwise falls back to campo, so at
        // least one of the two must be non-null.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (input_campo != null)
            imm.hideSoftInputFromWindow(input_campo.getWindowToken(), 0);
        else
            imm.hideSoftInputFromWindow(campo.getWindowToken(), 0);
    }

    /**
     * Funcion para remplazar el fragment en la actividad
     * @param fragment
     */
    public void replaceFragment(Fragment fragment) {
        // Because the class name is both tag and back-stack name, getCurrentFragment,
        // onBackPressed and takePicture can find the fragment again by class.
        boolean fragmentPopped = false;
        String backStateName = fragment.getClass().getName();
        try {
            FragmentManager manager = getFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();

            // getCurrentFragment returns an empty string rather than null, so this branch also
            // runs with an empty back stack. When the conference fragment is on top,
            // fragmentPopped is set to true, so the new fragment replaces it without adding a
            // named entry.
            if (getCurrentFragment() != null && !getCurrentFragment().equals(VideoConferenceFragment.class.getName())) {
                // With more than one entry, or when going to terms, main or login, the whole stack
                // is queued for clearing so these screens start a fresh history. Example: the
                // stack holds only the login entry and MainFragment is requested. No MainFragment
                // entry or tag is found, so a MainFragment entry is added and, after the clear, it
                // is the only one.
                if (manager.getBackStackEntryCount() > 1 || backStateName.equals(TerminosUsoFragment.class.getName()) ||
                        backStateName.equals(MainFragment.class.getName()) || backStateName.equals(LoginPacienteFragment.class.getName()))
                    manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // Returns true only if an entry with this name is already on the stack, which is
                // then popped back to that entry instead of adding another.
                fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
            } else
                fragmentPopped = true;

            if (getCurrentFragment() == null) {
                manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

                if (!backStateName.equals(LoginPacienteFragment.class.getName()))
                    fragmentPopped = manager.popBackStackImmediate(MainFragment.class.getName(), 0);
                else
                    fragmentPopped = manager.popBackStackImmediate(backStateName, 0);
            }

            // An entry is added only when nothing was popped back to and no fragment already
            // carries this tag, which keeps one entry per screen.
            if (!fragmentPopped && manager.findFragmentByTag(backStateName) == null)
                ft.addToBackStack(backStateName);

            // Both addToBackStack calls act on one transaction, which creates at most one entry.
            // In the background that entry is recorded without a name, so getCurrentFragment reads
            // an empty string for it.
            if (!settings.isAppForeground()) {
                ft.addToBackStack(null);
            }
            ft.replace(R.id.framecontenido, fragment, backStateName);
            // commitAllowingStateLoss lets the swap happen even after the activity has saved its
            // state, for example while in the background. The change can then be lost if that
            // saved state is restored.
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            // Any failure falls back to the login screen. The name check stops the fallback from
            // calling itself again when the login screen is the one that failed.
            if (!backStateName.equals(LoginPacienteFragment.class.getName()))
                replaceFragment(new LoginPacienteFragment());
        }
    }

    /**
     * Funcion para ocultar la barra del activity
     */
    public void hideActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.hide();
    }

    /**
     * Funcion para mostrar la barra de action bar
     */
    public void showActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.show();
    }

    /**
     * Funcion para configurar el titulo y el boton de inicio de la barra
     * @param titulo
     */
    public void setActionBar(String titulo, Boolean mostrarHome) {
        // An empty title hides the title text and shows the centred image, while a non-empty one
        // shows the title and hides the image. Nothing changes when there is no action bar or no
        // image view.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null && img != null) {
            actionBar.setDisplayHomeAsUpEnabled(mostrarHome);
            actionBar.setHomeButtonEnabled(mostrarHome);
            boolean mostrarTitulo = titulo.length() > 0;
            actionBar.setDisplayShowTitleEnabled(mostrarTitulo);
            if (mostrarTitulo) {
                actionBar.setTitle(titulo);
                img.setVisibility(View.GONE);
            } else {
                img.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Funcion para mostrar botones de aceptar / cancelar
     * @return
     */
    public View setButtonsTerminos() {
        // Each call inflates a new button bar and adds it over the content, pinned to the bottom.
        // Only the latest one is kept in botones_terminos, which is the one onBackPressed hides.
        botones_terminos = getLayoutInflater().inflate(R.layout.terminos_buttons, null);
        botones_terminos.setVisibility(View.VISIBLE);
        final RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        addContentView(botones_terminos, p);
        return botones_terminos;
    }

    /**
     * Checks the top back-stack name in order. A deeper stack pops one level unless the conference
     * screen is on top. Terms, patient registration and password change go to login, and dependent
     * registration goes to main. On the conference screen, back closes the chat or the waiting
     * video. Anything else sends the task to the background instead of finishing the activity.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getFragmentManager();

        if (fm.getBackStackEntryCount() > 1 && getCurrentFragment() != null && !getCurrentFragment().isEmpty() && !getCurrentFragment().equals(VideoConferenceFragment.class.getName())) { //regresamos a un fragmento anterior excepto el fragmento VideoConferenceFragment
            fm.popBackStack();
        } else if (getCurrentFragment() != null && !getCurrentFragment().isEmpty() && (getCurrentFragment().equals(TerminosUsoFragment.class.getName()) ||
                getCurrentFragment().equals(RegistroPacienteFragment.class.getName()) || getCurrentFragment().equals(CambioClaveFragment.class.getName()))) { //en el fragmento de cualquiera de estos 3 nos regresamos al fragmento LoginPacienteFragment
            if (botones_terminos != null)
                botones_terminos.setVisibility(View.GONE);

            replaceFragment(new LoginPacienteFragment());
        } else if (getCurrentFragment() != null && !getCurrentFragment().isEmpty() && getCurrentFragment().equals(RegistroDependienteFragment.class.getName())) { //en el fragment de RegistroDependiente vamos al fragment de MainFragment
            replaceFragment(new MainFragment());
        } else if (getCurrentFragment() != null && !getCurrentFragment().isEmpty() && getCurrentFragment().equals(VideoConferenceFragment.class.getName()) && vcChat) { //dentro de vcChat
            try {
                FragmentManager fragmentManager = getFragmentManager();
                // The container is looked up directly, and the instanceof check skips the call if
                // another fragment sits there despite the back-stack name. Any exception is logged
                // and the task is moved to the background.
                Fragment fragment = fragmentManager.findFragmentById(R.id.framecontenido);
                if (fragment instanceof VideoConferenceFragment) {
                    VideoConferenceFragment vcFragment = (VideoConferenceFragment) fragment;
                    vcFragment.closeChatVC();
                }
            } catch (Exception e) {
                LogManager.Logger.sendLogException("Plantilla.onBackPressed", e);
                e.printStackTrace();
                moveTaskToBack(true);
            }
        } else if (getCurrentFragment() != null && !getCurrentFragment().isEmpty() && getCurrentFragment().equals(VideoConferenceFragment.class.getName()) && layoutVideoWait) { //dentro del video de espera
            try {
                FragmentManager fragmentManager = getFragmentManager();
                Fragment fragment = fragmentManager.findFragmentById(R.id.framecontenido);
                if (fragment instanceof VideoConferenceFragment) {
                    VideoConferenceFragment vcFragment = (VideoConferenceFragment) fragment;
                    // The trace is recorded before the waiting video closes and the waiting
                    // message appears.
                    LogContainer.getLogContainer().add(VideoConferenceFragment.crearTraza("Se cierra el video de espera."));
                    vcFragment.closeVideoWait();
                    vcFragment.mostrarMensajeMientrasEsperas();
                }
            } catch (Exception e) {
                LogManager.Logger.sendLogException("Plantilla.onBackPressed", e);
                e.printStackTrace();
                moveTaskToBack(true);
            }
        } else
            moveTaskToBack(true);
    }

    /**
     * Funcion para obtener el fragmento actual
     * @return
     */
    private String getCurrentFragment() {
        // Returns the name of the newest back-stack entry, or an empty string when the stack is
        // empty or that entry has no name, so it never returns null. It reflects the back stack,
        // not the fragment in the container, so a fragment shown without its own entry is not
        // reported.
        FragmentManager fragmentManager = getFragmentManager();
        String fragmentTag = fragmentManager.getBackStackEntryCount() > 0 ? fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName() : "";

        return fragmentTag != null ? fragmentTag : "";
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    /**
     * call returns the number of characters in the word given to the constructor, for example 5
     * for "hello". A null word makes call throw NullPointerException.
     */
    public static class WordLengthCallable implements Callable {

        private String word;

        public WordLengthCallable(String word) {
            this.word = word;
        }

        @Override
        public Integer call() {
            return Integer.valueOf(word.length());
        }
    }
}
