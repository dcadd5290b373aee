/*
 * Shows the detail screen for one instrument-cluster lamp or display element, chosen by the
 * numeric "selectedTag" string in the launching intent. onCreate binds the views and wires the
 * buttons. A switch on the parsed tag then sets the icon, heading, HTML description and the
 * optional controls that this lamp needs. The contact panel (contactLayout) and helpImage open
 * from the contact and show-me-how buttons, and they close from the panel's back image or the
 * system back key, so back first closes an open panel before it finishes the activity. Tags 714
 * and 923 are combined lamp states reached from buttons on detail screens 7, 14, 9 and 23. Tags
 * 1000 and 1001 read the static ICmainActivity.variantCode to pick variant-specific text.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;

import com.torvirel.bluesense.s201.R;

public class ICdetailActivity extends Activity {

    //UI
    public ImageView mainIcon,secondIcon,thirdIcon,backButton,helpImage;
    /**
     * heading gets the lamp title and descriptionText the HTML body built from an icTXT string
     * resource. noticeText carries the severity label and colour when setNoticeStyle is used.
     */
    public TextView heading,noticeText,descriptionText;
    /**
     * These buttons are made visible per tag in onCreate. blinkingButton also gets its label and
     * click listener there, but only in cases 7, 9, 14 and 23.
     */
    public Button contactButton,showMeHowButton,blinkingButton;
    /**
     * Holds the call images. Its visibility is what onBackPressed checks to choose between closing
     * the panel and finishing the activity.
     */
    public LinearLayout contactLayout;

    //Functionality
    public void dial(String number)
    {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // the user still has to confirm it.
        Intent intent=new Intent(Intent.ACTION_DIAL);
        // The "tel:" scheme is what makes the dialer accept the data URI as a phone number.
        intent.setData(Uri.parse("tel:"+number));
        startActivity(intent);
    }

    /**
     * Compares type with the localized notice, warning, danger and information strings and applies
     * the matching label and colour to noticeText. Only string equality is checked, so the caller
     * should pass one of those resource strings, as cases 1000 and 1001 do.
     */
    public void setNoticeStyle(String type){
        // Defaults used when no branch matches: passing "foo" leaves the literal "NOTICE" on
        // colorNotice.
        String s1="NOTICE";
        int color=getResources().getColor(R.color.colorNotice);
        if (type.equals(getResources().getString(R.string.notice))){
            color=getResources().getColor(R.color.colorNotice);
            s1=getResources().getString(R.string.notice);
        }
        else if (type.equals(getResources().getString(R.string.warning))){
            color=getResources().getColor(R.color.colorWarning);
            s1=getResources().getString(R.string.warning);
        }
        else if (type.equals(getResources().getString(R.string.danger))){
            color=getResources().getColor(R.color.colorDanger);
            s1=getResources().getString(R.string.danger);
        }
        else if (type.equals(getResources().getString(R.string.information))){
            color=getResources().getColor(R.color.colorInfo);
            s1=getResources().getString(R.string.information);
        }
        // Text and background are set together, so the label and colour always come from the same
        // branch.
        noticeText.setText(s1);
        noticeText.setBackgroundColor(color);
    }

    // Navigation
    @Override
    public void onBackPressed() {
        System.gc();
        // With the contact panel open, back hides the panel and help image and keeps the activity.
        // Only when the panel is already hidden does back finish, which matches the panel's own
        // back image.
        if (contactLayout.getVisibility() == View.VISIBLE){
            contactLayout.setVisibility(View.GONE);
            helpImage.setVisibility(View.GONE);
        }
        else {
            finish();
        }
    }
    //Main
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before any findViewById below, or those lookups return null.
        setContentView(R.layout.activity_icdetail);

        // The views are kept in fields because setNoticeStyle, onBackPressed and the click
        // listeners use them after onCreate returns.
        mainIcon=(ImageView)findViewById(R.id.imgvwIcon);
        secondIcon=(ImageView)findViewById(R.id.imgvwIcon2);
        thirdIcon=(ImageView)findViewById(R.id.imgvwIcon3);
        backButton=(ImageView)findViewById(R.id.imgvwBack);
        helpImage=(ImageView)findViewById(R.id.imgVw_showmehow);

        heading=(TextView)findViewById(R.id.txtvwHeading);
        noticeText=(TextView)findViewById(R.id.txtvwNotice);
        descriptionText=(TextView)findViewById(R.id.txtvwDescription);

        contactButton=(Button)findViewById(R.id.contactHelpLine);
        showMeHowButton=(Button)findViewById(R.id.showMeHow);
        blinkingButton=(Button)findViewById(R.id.isBlinking);

        contactLayout=(LinearLayout)findViewById(R.id.layout_contactHelpLine);

        // The header back image finishes at once, with no check of the contact panel, unlike
        // onBackPressed.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ICdetailActivity.this.finish();
                System.gc();
            }
        });

        //Contact helpLine and show me how
        contactButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the panel without the help image. The image stays as it was, so it is
                // hidden unless show-me-how opened it earlier and nothing has closed it since.
                contactLayout.setVisibility(View.VISIBLE);
            }
        });
        showMeHowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Show-me-how reuses the contact panel and also reveals helpImage. Its picture is
                // set per tag below in cases 12, 14, 21 and 1000, the cases that also show this
                // button.
                contactLayout.setVisibility(View.VISIBLE);
                helpImage.setVisibility(View.VISIBLE);
            }
        });
        // Each call image passes its own fixed number to dial(). Both images live inside
        // contactLayout, so they are reachable only while the panel is shown.
        ImageView callImage0=(ImageView)findViewById(R.id.imgVw_contact0);
        callImage0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial("18001027006");
            }
        });
        ImageView callImage1=(ImageView)findViewById(R.id.imgVw_contact1);
        callImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dial("18002096006");
            }
        });
         // This local backButton is the panel's own back image and shadows the header field of the
         // same name. It hides the panel and help image like onBackPressed does, but never
         // finishes the activity.
         ImageView backButton=(ImageView)findViewById(R.id.imgvwBackFrmContactHelpLine);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                System.gc();
                contactLayout.setVisibility(View.GONE);
                helpImage.setVisibility(View.GONE);
            }
        });

        //Getting tag of imageView clicked
        Bundle bu=this.getIntent().getExtras();
        // The tag arrives as a string and must parse as a decimal int, because parseInt throws on
        // anything else. A number with no matching case leaves the screen as the layout defines
        // it, with only the listeners above attached.
        String s=bu.getString("selectedTag");
        int i=Integer.parseInt(s);
        // Each numbered case sets mainIcon, passes the heading text and a severity string resource
        // to DialogViewHelper.setHeading, and fills descriptionText from the matching icTXT
        // resource rendered as HTML. It then reveals only the extra controls that this lamp needs,
        // leaving the others at their layout visibility.
        switch (i) {
            case 1:{
                mainIcon.setImageResource(R.drawable.ic_icon_1);
                DialogViewHelper.setHeading(heading,"Cruise Control Lamp",this,R.string.notice);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1)));
                // Cases that show contactButton let the user open the call panel; cases that do
                // not, such as 2 or 3, leave the button untouched.
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 2:{
                mainIcon.setImageResource(R.drawable.ic_icon_2);
                DialogViewHelper.setHeading(heading,"High beam Indicator",this,R.string.information);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_2)));
                break;
            }
            case 3:{
                mainIcon.setImageResource(R.drawable.ic_icon_3);
                DialogViewHelper.setHeading(heading,"Glow plug",this,R.string.notice);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_3)));
                break;
            }
            case 4:{
                mainIcon.setImageResource(R.drawable.ic_icon_4);
                DialogViewHelper.setHeading(heading,"Left Turn Signal",this,R.string.notice);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_4)));
                break;
            }
            case 5:{
                mainIcon.setImageResource(R.drawable.ic_icon_5);
                DialogViewHelper.setHeading(heading,"ECO Mode",this,R.string.notice);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_5)));
                break;
            }
            case 6:{
                mainIcon.setImageResource(R.drawable.ic_icon_6);
                DialogViewHelper.setHeading(heading,"Airbag Malfunction Lamp",this,R.string.danger);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_6)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            // Case 7 asks a follow-up question about the park brake lamp. Confirming opens tag
            // 714, the combined state of lamps 7 and 14, while thirdIcon shows lamp 14 so the user
            // can compare.
            case 7:
                mainIcon.setImageResource(R.drawable.ic_icon_7);
                DialogViewHelper.setHeading(heading,"ABS Malfunction Lamp",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_7)));
                contactButton.setVisibility(View.VISIBLE);
                blinkingButton.setText("Is the Park Brake lamp ON?");
                blinkingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The new detail screen is started and this one finished, so back from the
                        // 714 screen does not return to this one.
                        Intent intent=new Intent(getApplicationContext(),ICdetailActivity.class);
                        intent.putExtra("selectedTag","714");
                        startActivity(intent);
                        finish();
                    }
                });
                thirdIcon.setImageResource(R.drawable.ic_icon_14);
                blinkingButton.setVisibility(View.VISIBLE);
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            case 8:{
                mainIcon.setImageResource(R.drawable.ic_icon_8);
                DialogViewHelper.setHeading(heading,"Right Turn Signal",this,R.string.notice);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_8)));
                break;
            }
            // Case 9 works like case 7, but for the immobiliser: it links to the combined tag 923
            // and shows lamp 23 as the third icon.
            case 9:
                mainIcon.setImageResource(R.drawable.ic_icon_9);
                DialogViewHelper.setHeading(heading,"Check Engine Lamp",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_9)));
                blinkingButton.setText("Is the Engine Immobiliser lamp Blinking?");
                blinkingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getApplicationContext(),ICdetailActivity.class);
                        intent.putExtra("selectedTag","923");
                        startActivity(intent);
                        finish();
                    }
                });
                thirdIcon.setImageResource(R.drawable.ic_icon_23);
                blinkingButton.setVisibility(View.VISIBLE);
                thirdIcon.setVisibility(View.VISIBLE);
                contactButton.setVisibility(View.VISIBLE);
                break;
            case 10:{
                mainIcon.setImageResource(R.drawable.ic_icon_10);
                DialogViewHelper.setHeading(heading,"Driver Seat belt warning",this,R.string.danger);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_10)));
                break;
            }
            case 11:{
                mainIcon.setImageResource(R.drawable.ic_icon_11);
                DialogViewHelper.setHeading(heading,"OBD Lamp",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_11)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 12: {
                mainIcon.setImageResource(R.drawable.ic_icon_12);
                DialogViewHelper.setHeading(heading,"Low Engine Oil Pressure",this,R.string.danger);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_12)));
                // Show-me-how is only useful with a picture, so the button and helpImage's
                // drawable are set together in the same case.
                showMeHowButton.setVisibility(View.VISIBLE);
                helpImage.setImageResource(R.drawable.u321_eoil_dipstick);
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 13: {
                mainIcon.setImageResource(R.drawable.ic_icon_13);
                DialogViewHelper.setHeading(heading,"Low Fuel Warning",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_13)));
                break;
            }
            // Case 14 is the counterpart of case 7. It asks about the ABS lamp, links to the same
            // 714 screen and shows lamp 7 as the third icon, so either lamp leads to the combined
            // state.
            case 14:
                mainIcon.setImageResource(R.drawable.ic_icon_14);
                DialogViewHelper.setHeading(heading,"Park Brake is engaged or Low brake fluid level",this,R.string.danger);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_14)));
                showMeHowButton.setVisibility(View.VISIBLE);
                helpImage.setImageResource(R.drawable.u321_brakefluid);
                contactButton.setVisibility(View.VISIBLE);
                blinkingButton.setText("Is the ABS Warning lamp ON?");
                blinkingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getApplicationContext(),ICdetailActivity.class);
                        intent.putExtra("selectedTag","714");
                        startActivity(intent);
                        finish();
                    }
                });
                thirdIcon.setImageResource(R.drawable.ic_icon_7);
                blinkingButton.setVisibility(View.VISIBLE);
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            case 15: {
                mainIcon.setImageResource(R.drawable.ic_icon_15);
                DialogViewHelper.setHeading(heading,"Door Open Warning",this,R.string.danger);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_15)));
                break;
            }
            case 16:{
                mainIcon.setImageResource(R.drawable.ic_icon_16);
                DialogViewHelper.setHeading(heading,"Battery Charge",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_16)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 17: {
                mainIcon.setImageResource(R.drawable.ic_icon_17);
                DialogViewHelper.setHeading(heading,"Water in Fuel Warning lamp",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_17)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 18: {
                mainIcon.setImageResource(R.drawable.ic_icon_18);
                DialogViewHelper.setHeading(heading,"Rear Fog Lamp",this,R.string.notice);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_18)));
                break;
            }
            case 19:{
                mainIcon.setImageResource(R.drawable.ic_icon_19);
                DialogViewHelper.setHeading(heading,"Front Fog Lamp",this,R.string.notice);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_19)));
                break;
            }
            case 20:{
                mainIcon.setImageResource(R.drawable.ic_icon_20);
                DialogViewHelper.setHeading(heading,"EPS",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_20)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 21: {
                mainIcon.setImageResource(R.drawable.ic_icon_21);
                DialogViewHelper.setHeading(heading,"Engine Temperature Warning Lamp",this,R.string.danger);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_21)));
                showMeHowButton.setVisibility(View.VISIBLE);
                helpImage.setImageResource(R.drawable.u321_degassingtank);
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 22:{
                mainIcon.setImageResource(R.drawable.ic_icon_22);
                DialogViewHelper.setHeading(heading,"Park Lamp indication",this,R.string.notice);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_22)));
                break;
            }
            // The combined tags show both lamps: mainIcon and secondIcon carry the icons of the
            // two cases that link here, so 923 pairs icons 9 and 23 and 714 pairs icons 7 and 14.
            case 923: {
                mainIcon.setImageResource(R.drawable.ic_icon_9);
                secondIcon.setImageResource(R.drawable.ic_icon_23);
                DialogViewHelper.setHeading(heading,"Engine Immobilizer",this,R.string.danger);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_923)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 714:{
                mainIcon.setImageResource(R.drawable.ic_icon_7);
                secondIcon.setImageResource(R.drawable.ic_icon_14);
                DialogViewHelper.setHeading(heading,"EBD Malfunction",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_714)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            // Case 23 is the counterpart of case 9. Its button also opens 923, and thirdIcon shows
            // lamp 9.
            case 23: {
                mainIcon.setImageResource(R.drawable.ic_icon_23);
                DialogViewHelper.setHeading(heading,"Engine Immobilizer",this,R.string.danger);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_23)));
                blinkingButton.setText("Is the Engine Check lamp Blinking?");
                blinkingButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent=new Intent(getApplicationContext(),ICdetailActivity.class);
                        intent.putExtra("selectedTag","923");
                        startActivity(intent);
                        finish();
                    }
                });
                thirdIcon.setImageResource(R.drawable.ic_icon_9);
                blinkingButton.setVisibility(View.VISIBLE);
                thirdIcon.setVisibility(View.VISIBLE);
                break;
            }
            case 24:{
                mainIcon.setImageResource(R.drawable.ic_icon_24);
                DialogViewHelper.setHeading(heading,"HHC Warning Lamp",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_24)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 25: {
                mainIcon.setImageResource(R.drawable.ic_icon_25);
                DialogViewHelper.setHeading(heading,"Engine Start/Stop",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_25)));
                break;
            }
            case 26: {
                mainIcon.setImageResource(R.drawable.ic_icon_26);
                DialogViewHelper.setHeading(heading,"Tiretronics",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_26)));
                break;
            }
            case 27:{
                mainIcon.setImageResource(R.drawable.ic_icon_27);
                DialogViewHelper.setHeading(heading,"ESP Warning Lamp",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_27)));
                contactButton.setVisibility(View.VISIBLE);
                break;
            }
            case 28:{
                mainIcon.setImageResource(R.drawable.ic_icon_28);
                DialogViewHelper.setHeading(heading,"ESP OFF Indication Lamp",this,R.string.warning);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_28)));
                break;
            }
        // Case 1000 styles noticeText through setNoticeStyle and sets the heading text directly,
        // instead of calling DialogViewHelper. icTXT_1000 is set first as the default, and the
        // inner switch only changes it for variant codes 4 and 2, which get the _mid text.
        case 1000: {
                setNoticeStyle(getResources().getString(R.string.information));
                heading.setText("Engine Temperature");
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1000)));
                // Read from the static field that the spinner in ICmainActivity sets. Until a
                // selection changes it, the field keeps its initial value 8, which gives the full
                // text.
                int variantCode = ICmainActivity.variantCode;
                switch (variantCode) {
                    case 8:descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1000)));break;
                    case 6:descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1000)));break;
                    case 4:descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1000_mid)));break;
                    case 2:descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1000_mid)));break;
                }
                showMeHowButton.setVisibility(View.VISIBLE);
                helpImage.setImageResource(R.drawable.u321_degassingtank);
                break;
            }
        // Case 1001 sets the heading and description only inside the inner switch. A variantCode
        // other than 8, 6, 4 or 2 leaves both at their layout text, while 4 gives "LCD DISPLAY"
        // with icTXT_1001_mid.
        case 1001:
            {
                setNoticeStyle(getResources().getString(R.string.information));
                int variantCode1 = ICmainActivity.variantCode;
                switch (variantCode1) {
                    case 8:heading.setText("TFT DISPLAY");
                        descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1001)));
                        break;
                    case 6:heading.setText("TFT DISPLAY");
                        descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1001)));
                        break;
                    case 4:heading.setText("LCD DISPLAY");
                        descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1001_mid)));
                        break;
                    case 2:heading.setText("LCD DISPLAY");
                        descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1001_mid)));
                        break;
                }

                break;
            }
        case 1002:
            {
                // Case 1002 takes the same DialogViewHelper path as the numbered lamps, with the
                // information severity and no extra controls.
                DialogViewHelper.setHeading(heading,"Fuel level",this,R.string.information);
                descriptionText.setText(Html.fromHtml(getResources().getString(R.string.icTXT_1002)));
                break;
            }
    }

    }
}
