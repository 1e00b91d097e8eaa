package com.landaza.generic.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.landaza.generic.R;

/**
 * Shows a page, its token already in its URL, under its title. Back and forward buttons for the
 * page's history are shown only when the caller asks for them.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getIntent().getStringExtra("OpenWebViewTitleIntent"));

        final WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open in this web view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("OpenWebViewUrlWithTokenIntent"));

        /*
         * Previous / next buttons
         */
        if (getIntent().getBooleanExtra("OpenWebViewWithNextAndPreviousIntent", false)) {
            findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoBack()) webView.goBack();
                }
            });
            findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoForward()) webView.goForward();
                }
            });
        } else {
            findViewById(R.id.navigation).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean needAnimation() {
        return true;
    }
}
