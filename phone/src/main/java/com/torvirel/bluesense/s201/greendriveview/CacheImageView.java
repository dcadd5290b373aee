/*
 * Extends ImageView so that its drawable comes from a styled attribute holding a resource id
 * (index 1), with a flag at index 0 marking that resource as SVG. Each view builds its own LRU
 * cache keyed by resource id in the constructor, then loads the attribute's image through
 * loadImage. On a cache miss, SVG resources are parsed and rendered to a Picture, and other
 * resources are fetched as drawables. The result is shown and cached, so later calls with the same
 * id reuse it.
 */
package com.torvirel.bluesense.s201.greendriveview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Picture;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import androidx.collection.LruCache;

import com.torvirel.bluesense.s201.R;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

@SuppressLint("AppCompatCustomView")
public class CacheImageView extends ImageView{
	
	/**
	 * Its capacity is one eighth of the maximum heap in KB; for example, 256 MB gives 262144 / 8 =
	 * 32768.
	 */
	public LruCache<Integer, Drawable> drawableCache;	
	
	public Context context;
	public int resourceId;
	public boolean isSvg;

	public CacheImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		try {
			// In the layout editor this block is skipped, so the cache and fields stay unset.
			if(!isInEditMode()) {				
				this.context = context;
				int memClass = (int)(Runtime.getRuntime().maxMemory() / 1024);		
				int cacheSize = memClass / 8;
				drawableCache = new LruCache<Integer, Drawable>(cacheSize);
				TypedArray imageAttributes = getContext().getTheme().obtainStyledAttributes(attributeSet, R.styleable.CacheImageView, 0, 0);
				resourceId = imageAttributes.getResourceId(1, -1);
				isSvg = imageAttributes.getBoolean(0, false);
				// -1 is the default for a missing attribute, and in that case no image is loaded.
				if (resourceId != -1) {
					if(isSvg){
						loadImage(resourceId, true);
					}else{
						loadImage(resourceId, false);
					}
				}
			}
		}catch (Exception e) {
			Log.e("Acme IVI::::", e.getMessage());
			drawableCache.evictAll();
			BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
			Bitmap b= bitmapDrawable.getBitmap();
			if( b != null && !b.isRecycled()){
				b.recycle();
			}
		}
	}

	public void loadImage(final int resourceId, boolean isSvg) {
		Drawable drawable = null;
		Picture picture = null;
		
		// A cache hit reuses the same Drawable instance without parsing the resource again.
		drawable = drawableCache.get(resourceId);
		if (drawable != null) {
			setImageDrawable(drawable);
		} else {
			if (isSvg) {
				try {
					
					SVG svg = SVG.getFromResource(context, resourceId);
					picture = svg.renderToPicture();
				} catch (SVGParseException e) {
					Log.e("CacheImageView", e.getMessage(), e);
				}
				// If parsing fails, picture stays null, but a PictureDrawable is still built,
				// shown and cached.
				drawable = new PictureDrawable(picture);
			} else {
				drawable = getResources().getDrawable(resourceId);
			}
			
			if (drawable != null) {
				setImageDrawable(drawable);
				// The drawable is stored after it is shown, so the next call with this id is
				// served from the cache.
				drawableCache.put(resourceId, drawable);
			}
			
		}
	}
}
