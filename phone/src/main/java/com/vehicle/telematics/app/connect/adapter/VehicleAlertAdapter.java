/*
 * Binds each Track to a VAlertBinding row and reports edits through OnAlertChangeListener in two
 * steps. First comes a named onItemSelected for the control that changed, then onItemUpdated with
 * the row's whole current state, read by update. Listeners are attached once per holder in
 * onCreateViewHolder and find their row through getAdapterPosition, so a recycled holder reports
 * for the row it now shows. The holder's bound flag gates the switch and text callbacks around
 * onBindViewHolder's own setChecked and setText.
 */
package com.vehicle.telematics.app.connect.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.VehicleAlertActivity;
import com.torvirel.bluesense.s201.connect.model.Track;
import com.torvirel.bluesense.s201.databinding.VAlertBinding;

import java.util.List;

/**
 * The vehicle's alert settings, one row per entry of the alert list. Rows 0 and 1 lead to the
 * live-tracking and driver settings; rows 2 to 7 have a switch and a reminder frequency, and
 * rows 4 (over speed, km/h) and 5 (distance to empty, km) a limit as well. Every change goes to
 * the listener.
 */
public class VehicleAlertAdapter extends RecyclerView.Adapter<VehicleAlertAdapter.ViewHolder> {
    public final Context context;
    /**
     * Spinner choices: speedFreqOptions for row 4, fuelFreqOptions for row 5, and freqOptions for
     * every other row from 2 on.
     */
    public final String[] fuelFreqOptions, speedFreqOptions, freqOptions;
    public final List<Track> tracks;
    public final OnAlertChangeListener listener;

    public interface OnAlertChangeListener {
        /**
         * value names what changed ("toogle", "speedfreq", "lowFuelfreq", "overSpeedValue",
         * "distanceToEmpty"); pos is the new selection or text.
         */
        void onItemSelected(String value, String pos);

        void onItemUpdated(int position, boolean isEnabled, int freq, int value);
    }

    public VehicleAlertAdapter(Context context, String[] fuelFreqOptions, String[] speedFreqOptions,
                               String[] freqOptions, List<Track> tracks, OnAlertChangeListener listener) {
        this.context = context;
        this.fuelFreqOptions = fuelFreqOptions;
        this.speedFreqOptions = speedFreqOptions;
        this.freqOptions = freqOptions;
        this.tracks = tracks;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final ViewHolder holder = new ViewHolder(VAlertBinding.inflate(LayoutInflater.from(context), parent, false));
        holder.binding.alertName.setOnClickListener(v -> {
            // Type 4 opens the live-tracking settings, type 3 the drivers.
            int position = holder.getAdapterPosition();
            // Only rows 0 and 1 act as links. The context must be a VehicleAlertActivity, or the
            // cast throws ClassCastException.
            if (position < 2) {
                ((VehicleAlertActivity) context).openSettingScreen(position == 0 ? 4 : 3);
            }
        });
        holder.binding.alertToggle.setOnCheckedChangeListener((button, checked) -> {
            if (holder.bound) {
                // The row's position goes out as text, e.g. "2" for the third row, before update
                // sends the full state.
                listener.onItemSelected("toogle", String.valueOf(holder.getAdapterPosition()));
                update(holder);
            }
        });
        holder.binding.freqSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                int position = holder.getAdapterPosition();
                // Only rows 4 and 5 send a named frequency event, with the chosen index as text,
                // e.g. "1". Every row then sends its full state through update.
                if (position == 4) {
                    listener.onItemSelected("speedfreq", String.valueOf(index));
                } else if (position == 5) {
                    listener.onItemSelected("lowFuelfreq", String.valueOf(index));
                }
                update(holder);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        holder.binding.alertValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                if (holder.bound) {
                    // Any row other than 4 is reported as distanceToEmpty. Only rows 4 and 5 show
                    // this field.
                    listener.onItemSelected(holder.getAdapterPosition() == 4 ? "overSpeedValue" : "distanceToEmpty", text.toString());
                    update(holder);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // tracks must hold an entry for every bound position; getItemCount returns its size to
        // keep the two in step.
        Track track = tracks.get(position);
        VAlertBinding row = holder.binding;
        holder.bound = false;
        row.alertName.setText(track.getName());
        row.alertToggle.setChecked(track.isIscheck());
        row.alertValue.setVisibility(position == 4 || position == 5 ? View.VISIBLE : View.GONE);
        // The stored speed fills the field of every row, including row 5 and the rows where the
        // field is hidden.
        row.alertValue.setText(String.valueOf(track.getSpeed()));
        row.freqSpinner.setVisibility(position < 2 ? View.GONE : View.VISIBLE);
        if (position >= 2) {
            // E.g. row 4 uses speedFreqOptions, row 5 fuelFreqOptions, and rows 2, 3, 6 and 7
            // freqOptions.
            String[] options = position == 4 ? speedFreqOptions : position == 5 ? fuelFreqOptions : freqOptions;
            row.freqSpinner.setAdapter(new ArrayAdapter<>(context, R.layout.activity_spinner, options));
            // The stored frequency is clamped into the options. With 3 options, a freq of 5
            // selects index 2 and a freq of -1 selects 0.
            row.freqSpinner.setSelection(Math.max(0, Math.min(track.getFreq(), options.length - 1)));
        }
        holder.bound = true;
    }

    /**
     * Hands the row's current switch, frequency and limit to the listener.
     */
    private void update(ViewHolder holder) {
        int position = holder.getAdapterPosition();
        // A holder not tied to an item has no Track to read, so nothing is reported.
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Track track = tracks.get(position);
        // Rows 0 and 1 show no spinner, so their stored frequency is passed through unchanged.
        int freq = position < 2 ? track.getFreq() : holder.binding.freqSpinner.getSelectedItemPosition();
        int value = track.getSpeed();
        try {
            // The text is trimmed first, so " 120 " is sent as 120.
            value = Integer.parseInt(holder.binding.alertValue.getText().toString().trim());
        } catch (NumberFormatException e) {
            // an empty or partly typed limit keeps the last one
        }
        // The switch is read from the view, not from the Track, so the listener gets what the user
        // sees.
        listener.onItemUpdated(position, holder.binding.alertToggle.isChecked(), freq, value);
    }

    @Override
    public int getItemCount() {
        return tracks.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final VAlertBinding binding;
        /**
         * False while the row is being filled, so setting its values is not taken as an edit.
         */
        public boolean bound;

        public ViewHolder(VAlertBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }
    }
}
