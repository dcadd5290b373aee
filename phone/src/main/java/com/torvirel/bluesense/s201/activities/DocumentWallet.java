/*
 * Shows the user's stored documents from a SQLite table and adds new ones taken with the camera or
 * picked from a file picker, plus header and footer navigation to the other screens. The camera
 * flow runs through onClick, which creates a temp file and records its path and URI before
 * starting capture; onActivityResult then reads that same path to preview the photo. The import
 * flow records selectedUri, mimeType and dataString in onActivityResult, and the save listener in
 * showFileNameDialog later reads them to copy the file and write a database row. After each save,
 * loadDocuments rebuilds the list. The leavingScreen flag is set on every in-app exit path, and
 * onDestroy reads it to decide whether to drop the Bluetooth session.
 */
package com.torvirel.bluesense.s201.activities;

import static android.content.pm.PackageManager.PERMISSION_GRANTED;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import com.vehicle.app.core.components.DocumentDatabase;
import com.vehicle.app.core.components.ImageSaver;
import com.vehicle.app.core.components.SaveImageNameListener;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.vehicle.app.core.adapters.DocumentsAdapter;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.vehicle.app.core.models.DocumentItem;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.PermissionHelper;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Serves as the single click listener for the header, footer, camera and import views. onCreate
 * must run first, because onClick and onDestroy use the views and sosDialog assigned there.
 */
