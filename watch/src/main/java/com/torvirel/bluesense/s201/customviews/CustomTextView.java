/*
 * A text view that draws with a font named by the fontname layout attribute and can show a custom
 * toast. The constructors that take an AttributeSet read that attribute and resolve the font
 * through a static cache backed by TypeFaceProvider. They keep the result in the typeface field,
 * which onDraw reapplies. toastMessage inflates custom_toast into a Toast, and this view keeps at
 * most one such toast at a time.
 */
package com.torvirel.bluesense.s201.customviews;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.utils.LogMessage;

import java.util.HashMap;

public class CustomTextView extends AppCompatTextView {

    private Typeface typeface;
    /**
     * Last toast shown by this view, kept so the next toastMessage call can cancel it before
     * showing a new one.
     */
    private Toast customToast=null;
    /**
     * Shared by every instance; maps a font name to its Typeface so each name is requested from
     * TypeFaceProvider once per process.
     */
    private static HashMap<String, Typeface> fonts = new HashMap<String, Typeface>();

    public CustomTextView(Context context) {
        // No AttributeSet is read here, so typeface stays null for views built this way.
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getTypefaceFont(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getTypefaceFont(context, attrs);
    }


    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr);
        getTypefaceFont(context, attrs);
    }

    /**
     * A cache hit returns the stored Typeface; a miss loads through TypeFaceProvider, stores the
     * result under id and returns it.
     */
    public static Typeface getTypeface(String id,Context context) {
        if (!fonts.containsKey(id)) {
            Typeface typeface = TypeFaceProvider.getTypeFace(context, id);
            fonts.put(id,typeface);
        }
        return fonts.get(id);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Runs after super.onDraw, so the attribute font is set again on every draw. When no
        // fontname was given, typeface is null and null is passed.
        setTypeface(typeface);
    }

    private void getTypefaceFont(Context context, AttributeSet attrs){
        // getIndexCount and getIndex visit only the attributes actually set on this view, so
        // typeface is assigned only when fontname appears in the layout.
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.CustomTextView);
        int cnt=typedArray.getIndexCount();

        for(int i=0;i<cnt;++i){

            int attr=typedArray.getIndex(i);

            switch (attr){
                case R.styleable.CustomTextView_fontname:
                    restricted(context, typedArray, attr);
                    break;

            }
        }
        typedArray.recycle();
    }

    private void restricted(Context context, TypedArray typedArray, int attr) {
        // Throws IllegalStateException before the font is read. The exception leaves the
        // constructor, so inflating this view in a restricted context fails.
        if(context.isRestricted()){
            throw new IllegalStateException("The "+getClass().getCanonicalName()+":required attribute cannot be used within a restricted context");
        }

        final String fontname=typedArray.getString(attr);
        typeface=getTypeface(fontname,context);

    }


    /**
     * The context must be an Activity for the cast. Otherwise the ClassCastException is caught and
     * logged, and no toast appears. The toast is centred, moved 20 pixels along y, and shown for
     * LENGTH_LONG.
     */
    public void toastMessage(Context context, String msg){
        try {
            View view = ((Activity) context).getLayoutInflater().inflate(R.layout.custom_toast, null);
            TextView text = (TextView) view.findViewById(R.id.custom_toast_message);
            text.setText(msg);
            if (customToast != null) {
                customToast.cancel();
            }
            customToast = new Toast(context);
            customToast.setGravity(Gravity.CENTER, 0, 20);
            customToast.setDuration(Toast.LENGTH_LONG);
            customToast.setView(view);
            customToast.show();
        }catch (Exception e){
            LogMessage.e(e);
        }
    }

}
