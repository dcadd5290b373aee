/*
 * Shows a screen that renders a PDF bundled in the app's assets, using a PDFView loaded once in
 * onCreate.
 */
package com.torvirel.bluesense.s201.connect.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.torvirel.bluesense.s201.R;

public class Termspdf extends AppCompatActivity {

    public PDFView pdfView;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termspdf);

        pdfView = findViewById(R.id.pdf);
        pdfView.fromAsset("BlueSense Connect App Terms and Conditions_Ver1.0.pdf").load();

    }
}
