/*
 * Hosts a WebView that opens a fixed YouTube channel page with JavaScript enabled, shows a
 * progress bar while pages load, and keeps later link clicks inside the same view. The header back
 * and vehicle-name icons both start HomeActivity. The SOS icon toggles an emergency-call dialog on
 * tap and sends an emergency SMS through AppController on long press. The dialog field is created
 * in onCreate, replaced by whatever toggleEcallDialog returns, and dismissed in onDestroy if still
 * showing.
 */
package com.torvirel.bluesense.s201.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

/**
 * Shows a Youtube channel page in an embedded webview
 */
public class YoutubeViewUrl extends Activity implements View.OnClickListener {

    public WebView webView;
    public ProgressBar progressBar;
    public ImageView backButton, vehicleNameIcon, sosIcon, watchIcon;
    /**
     * Emergency-call dialog; each toggle stores the instance returned by toggleEcallDialog so the
     * next toggle and onDestroy act on the current one.
     */
    public Dialog dialog;

    @Override
    /**
     * Sets the content from xml and initalizes various button on click events
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_socialmedia_view);
        webView = (WebView) findViewById(R.id.socialMediaView);
        // The client is installed before loadUrl so the first page load also drives the progress
        // bar. Page callbacks arrive after onCreate returns, by which time progressBar has been
        // assigned below.
        webView.setWebViewClient(new ProgressWebViewClient());
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webView.loadUrl("https://www.youtube.com/channel/UCexamplechannel0000000000");
        progressBar = (ProgressBar) findViewById(R.id.progress);
        backButton = (ImageView) findViewById(R.id.header_back_btn);
        vehicleNameIcon = (ImageView) findViewById(R.id.header_vehicle_name);
        watchIcon = (ImageView) findViewById(R.id.header_watch_icon);

        sosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        backButton.setOnClickListener(this);
        vehicleNameIcon.setOnClickListener(this);

        sosIcon.setOnClickListener(this);

        // Returning true from onLongClick consumes the long press, so the tap handler does not
        // also toggle the dialog.
        sosIcon.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("05550100100", YoutubeViewUrl.this);
                return true;
            }
        });

        // Starts as a plain Dialog so the first toggle and onDestroy always have a non-null
        // instance.
        dialog = new Dialog(this);

    }

    @Override
    public void onResume() {

        super.onResume();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.header_back_btn:
                v.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slidew));
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.header_vehicle_name:
                v.startAnimation(AnimationUtils.loadAnimation(this,
                        R.anim.slidew));
                startActivity(new Intent(this, HomeActivity.class));
                break;

            default:
                break;
        }
        // SOS is handled outside the switch, and its result replaces the dialog field.
        if (v.getId() == R.id.header_sos_icon) {
            dialog = AppController.getInstance().toggleEcallDialog(YoutubeViewUrl.this, dialog, v, HomeActivity.aLog, false);
        }
    }
    /**
     * shouldOverrideUrlLoading loads every clicked link in this same WebView; returning true stops
     * the system from handing the URL elsewhere. onPageStarted shows the bar and onPageFinished
     * hides it.
     */
    public class ProgressWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            progressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            progressBar.setVisibility(View.GONE);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from a child propagates: this screen then reports RESULT_OK to its own
        // caller and closes. Other result codes leave it open.
        if (resultCode == Activity.RESULT_OK) {
            try {

                this.setResult(Activity.RESULT_OK);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissing a dialog that is still visible avoids leaking its window once the activity is
        // gone.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
