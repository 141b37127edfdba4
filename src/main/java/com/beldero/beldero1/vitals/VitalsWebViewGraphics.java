/*
 * An activity that shows server-rendered vitals graphics in a WebView, with a progress dialog up
 * until the first page finishes loading. The exam index and history list it receives in its launch
 * extras are kept unchanged and passed back to VitalsResultadosActivity when the back image is
 * tapped.
 */
package com.beldero.beldero1.vitals;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;
import com.galviren.library.domain.LoginInfoApp;
import com.galviren.library.service.source.VitalsHistory;

import java.io.Serializable;
import java.util.List;

/**
 * Vitals Result Activity
 */
public class VitalsWebViewGraphics extends KioskModeBaseActivity {

    /**
     * Injected by ButterKnife.bind in onCreate; it stays null until then.
     */
    @BindView(R.id.webView) WebView webView;
    private int indexExam;

    private ProgressDialog progress;
    private List<VitalsHistory> listHistory;
    /**
     * Set in onDestroy so that a page-finished callback arriving after destruction does not touch
     * the dialog.
     */
    private boolean isDestroyed;

    /*################################################### Activity Life Cycle ###################################################*/

    public VitalsWebViewGraphics() {
        indexExam = 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vitals_result_graphics);

        // The history list is read only when "indexExam" is present; otherwise indexExam keeps the
        // constructor's 0 and listHistory stays null.
        Bundle b = getIntent().getExtras();
        if (b.containsKey("indexExam")) {
            indexExam = b.getInt("indexExam");
            listHistory = (List<VitalsHistory>) b.getSerializable("listVitalsHistory");
        }
        // Binding has to follow setContentView, since the generated binding looks views up in the
        // window's decor view.
        ButterKnife.bind(this);

        initControls();
        loadGraphicsUrl();
    }

    private void loadGraphicsUrl() {
        // The dialog opens before the load starts and is closed by onPageFinished or onPause,
        // whichever comes first.
        progress = ProgressDialog.show(this, null, getResources().getString(R.string.espere));
        webView.loadUrl(generateURL());
    }

    private void initControls() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (isDestroyed) return;

                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    private String generateURL() {
        // The address is built from the logged-in session's dominioPago host, with its Token
        // passed as the token query parameter.
        return "https://" + LoginInfoApp.getInstance().getLoginInfo().dominioPago + "/GraficosVitals?token=" +LoginInfoApp.getInstance().getLoginInfo().Token;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the dialog when the activity leaves the foreground, so it does not stay attached
        // to a paused window.
        if (progress != null) progress.dismiss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestroyed = true;
    }

    @OnClick(R.id.img_back)
    void goToHistory() {
        // Reopens the results screen in history mode with the same list and index that this
        // activity received.
        Intent i = new Intent(this, VitalsResultadosActivity.class);
        i.putExtra("isHistory", true);
        i.putExtra("listVitalsHistory", (Serializable)listHistory);
        i.putExtra("indexExam", indexExam);
        startActivity(i);
    }
}
