/*
 * Shows the terms PDF in a WebView built in code and used as the whole screen, by loading an
 * online embedded document viewer with the PDF address appended as its url parameter.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * This screen shows a PDF document through an embedded web viewer.
 */
public class PdfViewActivity extends Activity {
    public String pdfUrl = "http://www.carmaker.example/images/app_tandc.pdf";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("https://drive.google.com/viewerng/viewer?embedded=true&url=" + pdfUrl);
        setContentView(webView);
    }
}
