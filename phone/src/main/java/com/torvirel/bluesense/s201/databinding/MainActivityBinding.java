/*
 * Gives typed access to the 38 id-bearing views of the main_activity layout: the header icons, the
 * geofence and time-fence forms, and the footer icons. Screen code uses these public final fields
 * instead of looking views up by id. The static table gives each view id a slot in the array that
 * mapBindings fills, and the constructor casts each slot into its field. Both inflate and bind end
 * in the constructor, after bind has checked the root's layout tag. The layout declares no
 * variables or expressions, so the cycle of invalidateAll, requestRebind and executeBindings only
 * clears a flag and never writes to a view.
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

public class MainActivityBinding extends ViewDataBinding  {

    /**
     * Null because the layout includes no other layouts, so mapBindings builds no nested bindings.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Key is a view's resource id, value is its slot in the bindings array. Slot 0 belongs to
        // the root, so values run from 1 to 38 and must stay unique and below the size passed to
        // mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
        // For example, the view with id header_back_btn lands in bindings[1], which the
        // constructor casts into headerBackBtn. A new view needs an entry here, a field, and a
        // cast at the matching slot.
        sViewsWithIds.put(R.id.header_back_btn, 1);
        sViewsWithIds.put(R.id.header_vehicle_name, 2);
        sViewsWithIds.put(R.id.header_sos_icon, 3);
        sViewsWithIds.put(R.id.save_fence, 4);
        sViewsWithIds.put(R.id.latitude_text, 5);
        sViewsWithIds.put(R.id.longitude_text, 6);
        sViewsWithIds.put(R.id.layoutLoading, 7);
        sViewsWithIds.put(R.id.layout_add_geofence, 8);
        sViewsWithIds.put(R.id.et_geofence_name, 9);
        sViewsWithIds.put(R.id.tv_radius, 10);
        sViewsWithIds.put(R.id.seek_radius, 11);
        sViewsWithIds.put(R.id.btn_arrival, 12);
        sViewsWithIds.put(R.id.btn_exit, 13);
        sViewsWithIds.put(R.id.btn_time, 14);
        sViewsWithIds.put(R.id.layout_time_fence, 15);
        sViewsWithIds.put(R.id.et_start_time, 16);
        sViewsWithIds.put(R.id.et_end_time, 17);
        sViewsWithIds.put(R.id.cb_all, 18);
        sViewsWithIds.put(R.id.cb_mon, 19);
        sViewsWithIds.put(R.id.cb_tue, 20);
        sViewsWithIds.put(R.id.cb_wed, 21);
        sViewsWithIds.put(R.id.cb_thu, 22);
        sViewsWithIds.put(R.id.cb_fri, 23);
        sViewsWithIds.put(R.id.cb_sat, 24);
        sViewsWithIds.put(R.id.cb_sun, 25);
        sViewsWithIds.put(R.id.spinner_frequency, 26);
        sViewsWithIds.put(R.id.layout_geofence_controls, 27);
        sViewsWithIds.put(R.id.btn_save, 28);
        sViewsWithIds.put(R.id.btn_cancel, 29);
        sViewsWithIds.put(R.id.layout_fence_hint, 30);
        sViewsWithIds.put(R.id.add_geofences_button, 31);
        sViewsWithIds.put(R.id.footer_audio_control, 32);
        sViewsWithIds.put(R.id.footer_climate_control, 33);
        sViewsWithIds.put(R.id.footer_eco_sense, 34);
        sViewsWithIds.put(R.id.footer_share_location, 35);
        sViewsWithIds.put(R.id.footer_vehicle_info, 36);
        sViewsWithIds.put(R.id.footer_home, 37);
        sViewsWithIds.put(R.id.footer_search, 38);
    }
    // views
    @NonNull
    public final android.widget.ImageView headerBackBtn;
    @NonNull
    public final android.widget.ImageView headerVehicleName;
    @NonNull
    public final android.widget.ImageView headerSosIcon;
    @NonNull
    public final android.widget.Button saveFence;
    @NonNull
    public final android.widget.TextView latitudeText;
    @NonNull
    public final android.widget.TextView longitudeText;
    @NonNull
    public final android.widget.LinearLayout layoutLoading;
    @NonNull
    public final android.widget.LinearLayout layoutAddGeofence;
    @NonNull
    public final android.widget.EditText etGeofenceName;
    @NonNull
    public final android.widget.TextView tvRadius;
    @NonNull
    public final android.widget.SeekBar seekRadius;
    @NonNull
    public final android.widget.Button btnArrival;
    @NonNull
    public final android.widget.Button btnExit;
    @NonNull
    public final android.widget.Button btnTime;
    @NonNull
    public final android.widget.LinearLayout layoutTimeFence;
    @NonNull
    public final android.widget.EditText etStartTime;
    @NonNull
    public final android.widget.EditText etEndTime;
    @NonNull
    public final android.widget.CheckBox cbAll;
    @NonNull
    public final android.widget.CheckBox cbMon;
    @NonNull
    public final android.widget.CheckBox cbTue;
    @NonNull
    public final android.widget.CheckBox cbWed;
    @NonNull
    public final android.widget.CheckBox cbThu;
    @NonNull
    public final android.widget.CheckBox cbFri;
    @NonNull
    public final android.widget.CheckBox cbSat;
    @NonNull
    public final android.widget.CheckBox cbSun;
    @NonNull
    public final android.widget.Spinner spinnerFrequency;
    @NonNull
    public final android.widget.LinearLayout layoutGeofenceControls;
    @NonNull
    public final android.widget.Button btnSave;
    @NonNull
    public final android.widget.Button btnCancel;
    @NonNull
    public final android.widget.LinearLayout layoutFenceHint;
    @NonNull
    public final android.widget.Button addGeofencesButton;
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
     * The layout's root, slot 0 of the bindings array; it is kept so its tag can be cleared in the
     * constructor.
     */
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public MainActivityBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The third argument is the number of observable fields this binding watches. It is zero
        // here, which is why onFieldChange has no cases.
        super(bindingComponent, root, 0);
        // Walks the view tree once. 39 is the array size: one slot for the root plus 38 ids. A
        // slot whose id is absent from the layout stays null, even though its field is marked
        // NonNull.
        final Object[] bindings = mapBindings(bindingComponent, root, 39, sIncludes, sViewsWithIds);
        // Each cast assumes the view type used in the layout. If the XML changes a view's type
        // without the same change here, construction throws ClassCastException.
        this.headerBackBtn = (android.widget.ImageView) bindings[1];
        this.headerVehicleName = (android.widget.ImageView) bindings[2];
        this.headerSosIcon = (android.widget.ImageView) bindings[3];
        this.saveFence = (android.widget.Button) bindings[4];
        this.latitudeText = (android.widget.TextView) bindings[5];
        this.longitudeText = (android.widget.TextView) bindings[6];
        this.layoutLoading = (android.widget.LinearLayout) bindings[7];
        this.layoutAddGeofence = (android.widget.LinearLayout) bindings[8];
        this.etGeofenceName = (android.widget.EditText) bindings[9];
        this.tvRadius = (android.widget.TextView) bindings[10];
        this.seekRadius = (android.widget.SeekBar) bindings[11];
        this.btnArrival = (android.widget.Button) bindings[12];
        this.btnExit = (android.widget.Button) bindings[13];
        this.btnTime = (android.widget.Button) bindings[14];
        this.layoutTimeFence = (android.widget.LinearLayout) bindings[15];
        this.etStartTime = (android.widget.EditText) bindings[16];
        this.etEndTime = (android.widget.EditText) bindings[17];
        this.cbAll = (android.widget.CheckBox) bindings[18];
        this.cbMon = (android.widget.CheckBox) bindings[19];
        this.cbTue = (android.widget.CheckBox) bindings[20];
        this.cbWed = (android.widget.CheckBox) bindings[21];
        this.cbThu = (android.widget.CheckBox) bindings[22];
        this.cbFri = (android.widget.CheckBox) bindings[23];
        this.cbSat = (android.widget.CheckBox) bindings[24];
        this.cbSun = (android.widget.CheckBox) bindings[25];
        this.spinnerFrequency = (android.widget.Spinner) bindings[26];
        this.layoutGeofenceControls = (android.widget.LinearLayout) bindings[27];
        this.btnSave = (android.widget.Button) bindings[28];
        this.btnCancel = (android.widget.Button) bindings[29];
        this.layoutFenceHint = (android.widget.LinearLayout) bindings[30];
        this.addGeofencesButton = (android.widget.Button) bindings[31];
        this.footerAudioControl = (android.widget.ImageView) bindings[32];
        this.footerClimateControl = (android.widget.ImageView) bindings[33];
        this.footerEcoSense = (android.widget.ImageView) bindings[34];
        this.footerShareLocation = (android.widget.ImageView) bindings[35];
        this.footerVehicleInfo = (android.widget.ImageView) bindings[36];
        this.footerHome = (android.widget.ImageView) bindings[37];
        this.footerSearch = (android.widget.ImageView) bindings[38];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // The root's layout tag is cleared, so a later bind on the same view fails its tag check
        // and throws.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so it can be found again from the view.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Sets flag 0, the only flag, under the same lock that executeBindings takes.
        // requestRebind then schedules a rebind, which changes no view because the layout has no
        // expressions.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // True from construction until the first executeBindings, because the flags start as all
        // ones and invalidateAll leaves 0x1. After that it stays false until the next
        // invalidateAll.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout declares no variables, so nothing is stored for any id; the result is true in
        // every case.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so the switch has no cases. Returning false means
        // no rebind is requested.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Reads and clears the flags in one locked step, so an invalidateAll from another thread
        // between the read and the clear cannot be lost. The copy is not used further, since there
        // is nothing to evaluate.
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

    /**
     * Uses the default component set on DataBindingUtil. Pass a parent with attachToRoot false to
     * get the layout params the parent would create, without adding the view to it.
     */
    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With attachToRoot true the inflated view is added to root, but the binding's root is
        // still the inflated layout's own root.
        return DataBindingUtil.<MainActivityBinding>inflate(inflater, R.layout.main_activity, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MainActivityBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent, so no layout params are created for the root until it is added
        // somewhere. The result then goes through bind and its tag check.
        return bind(inflater.inflate(R.layout.main_activity, null, false), bindingComponent);
    }
    /**
     * For a view already inflated from main_activity, for example one found inside an activity's
     * content view.
     */
    @NonNull
    public static MainActivityBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MainActivityBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only this exact tag passes. A view from another layout, or one whose tag an earlier
        // binding already cleared, throws RuntimeException naming the tag that was found.
        if (!"layout/main_activity_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MainActivityBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
