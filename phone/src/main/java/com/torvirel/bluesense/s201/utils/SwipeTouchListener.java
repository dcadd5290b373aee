/*
 * Turns raw touches on a view into gesture callbacks through one detector, fixed at construction.
 * Touches go onTouch, then gestureDetector, then onDown and onFling of the default detector, then
 * onSwipe, so a subclass only overrides onSwipe.
 */
package com.torvirel.bluesense.s201.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Hands a view's touches to a gesture detector: the caller's own, or one that calls onSwipe when
 * the finger flings upwards by more than 50 pixels.
 */
public class SwipeTouchListener implements View.OnTouchListener {
    public final GestureDetector gestureDetector;

    public SwipeTouchListener(Context context) {
        this(context, null);
    }

    public SwipeTouchListener(Context context, GestureDetector detector) {
        gestureDetector = detector != null ? detector : new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                // Taking the down event is what lets the fling that follows arrive here.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent from, MotionEvent to, float velocityX, float velocityY) {
                // Screen Y grows downwards, so start minus end above 50 means the finger went up:
                // from Y 400 to Y 320 gives 80 and swipes, to Y 370 gives 30 and does not.
                if (from.getY() - to.getY() > 50) {
                    onSwipe();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    /** Called on an upward swipe; a screen that reacts to it overrides this. */
    public void onSwipe() {
    }
}
