/*
 * Binds the activity_vehicle_alert layout by collecting its root LinearLayout and eight children
 * found by id into public fields that callers use directly. Instances come from the static inflate
 * overloads, or from bind for an existing view, and both paths check the root's layout tag before
 * the constructor maps the tree. No variables or expressions are declared, so setVariable stores
 * nothing and executeBindings only clears the dirty bits that invalidateAll sets under the object
 * lock.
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

public class ActivityVehicleAlertBinding extends ViewDataBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each id maps to the slot that mapBindings fills. Slot 0 is kept for the root, so ids
        // start at 1 and the constructor reads bindings[1] through bindings[8] in this same order.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_sos_icon, 1);
        sViewsWithIds.put(R.id.header_back_btn, 2);
        sViewsWithIds.put(R.id.layoutLoading, 3);
        sViewsWithIds.put(R.id.title, 4);
        sViewsWithIds.put(R.id.add_button, 5);
        sViewsWithIds.put(R.id.recycler_view, 6);
        sViewsWithIds.put(R.id.oldSetting, 7);
        sViewsWithIds.put(R.id.footer_vehicle_info, 8);
    }
    // views
    @NonNull
    public final android.widget.ImageView headerSosIcon;
    @NonNull
    public final android.widget.ImageView headerBackBtn;
    @NonNull
    public final android.widget.LinearLayout layoutLoading;
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.Button addButton;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView recyclerView;
    @NonNull
    public final android.widget.FrameLayout oldSetting;
    @NonNull
    public final android.widget.ImageView footerVehicleInfo;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public ActivityVehicleAlertBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Nine slots: the root plus the eight ids in sViewsWithIds. An id missing from the
        // inflated layout leaves its slot null.
        final Object[] bindings = mapBindings(bindingComponent, root, 9, sIncludes, sViewsWithIds);
        // Each cast must match the view type declared in the layout, or a ClassCastException is
        // thrown while the binding is built.
        this.headerSosIcon = (android.widget.ImageView) bindings[1];
        this.headerBackBtn = (android.widget.ImageView) bindings[2];
        this.layoutLoading = (android.widget.LinearLayout) bindings[3];
        this.title = (android.widget.TextView) bindings[4];
        this.addButton = (android.widget.Button) bindings[5];
        this.recyclerView = (androidx.recyclerview.widget.RecyclerView) bindings[6];
        this.oldSetting = (android.widget.FrameLayout) bindings[7];
        this.footerVehicleInfo = (android.widget.ImageView) bindings[8];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the root's layout tag now that mapping is done; bind checks this same tag.
        this.mboundView0.setTag(null);
        // Stores the binding on the root so the base library can look it up from the view.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * The field starts as all ones, and the call from the constructor narrows it to 0x1, so a
     * fresh binding always has one pending pass.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Stays true until executeBindings has zeroed the flags. Reading them under the lock keeps
     * this check consistent with a rebind running at the same moment.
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
     * Returns true for every id without storing anything, since no variables are declared.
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
     * Swaps the flags for zero under the lock; with no bound expressions, no view is changed.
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
    public static ActivityVehicleAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Lets DataBindingUtil inflate into the optional parent and choose this class from the layout
     * id; attachToRoot has its usual LayoutInflater meaning.
     */
    @NonNull
    public static ActivityVehicleAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityVehicleAlertBinding>inflate(inflater, R.layout.activity_vehicle_alert, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityVehicleAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Inflates with no parent, so the root's layout parameters are not resolved against any
     * container, then checks and wraps the view through bind.
     */
    @NonNull
    public static ActivityVehicleAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_vehicle_alert, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityVehicleAlertBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityVehicleAlertBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Any root not tagged for activity_vehicle_alert, including one with a null tag, is
        // rejected with the tag shown in the message.
        if (!"layout/activity_vehicle_alert_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityVehicleAlertBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
