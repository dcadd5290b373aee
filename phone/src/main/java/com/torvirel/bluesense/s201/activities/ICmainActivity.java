/*
 * Shows the instrument-cluster picture with tappable lamp icons and a spinner that picks the
 * vehicle variant. A spinner selection maps the chosen label to a number in the static
 * variantCode. updateVariantLayout then uses that number to swap the background images and to show
 * or hide the variant-only icons. ICdetailActivity later reads the same field for variant-specific
 * text. iconPressed starts ICdetailActivity with the tapped view's tag as "selectedTag", without
 * finishing this screen, so back from the detail screen returns here.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.torvirel.bluesense.s201.R;

import java.util.ArrayList;

public class ICmainActivity extends Activity {

    //Variables
    public static int variantCode=8;

    //Layout
    public ImageView leftDial,rightDial,backgroundView;
    /**
     * The display area whose background changes between the high and base cluster pictures in
     * updateVariantLayout.
     */
    public LinearLayout tftDisplayLayout;

    // functionality
    public void updateVariantLayout(){

        ((ImageView) findViewById(R.id.ic_1000)).setVisibility(View.GONE);
        ((ImageView) findViewById(R.id.ic_1002)).setVisibility(View.GONE);

        // Codes 8 and 6 use the high cluster and show the extra icons, after which 6 hides ic_26
        // again. Codes 4 and 2 use the base cluster and hide those icons. Any other code only
        // hides ic_1000 and ic_1002 above.
        switch (variantCode) {
            case 8:
            case 6:{
                tftDisplayLayout.setBackgroundResource(R.drawable.cluster_high_display);
                backgroundView.setBackgroundResource(R.drawable.cluster_high_bg);
                ((ImageView) findViewById(R.id.ic_1)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.ic_18)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.ic_24)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.ic_25)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.ic_26)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.ic_27)).setVisibility(View.VISIBLE);
                ((ImageView) findViewById(R.id.ic_28)).setVisibility(View.VISIBLE);
                // Variant 6 gets everything variant 8 shows except ic_26.
                if (ICmainActivity.variantCode == 6) {
                    findViewById(R.id.ic_26).setVisibility(View.GONE);
                }break;
            }
            case 4:
            case 2:{
                tftDisplayLayout.setBackgroundResource(R.drawable.cluster_base_display);
                backgroundView.setBackgroundResource(R.drawable.cluster_base_bg);
                ((ImageView) findViewById(R.id.ic_1)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.ic_18)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.ic_24)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.ic_25)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.ic_26)).setVisibility(View.GONE);
                ((ImageView) findViewById(R.id.ic_27)).setVisibility(View.GONE);
                findViewById(R.id.ic_28).setVisibility(View.GONE);break;
            }
        }
    }

    public void iconPressed(View v){
        v.getId();
        // The tag must hold a decimal number string, because ICdetailActivity passes it to
        // Integer.parseInt and switches on the result.
        String tag=v.getTag().toString();
        Intent intent=new Intent(getApplicationContext(),ICdetailActivity.class);
        intent.putExtra("selectedTag",tag);
        startActivity(intent);
    }

    // Main
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_icmain);

        //Layout
        leftDial=(ImageView)findViewById(R.id.leftdial);
        rightDial=(ImageView)findViewById(R.id.rightdial);
        backgroundView=(ImageView)findViewById(R.id.imgvw_bg);
        tftDisplayLayout=(LinearLayout)findViewById(R.id.lay_tftdisplay);
        LinearLayout setLayout=(LinearLayout)findViewById(R.id.layout_set);
        LinearLayout modeLayout=(LinearLayout)findViewById(R.id.layout_mode);
        Spinner spinner=(Spinner)findViewById(R.id.spinner_variant);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                String s=adapterView.getItemAtPosition(i).toString();
                // Maps labels by exact text: "W8(O)" becomes 8, "W8" becomes 6 and "W6" becomes 4.
                // Any other label, here "W4", becomes 2. The layout is refreshed right after each
                // selection.
                ICmainActivity.variantCode=s.equals("W8(O)")?8:s.equals("W8")?6:s.equals("W6")?4:2;
                updateVariantLayout();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // The list order fixes the spinner positions, and the first entry, "W8(O)", maps to the
        // field's initial value 8.
        ArrayList<String> categories = new ArrayList<String>();
        categories.add("W8(O)");
        categories.add("W8");
        categories.add("W6");
        categories.add("W4");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, categories);
        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // attaching data adapter to spinner
        spinner.setAdapter(dataAdapter);

        // Applies the layout for the current variantCode once at start, so the icons match the
        // variant before the user touches the spinner.
        updateVariantLayout();
    }
}
