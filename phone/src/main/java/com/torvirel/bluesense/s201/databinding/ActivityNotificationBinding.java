/*
 * Inflates or binds the notification layout and keeps its header, info button, loading and offline
 * panels, empty text, alerts RecyclerView and footer icons as typed final fields. Each static
 * inflate or bind call ends in the constructor, where mapBindings walks the tree once and fills an
 * array by the id-to-slot table set up in the static block. No variables or observed fields are
 * declared, so invalidateAll, hasPendingBindings and executeBindings only set, report and clear a
 * single dirty bit, and no view is ever written by this class.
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

public class ActivityNotificationBinding extends ViewDataBinding  {

    /**
     * Null, so no included layouts are described to mapBindings.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    /**
     * Assigns each view id an array slot from 1 upward, leaving slot 0 to the root.
     */
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.header_back_btn, 1);
        sViewsWithIds.put(R.id.header_vehicle_name, 2);
        sViewsWithIds.put(R.id.header_sos_icon, 3);
        sViewsWithIds.put(R.id.info, 4);
        sViewsWithIds.put(R.id.layoutLoading, 5);
        sViewsWithIds.put(R.id.offline_layout, 6);
        sViewsWithIds.put(R.id.empty_text, 7);
        // R.id.alerts_list takes slot 8, which the constructor casts to the androidx RecyclerView
        // stored in alertsList; the two numbers have to change together.
        sViewsWithIds.put(R.id.alerts_list, 8);
        sViewsWithIds.put(R.id.footer_audio_control, 9);
        sViewsWithIds.put(R.id.footer_climate_control, 10);
        sViewsWithIds.put(R.id.footer_eco_sense, 11);
        sViewsWithIds.put(R.id.footer_share_location, 12);
        sViewsWithIds.put(R.id.footer_vehicle_info, 13);
        sViewsWithIds.put(R.id.footer_home, 14);
        sViewsWithIds.put(R.id.footer_search, 15);
    }
    // views
    @NonNull
    public final android.widget.ImageView headerBackBtn;
    @NonNull
    public final android.widget.ImageView headerVehicleName;
    @NonNull
    public final android.widget.ImageView headerSosIcon;
    /**
     * A Button, unlike the ImageView back and SOS icons, so it accepts button text and click
     * state.
     */
    @NonNull
    public final android.widget.Button info;
    @NonNull
    public final android.widget.LinearLayout layoutLoading;
    @NonNull
    public final android.widget.LinearLayout offlineLayout;
    @NonNull
    public final android.widget.TextView emptyText;
    /**
     * Only the RecyclerView itself is held here; an adapter and a layout manager must be attached
     * elsewhere before it shows any rows.
     */
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView alertsList;
    @NonNull
    public final android.widget.ImageView footerAudioControl;
    @NonNull
    public final android.widget.ImageView footerClimateControl;
    @NonNull
    public final android.widget.ImageView footerEcoSense;
    @NonNull
    public final android.widget.ImageView footerShareLocation;
    @NonNull
    public final android.widget.ImageView footerVehicleInfo;
    @NonNull
    public final android.widget.ImageView footerHome;
    @NonNull
    public final android.widget.ImageView footerSearch;
    /**
     * Private root LinearLayout, also reachable through getRoot().
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public ActivityNotificationBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 is the observable local field count, matching the empty switch in onFieldChange.
        super(bindingComponent, root, 0);
        // 16 slots, the root plus 15 ids; a cast below throws ClassCastException if the layout
        // gives an id a different view type.
        final Object[] bindings = mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.headerBackBtn = (android.widget.ImageView) bindings[1];
        this.headerVehicleName = (android.widget.ImageView) bindings[2];
        this.headerSosIcon = (android.widget.ImageView) bindings[3];
        this.info = (android.widget.Button) bindings[4];
        this.layoutLoading = (android.widget.LinearLayout) bindings[5];
        this.offlineLayout = (android.widget.LinearLayout) bindings[6];
        this.emptyText = (android.widget.TextView) bindings[7];
        this.alertsList = (androidx.recyclerview.widget.RecyclerView) bindings[8];
        this.footerAudioControl = (android.widget.ImageView) bindings[9];
        this.footerClimateControl = (android.widget.ImageView) bindings[10];
        this.footerEcoSense = (android.widget.ImageView) bindings[11];
        this.footerShareLocation = (android.widget.ImageView) bindings[12];
        this.footerVehicleInfo = (android.widget.ImageView) bindings[13];
        this.footerHome = (android.widget.ImageView) bindings[14];
        this.footerSearch = (android.widget.ImageView) bindings[15];
        // Slot 0 is the root view that carried the layout marker tag.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The marker tag is removed from the root after the views are collected.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding can recover it.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 exists; setting it overwrites the all-ones initial value, which is
                // first replaced by the constructor's own call.
                mDirtyFlags = 0x1L;
        }
        // The pass is posted rather than run inline, so several calls before it runs end in one
        // executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True from construction until the first executeBindings, since both the start value
            // and bit 0 are nonzero.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Without declared variables, every id returns true and nothing is kept.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags under the same lock invalidateAll uses, so no set bit is lost
        // between the read and the clear.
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
    public static ActivityNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Supplies the default DataBindingComponent, null when none is registered.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates R.layout.activity_notification under root, attaching only when
        // attachToRoot is true.
        return DataBindingUtil.<ActivityNotificationBinding>inflate(inflater, R.layout.activity_notification, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivityNotificationBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNotificationBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // No parent is given, so the root's layout_ attributes are ignored; bind then verifies the
        // tag.
        return bind(inflater.inflate(R.layout.activity_notification, null, false), bindingComponent);
    }
    @NonNull
    public static ActivityNotificationBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivityNotificationBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Rejects a view lacking the exact marker; for instance a view from activity_login fails
        // here because its tag names a different layout.
        if (!"layout/activity_notification_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityNotificationBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
