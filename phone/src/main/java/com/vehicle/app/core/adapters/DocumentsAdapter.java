/*
 * Binds a list of DocumentItem to rows and wires two click paths per row. A row tap builds an
 * ACTION_VIEW intent with a FileProvider content URI for the item's path and the MIME type
 * DocumentWallet works out, and opens it only if some app can handle it. An options tap builds a
 * confirm dialog. Its OK deletes the database row by id through activity.documentDatabase, removes
 * the file and calls activity.loadDocuments, since this adapter never changes its list itself.
 */
package com.vehicle.app.core.adapters;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.DocumentWallet;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.vehicle.app.core.models.DocumentItem;

import java.io.File;
import java.util.List;

/**
 * The document wallet's list, one row per stored document with its name. Tapping a row opens the
 * stored copy in an app that shows its type; the options icon asks whether to delete the document,
 * and deleting removes its row and its copy and reloads the list.
 */
public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.DocumentHolder> {
    public final DocumentWallet activity;
    /**
     * The adapter reads this list directly in getItemCount and onBindViewHolder, so whoever
     * changes it must also notify the adapter or set a new one.
     */
    public final List<DocumentItem> documents;

    public DocumentsAdapter(DocumentWallet activity, List<DocumentItem> documents) {
        this.activity = activity;
        this.documents = documents;
    }

    @Override
    public DocumentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(activity).inflate(R.layout.documentwallet_adapter, parent, false);
        return new DocumentHolder(row);
    }

    @Override
    public void onBindViewHolder(DocumentHolder holder, int position) {
        // Final so the click listeners below can use it; each listener acts on the document bound
        // to this row when it was bound.
        final DocumentItem document = documents.get(position);
        holder.nameText.setText(document.name);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The authority string has to match the FileProvider declared for this app, or
                // getUriForFile throws; the path must also lie in a folder that provider shares.
                intent.setDataAndType(FileProvider.getUriForFile(activity, "com.torvirel.bluesense.s201.provider",
                        new File(document.path)), activity.getMimeType(document.path));
                // Without this flag the viewing app gets the content URI but may not read it.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // resolveActivity returns null when no installed app accepts this type, and
                // startActivity would then throw, so the user gets a toast instead.
                if (intent.resolveActivity(activity.getPackageManager()) == null) {
                    ToastHelper.show(activity, "Sorry You Dont have app to open this document");
                    return;
                }
                activity.startActivity(intent);
            }
        });
        holder.optionsImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.coustomalertdialog);
                ((TextView) dialog.findViewById(R.id.alertheader)).setText("Are you sure want to delete " + document.name + "?");
                Window window = dialog.getWindow();
                // Size and centring are set after setContentView, so the dialog wraps its content.
                window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER);
                ((Button) dialog.findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row goes first, then the file, then the dialog, then the list is
                        // reloaded; the result of File.delete is not checked, so a missing file
                        // still leaves the row removed.
                        activity.documentDatabase.deleteDocument(document.id);
                        new File(document.path).delete();
                        dialog.dismiss();
                        // loadDocuments rebuilds the list from the database, which is how the
                        // deleted row disappears.
                        activity.loadDocuments();
                    }
                });
                ((Button) dialog.findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return documents.size();
    }

    public static class DocumentHolder extends RecyclerView.ViewHolder {
        public final TextView nameText;
        public final ImageView optionsImage;

        public DocumentHolder(View row) {
            super(row);
            // The IDs come from documentwallet_adapter; a row layout without them leaves these
            // fields null, and binding then fails.
            nameText = (TextView) row.findViewById(R.id.documentwallet_adapter_txtvwname);
            optionsImage = (ImageView) row.findViewById(R.id.documentwallet_adapter_imagevwoptions);
        }
    }
}
