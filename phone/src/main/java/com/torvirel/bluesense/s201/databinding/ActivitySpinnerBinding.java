/*
 * Ties the activity_spinner layout, whose root is a single TextView, to a binding object that has
 * no variables and so never writes to that view. The static inflate and bind methods either
 * inflate the layout or take an already inflated root. Each one checks that the root carries the
 * layout's tag, then runs the constructor, which maps the tree, clears the tag and marks the
 * binding dirty. A later rebind takes and clears the dirty bits under the object's lock without
 * touching any view, so hasPendingBindings turns false once that pass has run.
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

public class ActivitySpinnerBinding extends ViewDataBinding  {

    /**
     * No included layouts and no id-to-slot map, so only the tagged root is collected and the
     * bindings array has length 1.
     */
    @Nullable
    private static final IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.TextView mboundView0;
    // variables
    // values
    // listeners
    // Inverse Binding Event Handlers

    public ActivitySpinnerBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // Walks the view tree from root into a one-slot array; slot 0 is the root TextView, found
        // through its layout tag.
        final Object[] bindings = mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds);
        this.mboundView0 = (android.widget.TextView) bindings[0];
        // Clears the layout tag once the root has been found, so the tag that marked it for
        // mapping is not left on the view.
        this.mboundView0.setTag(null);
        // Stores this binding on the root so the base library can return the same object for that
        // view later.
        setRootTag(root);
        // listeners
        invalidateAll();
    }

    /**
     * Sets the single dirty bit 0x1 under the lock shared with hasPendingBindings and
     * executeBindings, then asks the base class to schedule a rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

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
     * Reports any variable id as set but stores nothing, because this layout declares no
     * variables.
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
     * Takes and zeroes the dirty bits in one locked step; no expressions read them, so the pass
     * only resets the pending state.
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
    public static ActivitySpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivitySpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivitySpinnerBinding>inflate(inflater, R.layout.activity_spinner, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static ActivitySpinnerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivitySpinnerBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_spinner, null, false), bindingComponent);
    }
    @NonNull
    public static ActivitySpinnerBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static ActivitySpinnerBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Fails when the root was not inflated from activity_spinner or has a null tag; the
        // constructor nulls this tag, so a view that is already bound no longer carries it.
        if (!"layout/activity_spinner_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySpinnerBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    //end
}
