package com.beldero.beldero1.ui;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.beldero.beldero1.R;
import com.beldero.beldero1.kiosk.ui.KioskModeBaseActivity;

/**
 * Web payment page ("Browser App" payment method), opened for result with extra "URLPago". The
 * page answers by loading a URL with the query parameter "Pagado": TRUE gives result 1 (paid),
 * anything else 0. Closing the screen first gives 0 (cancelled).
 */
public class WebViewPagoActivity extends KioskModeBaseActivity {

    private static final int PAGADO = 1;
    private static final int CANCELADO = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_activity);
        findViewById(R.id.toolbar_beldero).setVisibility(View.GONE);
        setResult(CANCELADO);
        findViewById(R.id.btn_cerrar_webview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String pagado = Uri.parse(url).getQueryParameter("Pagado");
                if (pagado == null)
                    return false;
                setResult("TRUE".equalsIgnoreCase(pagado) ? PAGADO : CANCELADO);
                finish();
                return true;
            }
        });
        webView.loadUrl(getIntent().getStringExtra("URLPago"));
    }
}
