/*
 * Binds the live_track layout: a root LinearLayout with a header icon, a no-network panel, a
 * Spinner, a RecyclerView and a save button, each found by id and exposed as a public field.
 * Callers create it through the static inflate overloads or bind an existing root, and either path
 * checks the root's layout tag first. The constructor maps six slots, clears that tag and marks
 * the binding dirty. No variables or expressions exist, so rebinding only clears the dirty flag
 * under the object lock.
 */
package com.torvirel.bluesense.s201.databinding;
import com.torvirel.bluesense.s201.R;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class LiveTrackBinding extends ViewDataBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Ids take slots 1 to 5 in the order the constructor reads them; slot 0 is reserved for
        // the root.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_sos_icon, 1);
        sViewsWithIds.put(R.id.no_network_view, 2);
        sViewsWithIds.put(R.id.frequency_spinner, 3);
        sViewsWithIds.put(R.id.track_list, 4);
        sViewsWithIds.put(R.id.save_button, 5);
    }
    // views
    @NonNull
    public final android.widget.ImageView headerSosIcon;
    @NonNull
    public final android.widget.LinearLayout noNetworkView;
    @NonNull
    public final android.widget.Spinner frequencySpinner;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView trackList;
    @NonNull
    public final android.widget.Button saveButton;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public LiveTrackBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root plus five ids. The size must cover the highest slot in
        // sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.headerSosIcon = (android.widget.ImageView) bindings[1];
        this.noNetworkView = (android.widget.LinearLayout) bindings[2];
        // Held as a Spinner; no adapter or listener is attached anywhere in this class.
        this.frequencySpinner = (android.widget.Spinner) bindings[3];
        this.trackList = (androidx.recyclerview.widget.RecyclerView) bindings[4];
        this.saveButton = (android.widget.Button) bindings[5];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the layout tag from the root once mapping has found it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * Sets flag 0x1 under the lock and schedules a rebind; called from the constructor so that
     * every new binding starts pending.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from construction until a rebind pass has reset the flags to zero.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true for any id without storing a value, as no variables are declared.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    /**
     * Resets the flags atomically under the lock; with nothing bound, no view changes.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // batch finished
    }
    // Listener Stub Implementations
    // callback impls
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;

    @NonNull
    public static LiveTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * DataBindingUtil performs the inflation with the optional parent and returns this binding
     * type for live_track.
     */
    @NonNull
    public static LiveTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<LiveTrackBinding>inflate(inflater, R.layout.live_track, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LiveTrackBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, so the root's layout parameters are not resolved against any
     * container, then checks and wraps the view through bind.
     */
    @NonNull
    public static LiveTrackBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.live_track, null, false), bindingComponent);
    }
    @NonNull
    public static LiveTrackBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LiveTrackBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Throws for a root not inflated from live_track, for a null tag, and for a view whose tag
        // a previous constructor has already cleared.
        if (!"layout/live_track_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LiveTrackBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
