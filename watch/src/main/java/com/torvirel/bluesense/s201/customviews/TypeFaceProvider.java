/*
 * Loads a Typeface from the asset path fonts/ plus the given name and caches it in a static map
 * keyed by that name. The map is read first, so a font file is loaded at most once per process.
 * The private constructor leaves only the static method.
 */
package com.torvirel.bluesense.s201.customviews;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * This is  class will give typeface when we pass font name
 */
public class TypeFaceProvider {
    private TypeFaceProvider(){}

    private static HashMap<String,Typeface> sTypeFaces=new HashMap<>(4);

    public static Typeface getTypeFace(Context context, String fontName){
        Typeface typeface=sTypeFaces.get(fontName);

        if(typeface==null){
            typeface= Typeface.createFromAsset(context.getAssets(),
                    "fonts/"+fontName);
            sTypeFaces.put(fontName,typeface);
        }

        return typeface;
    }

}
