/*
 * Binds Driver.user rows and forwards button taps to DriverItemListener by position; the listener
 * and role are fixed at construction. Visibility and click listeners are set once per holder in
 * onCreateViewHolder, and onBindViewHolder only writes the texts, so recycled rows keep them.
 */
package com.vehicle.connect.app.feature.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.connect.model.Driver;
import com.vehicle.connect.app.feature.listener.DriverItemListener;

import java.util.List;

/**
 * The owner's drivers, with name and mobile. Only the owner (role "1") gets the edit, delete and
 * assign buttons; each tells the listener the row's position.
 */
public class DriverAdapter extends RecyclerView.Adapter<DriverAdapter.ViewHolder> {
    public final Context context;
    public final List<Driver.user> users;
    public final DriverItemListener listener;
    /**
     * Compared to "1" as a string; null or any other value hides the buttons.
     */
    public final String roleId;

    public DriverAdapter(Context context, List<Driver.user> users, DriverItemListener listener, String roleId) {
        this.context = context;
        this.users = users;
        this.listener = listener;
        this.roleId = roleId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.driver_item, parent, false);
        final ViewHolder holder = new ViewHolder(view, (TextView) view.findViewById(R.id.driver_name),
                (TextView) view.findViewById(R.id.driver_mobile), (ImageView) view.findViewById(R.id.edit_driver),
                (ImageView) view.findViewById(R.id.delete_driver), (ImageView) view.findViewById(R.id.assign_driver));
        // Setting this at creation is enough, because roleId never changes for the adapter.
        int actions = "1".equals(roleId) ? View.VISIBLE : View.GONE;
        holder.edit.setVisibility(actions);
        holder.delete.setVisibility(actions);
        holder.assign.setVisibility(actions);
        // getAdapterPosition is read at tap time, so the position stays current after inserts or
        // removals; it can be RecyclerView.NO_POSITION (-1) while the row is being removed. The
        // second argument passed is always null or 0L.
        holder.edit.setOnClickListener(v -> listener.onEdit(holder.getAdapterPosition(), null));
        holder.delete.setOnClickListener(v -> listener.onDelete(holder.getAdapterPosition(), 0L));
        holder.assign.setOnClickListener(v -> listener.onAssign(holder.getAdapterPosition(), 0L));
        // A row tap reaches onSelect for every role, even when the buttons are hidden.
        view.setOnClickListener(v -> listener.onSelect(holder.getAdapterPosition(), null));
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Driver.user user = users.get(position);
        holder.name.setText(user.getName());
        holder.mobile.setText(user.getMobile());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView name, mobile;
        public final ImageView edit, delete, assign;

        public ViewHolder(View view, TextView name, TextView mobile, ImageView edit, ImageView delete, ImageView assign) {
            super(view);
            this.name = name;
            this.mobile = mobile;
            this.edit = edit;
            this.delete = delete;
            this.assign = assign;
        }
    }
}
