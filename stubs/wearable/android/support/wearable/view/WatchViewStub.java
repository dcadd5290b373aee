// Stand-in for com.google.android.support:wearable's WatchViewStub: that library is not served by
// Maven Central. Like the original, it inflates its rectLayout (or roundLayout on a round screen)
// into itself once it is attached, then tells its OnLayoutInflatedListener.
package android.support.wearable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

/**
 * Chooses its layout at first attach from Configuration.isScreenRound, whereas the library's
 * WatchViewStub decides from the window insets' isRound when they are applied.
 */
public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    private int rectLayout;
    private int roundLayout;
    private boolean inflated;
    private OnLayoutInflatedListener listener;

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // app:rectLayout / app:roundLayout (declared in the app's values/attrs.xml)
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("rectLayout".equals(attrs.getAttributeName(i))) {
                rectLayout = attrs.getAttributeResourceValue(i, 0);
            } else if ("roundLayout".equals(attrs.getAttributeName(i))) {
                roundLayout = attrs.getAttributeResourceValue(i, 0);
            }
        }
    }

    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!inflated) {
            inflated = true;
            boolean round = getResources().getConfiguration().isScreenRound();
            LayoutInflater.from(getContext()).inflate(round ? roundLayout : rectLayout, this);
            if (listener != null) {
                listener.onLayoutInflated(this);
            }
        }
    }
}
