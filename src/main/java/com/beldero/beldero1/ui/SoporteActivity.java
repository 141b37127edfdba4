/*
 * Shows the support web page in a WebView inside a kiosk-mode activity. onCreate hides the
 * toolbar, shows a wait dialog and loads the support URL. The URL carries the stored language and,
 * when login data exists, the user's details as query parameters. The WebView client keeps
 * navigation inside the view, closes the wait dialog when a page finishes and reports load errors
 * in an alert. The close button finishes the activity.
 */
package com.beldero.beldero1.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.library.domain.LoginInfo;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.resource.Configurations;
import com.galviren.library.store.setting.SettingApp;

public class SoporteActivity extends KioskModeBaseActivity {


    /**
     * SliderActivity uses the same preferences file name, so both read the same "idioma" value.
     */
    public static final String MY_PREFERENCES = "preferencesMedipunto";
    SharedPreferences sharedPref;
    SettingApp settings;
    ProgressDialog progress;
    Context context = this;
    WebView localWebView;
    /**
     * Because this field is static, all instances share it, and each onCreate overwrites it.
     */
    static String idioma;
    @BindView(R.id.toolbar_beldero)
    Toolbar toolbar;
    private WebView webview;
    private LoginInfo loginInfo;
    private Button btnCerrarWV;
    ImageView img;
    private ProgressDialog progressBar;

    /**
     * Sets the back icon and home-as-up on the support action bar, and shows a title only when
     * strTitle is non-empty. strTitle must not be null, because length() is called on it. Without
     * a support action bar, nothing happens.
     */
    public void setActionBar(String strTitle, Boolean setShowHomeEnabled) {
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.back);
            actionBar.setDisplayHomeAsUpEnabled(setShowHomeEnabled);
            actionBar.setHomeButtonEnabled(setShowHomeEnabled);

            Boolean tieneTitulo = strTitle.length() > 0;

            actionBar.setDisplayShowTitleEnabled(tieneTitulo);

            if (tieneTitulo) {
                actionBar.setTitle(strTitle);
            }
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Only progress is dismissed here; the dialog that onCreate shows is progressBar, which
        // onPageFinished and onDestroy close.
        if (progress != null) {
            progress.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        // The wait dialog is dismissed before super.onDestroy so it is not left on the window of a
        // destroyed activity.
        if (progressBar != null && progressBar.isShowing()) {
            progressBar.dismiss();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        settings = new SettingApp();
        sharedPref = getSharedPreferences(MY_PREFERENCES, Context.MODE_PRIVATE);
        idioma = sharedPref.getString("idioma", "");

        setContentView(R.layout.web_view_activity);
        localWebView = (WebView) findViewById(R.id.webView);
        btnCerrarWV = (Button) findViewById(R.id.btn_cerrar_webview);
        // Binding runs after setContentView so that toolbar_beldero can be found.
        ButterKnife.bind(this);
        Toolbar myToolbar = findViewById(R.id.toolbar_beldero);
        myToolbar.setVisibility(View.GONE);
        // webview and localWebView both come from R.id.webView.
        webview = findViewById(R.id.webView);
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

        // A single alert is reused for every load error, so each error replaces the previous
        // title, message and button.
        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        // The wait dialog is shown at once; onPageFinished or onDestroy closes it.
        progressBar = ProgressDialog.show(this, null, getResources().getString(R.string.espere));

        btnCerrarWV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This local variable hides the field of the same name, and it is null when there is no
        // login data.
        LoginInfo loginInfo = LoginInfoApp.getInstance().getLoginInfo();
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL in the same view and returning true keeps every link inside this
                // WebView.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // The dialog is dismissed only while the activity is still alive and the dialog is
                // still showing, so later page loads skip this.
                if (!isDestroyed() && !isFinishing() && progressBar.isShowing()) {
                    progressBar.dismiss();
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                alertDialog.setTitle("Error");
                alertDialog.setMessage(description);
                // The OK button only closes the alert.
                alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        return;
                    }
                });
                alertDialog.show();
            }
        });
        String url = Configurations.Connection.getSoporteUrl();
        // The language goes in unencoded; with none stored, this gives "?Idioma=" with an empty
        // value.
        url = url + "?Idioma=" + idioma;
        if (loginInfo != null) {
            // SopNombre holds nombre and apellido separated by a space. Text values are encoded,
            // since a raw "+" reads as a space and a raw "&" starts a new parameter.
            url = url + "&SopNombre=" + Uri.encode(loginInfo.nombre+" "+loginInfo.apellido);
            // String.valueOf turns a null field into the text "null", so the parameter is still
            // sent.
            url = url + "&SopNombrePila=" + Uri.encode(String.valueOf(loginInfo.nombre));
            url = url + "&SopApellido=" + Uri.encode(String.valueOf(loginInfo.apellido));
            url = url + "&SopEmail=" + Uri.encode(String.valueOf(loginInfo.correo));
            url = url + "&SopPais=" + Uri.encode(String.valueOf(loginInfo.pais));
            url = url + "&SopTelefono=" + Uri.encode(loginInfo.telefono);
            url = url + "&SopEmpresa=" + Uri.encode(String.valueOf(loginInfo.empresa));
            url = url + "&SopAseguradora=" + Uri.encode(String.valueOf(loginInfo.Aseguradora));
            // idPaciente is appended as it is, without Uri.encode.
            url = url + "&SopIdPaciente=" + loginInfo.idPaciente;
            url = url + "&SopPlan=" + Uri.encode(String.valueOf(loginInfo.nombrePlan));
            url = url + "&SopCliente=" + Uri.encode(String.valueOf(loginInfo.cliente));
        }
        webview.loadUrl(url);

    }
}
