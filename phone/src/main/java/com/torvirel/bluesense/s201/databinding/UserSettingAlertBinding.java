/*
 * Gives typed access to the seven id-bearing views of the user_setting_alert layout: a title,
 * name, mobile number and OTP fields, and two buttons. bind checks the root's tag first, then the
 * constructor fills the fields from the array that mapBindings returns. The layout has no
 * variables, so executeBindings only clears the dirty flag, and screen code reads and writes the
 * fields directly.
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

public class UserSettingAlertBinding extends ViewDataBinding  {

    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 1 to 7 index the bindings array. Slot 0 is the root LinearLayout, hence the array
        // size of 8 in the constructor.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.user_name, 2);
        sViewsWithIds.put(R.id.mobile_number, 3);
        sViewsWithIds.put(R.id.otp_text, 4);
        sViewsWithIds.put(R.id.otp_input, 5);
        sViewsWithIds.put(R.id.ok, 6);
        sViewsWithIds.put(R.id.cancel, 7);
    }
    // views
    @NonNull
    public final android.widget.TextView title;
    @NonNull
    public final android.widget.EditText userName;
    @NonNull
    public final android.widget.EditText mobileNumber;
    @NonNull
    public final android.widget.TextView otpText;
    @NonNull
    public final android.widget.EditText otpInput;
    @NonNull
    public final android.widget.Button ok;
    @NonNull
    public final android.widget.Button cancel;
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public UserSettingAlertBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Views are found by id in one pass. An id missing from the layout leaves its slot, and so
        // its field, null.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        // The casts follow the view types in the layout. Changing user_name from EditText to
        // another type in the XML needs the same change here, or construction throws
        // ClassCastException.
        this.title = (android.widget.TextView) bindings[1];
        this.userName = (android.widget.EditText) bindings[2];
        this.mobileNumber = (android.widget.EditText) bindings[3];
        this.otpText = (android.widget.TextView) bindings[4];
        this.otpInput = (android.widget.EditText) bindings[5];
        this.ok = (android.widget.Button) bindings[6];
        this.cancel = (android.widget.Button) bindings[7];
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // With the root's tag cleared, calling bind on this same view a second time throws.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is flag 0, the only flag. The lock pairs with the one in executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flags start as all ones, so this is true until the first executeBindings runs.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // The layout has no variables, so nothing is stored for any id.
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
        synchronized(this) {
            // Read and cleared together under the lock, so a concurrent invalidateAll is not lost
            // between the two steps.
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
    public static UserSettingAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static UserSettingAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<UserSettingAlertBinding>inflate(inflater, R.layout.user_setting_alert, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static UserSettingAlertBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static UserSettingAlertBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflated without a parent, then passed through bind and its tag check.
        return bind(inflater.inflate(R.layout.user_setting_alert, null, false), bindingComponent);
    }
    @NonNull
    public static UserSettingAlertBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static UserSettingAlertBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A view not inflated from user_setting_alert fails this check, and the exception names
        // the tag that was found.
        if (!"layout/user_setting_alert_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new UserSettingAlertBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
