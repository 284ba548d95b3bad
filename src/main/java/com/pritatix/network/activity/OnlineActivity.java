/*
 * Shows the support page whose URL is stored in MMKV under online_url, in a WebView with
 * JavaScript on; the toolbar's back arrow closes the screen.
 */
package com.pritatix.network.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.pritatix.network.R;
import com.pritatix.network.util.Requests;

/**
 * Online customer service: the support page (MMKV online_url) in a WebView.
 */
public class OnlineActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online);
        setLightStatus();
        Toolbar toolbar = findViewById(R.id.online_toolbar);
        toolbar.setNavigationOnClickListener(v -> finish());
        WebView webView = findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(Requests.INSTANCE.getMmkv().decodeString("online_url", ""));
    }
}
