/*
 * Builds a new confirmation dialog from the coustomalertdialog layout on each long press. The
 * row's id is captured in a final local, so the OK handler deletes that row through the activity's
 * open viewHelper database and then asks the activity to refresh.
 */
package app.vehicle.core.common.screens;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.DigitalFuelLog2;

/**
 * Long press on a fuel log row (tagged with its _id): asks whether to delete that fill, and on OK
 * deletes its DFL row and rebuilds the list.
 */
public class FuelLogItemLongClickListener implements View.OnLongClickListener {
    public final DigitalFuelLog2 activity;

    public FuelLogItemLongClickListener(DigitalFuelLog2 activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        // The id is read now, while the pressed view is known; both click handlers below use this
        // copy.
        final String id = String.valueOf(view.getTag());
        final Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView. The transparent background lets
        // only the layout's own shape show.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.coustomalertdialog);
        ((TextView) dialog.findViewById(R.id.alertheader)).setText("Are you sure want to delete this record?");
        Window window = dialog.getWindow();
        // Wrap-content size and centre gravity replace the default dialog width and position.
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the activity's already open viewHelper rather than a new helper, and leaves
                // it open afterwards.
                activity.viewHelper.db.delete("DFL", "_id=?", new String[]{id});
                dialog.dismiss();
                activity.refreshFuelLog();
            }
        });
        ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Returning true consumes the long press, so no click follows it to
        // FuelLogItemClickListener.
        return true;
    }
}
