/*
 * Shows one web page: it inflates the activity_web_view layout and loads a fixed policy page into
 * its WebView.
 */
package com.torvirel.bluesense.s201.activities;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import com.torvirel.bluesense.s201.R;

public class WebViewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        String url="http://203.0.113.10:443/XUV300/policy.html";
        WebView webView=(WebView)findViewById(R.id.webview);
        webView.loadUrl(url);
    }
}
