/*
 * Inflates alert_item rows with the title hidden and fills each row with an alert's message and
 * time. The two text views are looked up once per row at creation and kept in the holder, so
 * binding only sets text.
 */
package app.vehicle.base.common.connect.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.model.Notification;

import java.util.List;

/**
 * The notifications of one alert type (type), each with its message and time.
 */
public class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.ViewHolder> {
    public final Context context;
    public final List<Notification.alerts> alerts;
    public final String type;

    public NotificationAdapter(Context context, List<Notification.alerts> alerts, String type) {
        this.context = context;
        this.alerts = alerts;
        this.type = type;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_item, parent, false);
        // Hidden once at creation rather than on every bind, since no row of this list shows a
        // title.
        view.findViewById(R.id.alert_title).setVisibility(View.GONE);
        return new ViewHolder(view, (TextView) view.findViewById(R.id.alert_message), (TextView) view.findViewById(R.id.alert_time));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The position indexes the caller's list directly, so changes to that list need a notify
        // call to keep the rows in step.
        Notification.alerts alert = alerts.get(position);
        holder.message.setText(alert.getMessage());
        holder.time.setText(alert.getTime());
    }

    @Override
    public int getItemCount() {
        return alerts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Kept in the holder so onBindViewHolder needs no findViewById on each bind.
         */
        public final TextView message, time;

        public ViewHolder(View view, TextView message, TextView time) {
            super(view);
            this.message = message;
            this.time = time;
        }
    }
}