public class DocumentWallet extends Activity implements View.OnClickListener {
    // Rejects input that contains surrogate characters (such as emoji)
    public static InputFilter noFormatCharsFilter = new InputFilter() {
        // The filter is static and stateless, so the one instance is shared by every name field
        // built in this class.
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Only the newly inserted range start..end is scanned. Text already in the field
            // (dest) is not checked again, and neither are the replaced positions.
            for (int i = start; i < end; i++) {
                // Each half of a supplementary code point reports SURROGATE,
                // so one emoji trips the check on its first half.
                if (Character.getType(source.charAt(i)) == Character.SURROGATE) {
                    // Returning an empty string drops the whole inserted chunk, not just the bad
                    // character. Pasting "ab" followed by an emoji therefore inserts nothing at
                    // all.
                    return "";
                }
            }
            // A null return tells the framework to keep the source text unchanged.
            return null;
        }
    };
    /**
     * Holds the application context, not the activity. It is used for the terms check and for
     * getFilesDir when copying imports.
     */
    public Context context;
    /**
     * Opened in onCreate. Each loadDocuments call replaces its documentList with a fresh list.
     */
    public DocumentDatabase documentDatabase;
    /**
     * Written by the file save listener from the trimmed dialog text before it is used in the
     * copied file name and the database row.
     */
    public String documentName;
    /**
     * Refers to the same list object as documentDatabase.documentList after each loadDocuments
     * call.
     */
    public List<DocumentItem> documents;
    public RecyclerView documentsRecyclerView;
    /**
     * Set by createImageFile just before the camera starts. Request code 100 decodes this path, so
     * only the most recent capture can be previewed.
     */
    public String photoPath;
    /**
     * Content URI for the temp photo file, handed to the camera app as its output target.
     */
    public Uri photoUri;
    /**
     * The picked URI as a string. The copy step parses it back into a Uri to open the input
     * stream.
     */
    public String dataString;
    /**
     * Writes the named bitmap in the image save path of showImageNameDialog.
     */
    public ImageSaver imageSaver;
    public ImageView optionsImage;
    /**
     * Permissions
     */
    public PermissionHelper permissionRequester;
    /**
     * Set in onActivityResult for request code 101, either from the content resolver or from the
     * file extension. The save listener's switch reads it to choose the output extension.
     */
    public String mimeType;
    /**
     * The URI from the picker result. Its scheme, last path segment and resolver type drive the
     * import branching.
     */
    public Uri selectedUri;
    public ImageView cameraLayout;
    public ImageView importLayout;
    /**
     * Made visible by handleEcoSense while it waits before redirecting.
     */
    public LinearLayout loadingLayout;
    public ImageView headerBackButton,
            headerVehicleName;
    public ImageView headerWatchIcon,
            headerSosIcon;
    public ImageView footerAudioControl,
            footerClimateControl,
            footerEcoSense,
            footerShareLocation,
            footerVehicleInfo,
            footerHome,
            footerSearch;
    /**
     * Created empty in onCreate and replaced by whatever toggleEcallDialog returns, so repeated
     * taps on the SOS icon work on the same dialog.
     */
    public Dialog sosDialog;
    /**
     * Every in-app exit path sets this to true: navigation taps, the back key and any activity
     * result. If it is still false in onDestroy, the destruction is treated as leaving the app.
     */
    public boolean leavingScreen = false;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A false flag is read as the user leaving the app. The connection is dropped and
        // AppState.connected is cleared, so the next screen sees no session.
        if (!this.leavingScreen && !isChangingConfigurations()) {
            // Disconnect is only called while connected. The toast, result and AppState reset
            // below happen either way.
            if (AppUtils.isConnected()) {
                BluetoothConnection.getInstance().disconnect();
            }
            ToastHelper.show(this, getString(R.string.disconnestedscorpio));
            setResult(RESULT_OK);
            finish();
            AppState.connected = false;
        }
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed whatever the flag says.
        if (this.sosDialog.isShowing()) {
            this.sosDialog.dismiss();
        }
    }

    /**
     * Setting the flag before finish keeps the Bluetooth session alive when onDestroy runs for
     * this navigation.
     */
    public final void navigateHome(View view) {
        this.leavingScreen = true;
        finish();
        // The slide animation plays on the tapped view while this activity finishes and
        // HomeActivity starts.
        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
        startActivity(new Intent(this, HomeActivity.class));
    }

    /**
     * Has three outcomes: a not-available toast, an immediate or delayed redirect, or a terms
     * dialog. Only the delayed redirect reaches the postDelayed call at the end.
     */
    public final void handleEcoSense() {
        View loadingScreen;
        int delayMillis;
        // On the base variant nothing but the toast happens, and leavingScreen stays as it was.
        if (AppState.isBaseVariant()) {
            ToastHelper.show(this, getResources().getString(R.string.featurenotavailabe));
            return;
        } else if (AppUtils.isTermsAccepted(this.context)) {
            // The flag is set before both redirect branches, so the finish in either one does not
            // disconnect.
            this.leavingScreen = true;
            // If either count is zero or less, the loading layout is shown and LoadingTimeoutRunnable
            // runs 7000 ms later. Only when both counts are positive does GreenHomeActivity start
            // at once.
            if (DatabaseHelper.getInstance().getTripCount() <= 0 || DatabaseHelper.getInstance().getHistoryCount() <= 0) {
                // A visibility of 0 is View.VISIBLE. The helper's return value is the view on
                // which the delayed runnable is posted.
                loadingScreen = DialogViewHelper.setVisibilityOf(this.loadingLayout, 0);
                delayMillis = 7000;
            } else {
                finish();
                Intent gotoGreenDrive = new Intent(this, GreenHomeActivity.class);
                // The extra is set to false explicitly on this entry path.
                gotoGreenDrive.putExtra("history_filter", false);
                startActivity(gotoGreenDrive);
                return;
            }
        } else {
            // Terms not yet accepted: the dialog's accept, decline and link listeners take over
            // from here, and the early return skips the post.
            Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The helper puts the terms layout into the dialog. The returned view is the accept
            // button, identified by btn_uninstall_yes.
            Button btnAccept = (Button) DialogViewHelper.inflateDialogView(0, dialog.getWindow(), dialog, R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
            Button btnDecline = (Button) dialog.findViewById(R.id.btn_uninstall_no);
            TextView grLink = (TextView) dialog.findViewById(R.id.text_terms_link);
            // Sizes the dialog window to wrap its content and centres it. View.GONE and the link
            // view are passed to the helper along with it.
            DialogViewHelper.setupDialogWindow(grLink, View.GONE, dialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);
            grLink.setOnClickListener(new TermsLinkListener(this));
            btnAccept.setOnClickListener(new TermsAcceptListener(this, dialog));
            btnDecline.setOnClickListener(new TermsDeclineListener(this, dialog));
            dialog.show();
            return;
        }
        // The redirect is posted on the loading view. It runs on the main thread after the delay.
        loadingScreen.postDelayed(new LoadingTimeoutRunnable(this), (long) delayMillis);
    }

    @Override
    public void onClick(View v) {
        // The SOS icon has no case here. It is handled by the separate check after the switch.
        switch (v.getId()) {
            // The back button and the vehicle name both lead home, the same way navigateHome does.
            case R.id.header_back_btn:
            case R.id.header_vehicle_name:
                this.leavingScreen = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, HomeActivity.class));
                break;
            case R.id.documentwallet_documents_cameralayout:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                this.permissionRequester = new PermissionHelper();
                // Capture needs all three permissions. If any one is missing, a request is made
                // with code 246 and nothing is launched, so the user has to tap again once it is
                // granted.
                if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED)) {
                    this.permissionRequester.requestPermission(this, 246);
                    break;
                } else {
                    Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                    // A null result means no installed app handles the capture intent, so a toast
                    // is shown instead.
                    if (intent.resolveActivity(getPackageManager()) == null) {
                        ToastHelper.show(this, "Sorry You Dont have camera app");
                        break;
                    }
                    // If createImageFile throws, photoFile stays null and the branch ends without
                    // starting the camera or showing a message.
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException e) {
                    }
                    if (photoFile != null) {
                        // The authority string has to match a FileProvider declared in the
                        // manifest, or getUriForFile throws.
                        this.photoUri = FileProvider.getUriForFile(this, "com.torvirel.bluesense.s201.provider", photoFile);
                        // "output" is the value of MediaStore.EXTRA_OUTPUT. The camera writes the
                        // full image to this URI, which is why the result handler reads photoPath
                        // instead of the intent extras.
                        intent.putExtra("output", this.photoUri);
                        startActivityForResult(intent, 100);
                        break;
                    }
                }
                break;
            case R.id.documentwallet_documents_importlayout:
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                this.permissionRequester = new PermissionHelper();
                // Importing only checks the two storage permissions and requests them with code
                // 242 when either is missing.
                if (!(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PERMISSION_GRANTED)) {
                    this.permissionRequester.requestPermission(this, 242);
                    break;
                } else {
                    Intent intent;
                    // Samsung devices use the My Files picker, others the system document picker
                    String manufacturer = Build.MANUFACTURER.toUpperCase();
                    // Manufacturer names containing that string get the vendor's own pick action,
                    // with the type passed in a CONTENT_TYPE extra.
                    if (manufacturer.contains("SAMSUNG")) {
                        intent = new Intent("com.sec.android.app.myfiles.PICK_DATA");
                        intent.putExtra("CONTENT_TYPE", "*/*");
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                    } else {
                        // setAction below turns this into ACTION_GET_CONTENT. The intent that is
                        // sent keeps the openable category and the wildcard type, and
                        // EXTRA_MIME_TYPES narrows the choice to PDF, images and the two Word
                        // formats.
                        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        intent.setType("*/*");
                        String[] mimeTypes = {"application/pdf", "image/*", "application/msword", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"};
                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                        intent.setAction(Intent.ACTION_GET_CONTENT);
                    }
                    // Both picker variants return through request code 101 in onActivityResult.
                    startActivityForResult(intent, 101);
                    break;
                }
            case R.id.footer_home:
                navigateHome(v);
                break;
            case R.id.footer_audio_control:
                // Audio control opens only while connected. Otherwise a toast is shown and
                // leavingScreen is left unchanged.
                if (AppUtils.isConnected()) {
                    this.leavingScreen = true;
                    finish();
                    v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    startActivity(new Intent(this, AudioControlNewUI.class));
                    break;
                }
                ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
                break;
            case R.id.footer_climate_control:
                String noKeyData;
                if (AppUtils.isConnected()) {
                    // Climate opens only on the climate or eco variants, while connected, and with
                    // the Accessmode preference not set to "1". A missing preference reads as "0",
                    // so it navigates.
                    if (!(AppState.isClimateVariant() || AppState.isEcoSenseVariant())) {
                        noKeyData = getResources().getString(R.string.featurenotavailabe);
                    } else if (!"1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
                        this.leavingScreen = true;
                        finish();
                        v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                        startActivity(new Intent(this, ClimateControlNewUI.class));
                        break;
                    } else {
                        noKeyData = getResources().getString(R.string.accessorymode);
                    }
                } else {
                    noKeyData = getString(R.string.bluetoothdisconnected);
                }
                // All three refusal cases end here with their own message string.
                ToastHelper.show(this, noKeyData);
                break;
            case R.id.footer_eco_sense:
                handleEcoSense();
                break;
            case R.id.footer_vehicle_info:
                // Each of these footer cases sets the flag, finishes, animates the tapped view and
                // starts its target screen.
                this.leavingScreen = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, VehicleInformation.class));
                break;
            case R.id.footer_share_location:
                this.leavingScreen = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, CarFinderNew.class));
                break;
            case R.id.footer_search:
                this.leavingScreen = true;
                finish();
                v.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(new Intent(this, ExploreMahindra.class));
                break;
        }
        // The returned dialog is stored back so the next tap and onDestroy work on the current
        // instance.
        if (v.getId() == R.id.header_sos_icon) {
            this.sosDialog = AppController.getInstance().toggleEcallDialog(this, this.sosDialog, v, HomeActivity.aLog, false);
        }
    }

    /**
     * Loads the saved documents from the database into the list.
     */
    public void loadDocuments() {
        // A fresh list is made on each call, so reloading replaces the entries instead of
        // appending duplicates.
        this.documentDatabase.documentList = new ArrayList();
        // The highest ID comes first, which puts the most recently inserted row at the top of the
        // list.
        Cursor cursor = this.documentDatabase.getReadableDatabase().rawQuery("select * from Documents ORDER BY ID DESC", null);
        // With an empty table, moveToFirst is false and the loop is skipped, so an empty adapter
        // is still attached.
        if (cursor.moveToFirst()) {
            do {
                DocumentItem item = new DocumentItem();
                // Name and path are read by column position 1 and 2, while the ID is looked up by
                // column name.
                item.name = cursor.getString(1);
                item.path = cursor.getString(2);
                String type = cursor.getString(3);
                item.id = cursor.getString(cursor.getColumnIndex("ID"));
                this.documentDatabase.documentList.add(item);
            } while (cursor.moveToNext());
        }
        // The cursor is closed before the list is handed to the adapter, so the adapter uses only
        // the copied items.
        cursor.close();
        this.documents = this.documentDatabase.documentList;
        DocumentsAdapter Adapter = new DocumentsAdapter(this, this.documents);
        // Orientation 1 is LinearLayoutManager.VERTICAL with normal item order. A new manager and
        // adapter are attached on every reload.
        this.documentsRecyclerView.setLayoutManager(new LinearLayoutManager(this, 1, false));
        this.documentsRecyclerView.setAdapter(Adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.documentwallet);
        // The application context is stored so the terms check and the copy folder do not depend
        // on this activity instance.
        this.context = getApplicationContext();
        this.documentsRecyclerView = (RecyclerView) findViewById(R.id.documentwallet_documents_rcylvw);
        // setHasFixedSize tells the RecyclerView that adapter changes do not alter its own size,
        // which lets it skip a layout pass.
        this.documentsRecyclerView.setHasFixedSize(true);
        // With nested scrolling off, the list scrolls along with its parent layout instead of on
        // its own.
        this.documentsRecyclerView.setNestedScrollingEnabled(false);
        this.imageSaver = new ImageSaver(this);
        this.cameraLayout = (ImageView) findViewById(R.id.documentwallet_documents_cameralayout);
        this.cameraLayout.setOnClickListener(this);
        this.importLayout = (ImageView) findViewById(R.id.documentwallet_documents_importlayout);
        this.importLayout.setOnClickListener(this);
        this.optionsImage = (ImageView) findViewById(R.id.documentwallet_adapter_imagevwoptions);
        // The database and the recycler view both have to exist before loadDocuments, which reads
        // from the first and sets up the second.
        this.documentDatabase = new DocumentDatabase(this);
        loadDocuments();
        this.loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);
        this.headerBackButton = (ImageView) findViewById(R.id.header_back_btn);
        this.headerVehicleName = (ImageView) findViewById(R.id.header_vehicle_name);
        this.headerWatchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        this.headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        this.footerAudioControl = (ImageView) findViewById(R.id.footer_audio_control);
        this.footerClimateControl = (ImageView) findViewById(R.id.footer_climate_control);
        this.footerEcoSense = (ImageView) findViewById(R.id.footer_eco_sense);
        this.footerShareLocation = (ImageView) findViewById(R.id.footer_share_location);
        this.footerVehicleInfo = (ImageView) findViewById(R.id.footer_vehicle_info);
        this.footerHome = (ImageView) findViewById(R.id.footer_home);
        this.footerSearch = (ImageView) findViewById(R.id.footer_search);
        this.footerAudioControl.setOnClickListener(this);
        this.footerHome.setOnClickListener(this);
        this.footerEcoSense.setOnClickListener(this);
        this.footerShareLocation.setOnClickListener(this);
        this.footerVehicleInfo.setOnClickListener(this);
        this.footerSearch.setOnClickListener(this);
        this.headerBackButton.setOnClickListener(this);
        this.headerVehicleName.setOnClickListener(this);
        this.footerClimateControl.setOnClickListener(this);
        this.headerSosIcon.setOnClickListener(this);
        // Returning true from onLongClick consumes the long press, so the normal click that
        // toggles the SOS dialog is not also delivered.
        this.headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                AppController.getInstance().sendEcallSms("09000000000", DocumentWallet.this);
                return true;
            }
        });
        // Created up front so onDestroy's isShowing check and the first toggleEcallDialog call
        // have a dialog to work with.
        this.sosDialog = new Dialog(this);
        // Each variant hides two footer buttons and shows the rest. If no branch
        // matches, every button keeps its layout visibility.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            this.footerClimateControl.setVisibility(View.GONE);
            this.footerEcoSense.setVisibility(View.GONE);
            this.footerVehicleInfo.setVisibility(View.VISIBLE);
            this.footerAudioControl.setVisibility(View.VISIBLE);
            this.footerHome.setVisibility(View.VISIBLE);
            this.footerShareLocation.setVisibility(View.VISIBLE);
            this.footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isClimateVariant()) {
            this.footerAudioControl.setVisibility(View.GONE);
            this.footerEcoSense.setVisibility(View.GONE);
            this.footerVehicleInfo.setVisibility(View.VISIBLE);
            this.footerClimateControl.setVisibility(View.VISIBLE);
            this.footerHome.setVisibility(View.VISIBLE);
            this.footerShareLocation.setVisibility(View.VISIBLE);
            this.footerSearch.setVisibility(View.VISIBLE);
        } else if (AppState.isEcoSenseVariant()) {
            this.footerAudioControl.setVisibility(View.GONE);
            this.footerSearch.setVisibility(View.GONE);
            this.footerVehicleInfo.setVisibility(View.VISIBLE);
            this.footerClimateControl.setVisibility(View.VISIBLE);
            this.footerHome.setVisibility(View.VISIBLE);
            this.footerShareLocation.setVisibility(View.VISIBLE);
            this.footerEcoSense.setVisibility(View.VISIBLE);
        }
    }

    public final File createImageFile() throws IOException {
        // The pattern gives a 15-character stamp of date, underscore and time, which goes into the
        // temp file prefix.
        String formatDate = DialogViewHelper.formatDate(new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()));
        // createTempFile adds random digits between the prefix and ".jpg", so two captures in the
        // same second still get different files in the app's Pictures folder.
        File image = File.createTempFile(DialogViewHelper.buildFileName("JPEG_", formatDate, "_"), ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        // Stored before returning so the result handler can decode this file when the camera
        // reports success.
        this.photoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * Wraps the path in a file URI so MimeTypeMap can extract the extension, then maps it to a
     * type. For example "a.pdf" gives "pdf" and then "application/pdf"; an unknown extension gives
     * null.
     */
    public String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(new File(url)).toString());
        return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
    }

    // Request code 100 is the camera capture, 101 the document picker
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Set for every result, including cancelled ones, so destruction after returning from any
        // launched screen keeps the connection.
        this.leavingScreen = true;
        super.onActivityResult(requestCode, resultCode, data);
        // A successful result for code 111 clears the green-drive terms flag and finishes this
        // screen. The checks below still run afterwards.
        if (resultCode == RESULT_OK && requestCode == 111) {
            try {
                AppUtils.setGreenDriveTermsAccepted(this, false);
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Camera result: the photo is already in the file at photoPath, so the dialog previews it
        // from there.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.custom_dialog_documentwallet);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            Window window = dialog.getWindow();
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
            // Not cancelable, so the dialog closes only through its cancel or save buttons.
            dialog.setCancelable(false);
            Button cancelbtn = (Button) dialog.findViewById(R.id.cancel);
            Button savebtn = (Button) dialog.findViewById(R.id.save);
            final EditText DocName = (EditText) dialog.findViewById(R.id.custom_dialog_document_docname);
            // The surrogate check runs first, then the 50-character cap on what remains.
            DocName.setFilters(new InputFilter[]{noFormatCharsFilter, new InputFilter.LengthFilter(50)});
            ImageView mImage = (ImageView) dialog.findViewById(R.id.documentWallet_imgvw);
            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inJustDecodeBounds = true;
            // This first pass with inJustDecodeBounds only reads the image size into bo and
            // allocates no pixels.
            BitmapFactory.decodeFile(this.photoPath, bo);
            bo.inJustDecodeBounds = false;
            // A sample size of 4 decodes at a quarter of the width and height. A 4000x3000 photo
            // becomes 1000x750, about one sixteenth of the memory.
            bo.inSampleSize = 4;
            bo.inPurgeable = true;
            Bitmap bitmap = BitmapFactory.decodeFile(this.photoPath, bo);
            // The preview is forced to 300 by 300 pixels whatever the photo's shape.
            mImage.getLayoutParams().height = 300;
            mImage.getLayoutParams().width = 300;
            mImage.setImageBitmap(bitmap);
            cancelbtn.setOnClickListener(new TermsDeclineListener(this, dialog));
            savebtn.setOnClickListener(new SaveImageNameListener(this, DocName, dialog));
            dialog.show();
            // The return ends handling here, so the code 101 branch is not checked for a camera
            // result.
            return;
        }
        if (requestCode == 101 && resultCode == RESULT_OK) {
            this.selectedUri = data.getData();
            String fileName = null;
            String displayName = null;
            // For content URIs, the provider is asked for the "_display_name" column, which is
            // OpenableColumns.DISPLAY_NAME.
            if (this.selectedUri.getScheme().equals("content")) {
                Cursor cursor = getContentResolver().query(this.selectedUri, null, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                    }
                } finally {
                    cursor.close();
                }
            }
            // Without a display name, the last part of the URI path is used. For example
            // "/docs/scan.pdf" gives "scan.pdf".
            if (displayName == null) {
                displayName = this.selectedUri.getPath();
                int cut = displayName.lastIndexOf('/');
                if (cut != -1) {
                    displayName = displayName.substring(cut + 1);
                }
            }
            // Kept as a string for the copy step, which parses it again when saving.
            this.dataString = data.getDataString();
            // The resolver can return null, for example for URIs the provider does not type. The
            // extension is then used instead.
            this.mimeType = getContentResolver().getType(this.selectedUri);
            if (mimeType == null) {
                String selectedPath = this.selectedUri.getLastPathSegment();
                // The extension includes the dot and is lowercased, so "Scan.PDF" gives ".pdf". A
                // segment with no dot gives "" and falls to the unsupported-file toast.
                int dot = selectedPath.lastIndexOf(".");
                fileName = dot == -1 ? "" : selectedPath.substring(dot).toLowerCase();
                switch (fileName) {
                    case ".pdf":
                        mimeType = "application/pdf";
                        // The document branches suggest the raw last path segment as the name,
                        // while the image branches below suggest displayName.
                        showFileNameDialog(selectedPath);
                        return;
                    case ".doc":
                        mimeType = "application/msword";
                        showFileNameDialog(selectedPath);
                        return;
                    case ".docx":
                        mimeType = "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
                        showFileNameDialog(selectedPath);
                        return;
                    case ".jpeg":
                        mimeType = "image/jpeg";
                        try {
                            showImageNameDialog(displayName, this.selectedUri);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    case ".jpg":
                        // ".jpg" maps to "image/jpg", a type the resolver branch and the copy
                        // switch both accept as well.
                        mimeType = "image/jpg";
                        try {
                            showImageNameDialog(displayName, this.selectedUri);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    case ".png":
                        mimeType = "image/png";
                        try {
                            showImageNameDialog(displayName, this.selectedUri);
                            return;
                        } catch (IOException e) {
                            e.printStackTrace();
                            return;
                        }
                    default:
                        ToastHelper.show(this, "Please Select the supported file(.pdf,.doc,.docx,.jpeg,.jpg,.png");
                        return;
                }
            } else if (this.mimeType.equals("application/pdf") || this.mimeType.equals("application/msword") || this.mimeType.equals("image/jpeg") || this.mimeType.equals("image/jpg") || this.mimeType.equals("image/png") || this.mimeType.equals("application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                // Images go to the preview dialog. PDF and Word files go to the plain name dialog.
                if (this.mimeType.equals("image/png") || this.mimeType.equals("image/jpeg") || this.mimeType.equals("image/jpg")) {
                    try {
                        showImageNameDialog(displayName, this.selectedUri);
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
                showFileNameDialog(displayName);
                return;
            } else {
                ToastHelper.show(this, "Please Select the supported file(.pdf,.doc,.docx,.jpeg,.jpg,.png)");
                return;
            }
        }
    }

    /**
     * Asks for a name for an imported document and saves a copy of it.
     */
    public final void showFileNameDialog(final String selectedFilePath) {
        // Builds a name dialog whose save button copies the picked file into the app's private
        // folder and records it in the database.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_doc);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        Button cancelbtn = (Button) dialog.findViewById(R.id.cancel);
        Button savebtn = (Button) dialog.findViewById(R.id.save);
        final EditText fileNameTxt = (EditText) dialog.findViewById(R.id.custom_dialog_document_docname);
        // The filters are installed before setText, so the suggested name also passes through
        // them. A name over 50 characters is cut to 50, and one containing an emoji becomes empty.
        fileNameTxt.setFilters(new InputFilter[]{noFormatCharsFilter, new InputFilter.LengthFilter(50)});
        fileNameTxt.setText(selectedFilePath);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog. Nothing is copied or recorded.
                dialog.cancel();
            }
        });
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                documentName = fileNameTxt.getText().toString();
                documentName = documentName.trim();
                // The name is trimmed first, so an all-space entry counts as empty. In that case a
                // toast is shown and the dialog stays open.
                if (!documentName.isEmpty()) {
                    dialog.dismiss();
                    File file = null;
                    FileOutputStream fos;
                    InputStream in;
                    File folder;
                    String path;
                    String date;
                    // Copy the picked document into the app's files folder
                    switch (mimeType) {
                        case "application/pdf":
                            // The folder sits under the app's internal files directory and is
                            // created on first use.
                            folder = new File(context.getFilesDir() + File.separator + "BlueSense300" + File.separator);
                            path = Environment.getExternalStorageDirectory().getPath();
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            // A timestamp goes into each file name together with the typed name
                            // and the extension, so saving the same name twice still makes
                            // separate files.
                            date = DialogViewHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
                            file = new File(folder, DialogViewHelper.buildFileName(documentName, date, ".pdf"));
                            try {
                                // Copies the stream in 4096-byte chunks until read returns -1. A
                                // 10000-byte file is written as 4096, 4096 and 1808 bytes.
                                fos = new FileOutputStream(file);
                                in = getContentResolver().openInputStream(Uri.parse(dataString));
                                byte[] buf = new byte[4096];
                                while (true) {
                                    int len = in.read(buf);
                                    if (len != -1) {
                                        fos.write(buf, 0, len);
                                    } else {
                                        fos.flush();
                                        fos.close();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = null;
                                break;
                            }
                            break;
                        // Same copy steps as the PDF case, with a ".doc" extension.
                        case "application/msword":
                            folder = new File(context.getFilesDir() + File.separator + "BlueSense300" + File.separator);
                            path = Environment.getExternalStorageDirectory().getPath();
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            date = DialogViewHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
                            file = new File(folder, DialogViewHelper.buildFileName(documentName, date, ".doc"));
                            try {
                                fos = new FileOutputStream(file);
                                in = getContentResolver().openInputStream(Uri.parse(dataString));
                                byte[] buffer = new byte[4096];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read != -1) {
                                        fos.write(buffer, 0, read);
                                    } else {
                                        fos.flush();
                                        fos.close();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = null;
                                break;
                            }
                            break;
                        // Same copy steps with a ".docx" extension for the Word XML type.
                        case "application/vnd.openxmlformats-officedocument.wordprocessingml.document":
                            folder = new File(context.getFilesDir() + File.separator + "BlueSense300" + File.separator);
                            path = Environment.getExternalStorageDirectory().getPath();
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            date = DialogViewHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
                            file = new File(folder, DialogViewHelper.buildFileName(documentName, date, ".docx"));
                            try {
                                fos = new FileOutputStream(file);
                                in = getContentResolver().openInputStream(Uri.parse(dataString));
                                byte[] buffer = new byte[4096];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read != -1) {
                                        fos.write(buffer, 0, read);
                                    } else {
                                        fos.flush();
                                        fos.close();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = null;
                                break;
                            }
                            break;
                        // Picked images whose type was detected as JPEG are copied byte for byte
                        // with a ".jpeg" extension.
                        case "image/jpeg":
                            folder = new File(context.getFilesDir() + File.separator + "BlueSense300" + File.separator);
                            path = Environment.getExternalStorageDirectory().getPath();
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            date = DialogViewHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
                            file = new File(folder, DialogViewHelper.buildFileName(documentName, date, ".jpeg"));
                            try {
                                fos = new FileOutputStream(file);
                                in = getContentResolver().openInputStream(Uri.parse(dataString));
                                byte[] buffer = new byte[4096];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read != -1) {
                                        fos.write(buffer, 0, read);
                                    } else {
                                        fos.flush();
                                        fos.close();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = null;
                                break;
                            }
                            break;
                        // "image/jpg", which comes from the extension fallback or from a provider,
                        // gets a ".jpg" extension.
                        case "image/jpg":
                            folder = new File(context.getFilesDir() + File.separator + "BlueSense300" + File.separator);
                            path = Environment.getExternalStorageDirectory().getPath();
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            date = DialogViewHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
                            file = new File(folder, DialogViewHelper.buildFileName(documentName, date, ".jpg"));
                            try {
                                fos = new FileOutputStream(file);
                                in = getContentResolver().openInputStream(Uri.parse(dataString));
                                byte[] buffer = new byte[4096];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read != -1) {
                                        fos.write(buffer, 0, read);
                                    } else {
                                        fos.flush();
                                        fos.close();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = null;
                                break;
                            }
                            break;
                        // PNG files are copied unchanged with a ".png" extension.
                        case "image/png":
                            folder = new File(context.getFilesDir() + File.separator + "BlueSense300" + File.separator);
                            path = Environment.getExternalStorageDirectory().getPath();
                            if (!folder.exists()) {
                                folder.mkdirs();
                            }
                            date = DialogViewHelper.formatDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()));
                            file = new File(folder, DialogViewHelper.buildFileName(documentName, date, ".png"));
                            try {
                                fos = new FileOutputStream(file);
                                in = getContentResolver().openInputStream(Uri.parse(dataString));
                                byte[] buffer = new byte[4096];
                                while (true) {
                                    int read = in.read(buffer);
                                    if (read != -1) {
                                        fos.write(buffer, 0, read);
                                    } else {
                                        fos.flush();
                                        fos.close();
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                file = null;
                                break;
                            }
                            break;
                        // Any other type leaves file null, so nothing is recorded.
                        default:
                            break;
                    }
                    // Save the document name and path in the database
                    if (file != null) {
                        try {
                            documentDatabase.saveDocument(documentName, file.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    ToastHelper.show(DocumentWallet.this, "Document Uploaded Successfully");
                    // Reloads from the database so the list matches the stored rows.
                    loadDocuments();
                } else {
                    ToastHelper.show(DocumentWallet.this, "Please Enter File Name");
                }
            }
        });
        dialog.show();
    }

    /**
     * Asks for a name for an imported image and saves it.
     */
    public final void showImageNameDialog(String fileName, final Uri path) throws IOException {
        // Builds a preview dialog for a picked image. Its save button decodes the image again and
        // hands it to imageSaver under the typed name.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_dialog_documentwallet);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        dialog.setCancelable(false);
        Button cancelbtn = (Button) dialog.findViewById(R.id.cancel);
        Button savebtn = (Button) dialog.findViewById(R.id.save);
        final EditText imageNameTxt = (EditText) dialog.findViewById(R.id.custom_dialog_document_docname);
        // setText runs before the filters are installed, so the suggested name appears unfiltered.
        // Only later typing is filtered.
        imageNameTxt.setText(fileName);
        imageNameTxt.setFilters(new InputFilter[]{noFormatCharsFilter, new InputFilter.LengthFilter(50)});
        ImageView mImage = (ImageView) dialog.findViewById(R.id.documentWallet_imgvw);
        BitmapFactory.Options bo = new BitmapFactory.Options();
        bo.inJustDecodeBounds = true;
        bo.inJustDecodeBounds = false;
        bo.inSampleSize = 4;
        bo.inPurgeable = true;
        // getBitmap opens and decodes the picked URI at full size. An IOException here propagates
        // to the caller, whose catch prints it.
        Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
        mImage.getLayoutParams().height = 300;
        mImage.getLayoutParams().width = 300;
        mImage.setImageBitmap(bitmap);
        cancelbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        savebtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The helper returns the field's text. An empty result shows a toast and keeps the
                // dialog open.
                String imageName = DialogViewHelper.textOf(imageNameTxt);
                if (!imageName.isEmpty()) {
                    dialog.dismiss();
                    try {
                        BitmapFactory.Options bo = new BitmapFactory.Options();
                        bo.inJustDecodeBounds = true;
                        bo.inJustDecodeBounds = false;
                        bo.inSampleSize = 4;
                        bo.inPurgeable = true;
                        // The image is read from the URI again at save time, so the picked URI
                        // must still be readable when save is tapped.
                        Bitmap mainImage = MediaStore.Images.Media.getBitmap(getContentResolver(), path);
                        // If saving throws, the error is printed and the list is not reloaded.
                        imageSaver.save(mainImage, imageName);
                        loadDocuments();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastHelper.show(DocumentWallet.this, "Please Enter File Name");
                }
            }
        });
        dialog.show();
    }

    @Override
    public void onBackPressed() {
        // Set before super, because the default back handling finishes the activity and onDestroy
        // must see this as in-app navigation.
        this.leavingScreen = true;
        super.onBackPressed();
        // Reports RESULT_CANCELED to whichever screen started this one for a result.
        setResult(RESULT_CANCELED);
    }
}
