/*
 * Binds two parallel lists to ListView rows: each reminder map supplies the text fields and the
 * _id, and states holds that reminder's on/off flag at the same index. Check-box changes write
 * through ReminderDatabase and then update both the flag list and the map, so a recycled row
 * rebinds with the new state.
 */
package app.vehicle.core.base.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AddReminder;

import java.util.ArrayList;
import java.util.HashMap;

import core.shared.app.common.helpers.ReminderDatabase;

/**
 * The reminder list: each row shows the reminder's name, its date and time and its "remind" label,
 * with a check box for its state (states runs parallel to the rows). Ticking the box switches the
 * reminder on or off in the database; tapping the row opens it in AddReminder for editing (request
 * 100, which reloads the list when AddReminder closes).
 */
public class ReminderAdapter extends BaseAdapter {
    public final Activity activity;
    public final ArrayList<HashMap<String, String>> reminders;
    /**
     * Must have at least as many entries as reminders; only "1" at index i reads as on, and any
     * other value reads as off.
     */
    public final ArrayList<String> states;

    public ReminderAdapter(Activity activity, ArrayList<HashMap<String, String>> reminders, ArrayList<String> states) {
        this.activity = activity;
        this.reminders = reminders;
        this.states = states;
    }

    @Override
    public int getCount() {
        return reminders.size();
    }

    @Override
    public Object getItem(int position) {
        return reminders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, because every view on them is overwritten below,
        // including both listeners.
        View row = convertView != null ? convertView : LayoutInflater.from(activity).inflate(R.layout.reminder_item, parent, false);
        // The month field indexes ReminderDatabase.MONTH_NAMES, and minutes shorter than two
        // characters get a leading zero: hour "9" with mins "7" shows 9:07, while mins "45" shows
        // 9:45. A month that is not a number throws NumberFormatException.
        final HashMap<String, String> reminder = reminders.get(position);
        ((TextView) row.findViewById(R.id.reminder_name)).setText(reminder.get("name"));
        ((TextView) row.findViewById(R.id.reminder_time)).setText(reminder.get("day") + " "
                + ReminderDatabase.MONTH_NAMES[Integer.parseInt(reminder.get("month"))] + " " + reminder.get("year")
                + " " + reminder.get("hour") + ":" + (reminder.get("mins").length() < 2 ? "0" : "") + reminder.get("mins"));
        ((TextView) row.findViewById(R.id.reminder_remind)).setText(reminder.get("remind"));
        CheckBox stateBox = (CheckBox) row.findViewById(R.id.reminder_state);
        // The old listener is removed before setChecked. Otherwise, setting the state on a
        // recycled row would fire the previous row's listener and write this state to the database
        // for the wrong reminder.
        stateBox.setOnCheckedChangeListener(null);
        // Only the exact string "1" ticks the box; "0" or null leave it clear.
        stateBox.setChecked("1".equals(states.get(position)));
        stateBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                String state = checked ? "1" : "0";
                // A writable database is opened for each toggle and closed through its helper
                // right after the single write.
                ReminderDatabase database = new ReminderDatabase(activity).openWritable();
                database.setState(reminder.get("_id"), state);
                database.helper.close();
                // The in-memory lists are updated too, so a row scrolled out and rebound keeps the
                // new state without a reload.
                states.set(position, state);
                reminder.put("state", state);
            }
        });
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(activity, AddReminder.class);
                // AddReminder receives the reminder's _id as a string under edit_reminder; the add
                // button sends no such extra.
                intent.putExtra("edit_reminder", reminder.get("_id"));
                activity.startActivityForResult(intent, 100);
            }
        });
        return row;
    }
}
