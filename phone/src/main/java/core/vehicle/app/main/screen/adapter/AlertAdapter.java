/*
 * RecyclerView adapter over a list of NotificationAlerts.alerts. Each row's name, message and time
 * go into three TextViews found once per holder in alert_item. The click handler, set when the
 * holder is created, reads the holder's current position and starts NotificationActivity with that
 * alert's type under the "addfence" extra. Binding then only copies the three strings into the
 * views.
 */
package core.vehicle.app.main.screen.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.activity.NotificationActivity;
import com.torvirel.bluesense.s201.connect.model.NotificationAlerts;

import java.util.List;

/**
 * One row per alert type with its latest message and time; tapping a row lists that type's
 * notifications in NotificationActivity.
 */
public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.ViewHolder> {
    public final Context context;
    public final List<NotificationAlerts.alerts> alerts;
    public final ItemListener listener;

    /**
     * Row events the screen may hear about; the adapter itself opens the tapped type.
     */
    public interface ItemListener {
    }

    public AlertAdapter(Context context, List<NotificationAlerts.alerts> alerts, ItemListener listener) {
        this.context = context;
        this.alerts = alerts;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_item, parent, false);
        // The views are looked up once here and kept in the holder, so binding needs no
        // findViewById.
        final ViewHolder holder = new ViewHolder(view, (TextView) view.findViewById(R.id.alert_title),
                (TextView) view.findViewById(R.id.alert_message), (TextView) view.findViewById(R.id.alert_time));
        // The position is read at click time, so a recycled row opens the type it shows now.
        view.setOnClickListener(v -> context.startActivity(new Intent(context, NotificationActivity.class)
                .putExtra("addfence", alerts.get(holder.getAdapterPosition()).getType())));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NotificationAlerts.alerts alert = alerts.get(position);
        holder.title.setText(alert.getName());
        holder.message.setText(alert.getMessage());
        holder.time.setText(alert.getTime());
    }

    @Override
    public int getItemCount() {
        // The list is used as given. Changes to it appear only after the owner notifies the
        // adapter.
        return alerts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView title, message, time;

        public ViewHolder(View view, TextView title, TextView message, TextView time) {
            super(view);
            this.title = title;
            this.message = message;
            this.time = time;
        }
    }
}
