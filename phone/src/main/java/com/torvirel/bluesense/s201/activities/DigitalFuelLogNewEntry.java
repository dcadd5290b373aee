/*
 * Provides a screen for adding a new fuel-log entry or editing an existing one, backed by the
 * "DFL" table of the "DATABASENEWDFL" SQLite database. onCreate fills the date field and, in edit
 * mode, the form from the stored row; it also opens a Bluetooth worker and sends a built request
 * after a delay. Pressing OK runs onClick, which checks the fields and checks the date against
 * today. It also checks the odometer against entries dated before and after, then inserts or
 * updates the row. onResume and reconnect replace the worker whenever the screen returns.
 */
package com.torvirel.bluesense.s201.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import lib.connect.app.base.db.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.utils.PacketParser;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;

import com.torvirel.bluesense.s201.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DigitalFuelLogNewEntry extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {

    /**
     * Helper for the fuel-log database, replaced with a new instance in onCreate's edit branch and
     * again on each OK press.
     */
    public DatabaseHelper dbHelper;
    /**
     * Set to true once the partial-fill info dialog has been opened.
     */
    public boolean infoShown = false;
    /**
     * Of these values, commandType and commandFlag are the ones fed into the request built in
     * onCreate.
     */
    public int wordLength = 32, commandType = 3, frameSize = 80, headerLength = 18, payloadLength = 120, maxPayload = 504,
            blockSize = 24, recordSize = 136, retryLimit = 20, commandFlag = 1, statusMask = 192, bufferSize = 512,
            packetLength = 112;
    public static final int RESERVED = 0;
    /**
     * requestCode is added into the request checksum; sendDelayMs is the wait in milliseconds
     * before that request is sent.
     */
    public int requestCode = 11, sendDelayMs = 1000, refreshInterval = 120;
    public byte[] commandBytes;
    public int checksum;
    public PacketParser responseParser = new PacketParser();
    public BluetoothWorker.DataListener listener;
    public String checksumBits, commandBits;
    public LinearLayout notesLayout;
    public TextView dateText;
    public ArrayList<String> alertItems;
    public BluetoothWorker connection;
    public DatePickerDialog datePickerDialog;
    public SQLiteDatabase database;
    /**
     * Taken from the launching intent's "edit" extra; true switches the OK button to "Update" and
     * makes OK update row entryId instead of inserting.
     */
    public Boolean isEdit = false;
    public String entryId = "";

    /**
     * Opens the database file by path on every call and stores it in the database field, so the
     * caller closes it through that field; the raw SQL runs with no bound arguments.
     */
    public Cursor runQuery(String queryToRun) {
        Log.v("Acme IVI::::", "quertToRun : " + queryToRun);

        database = SQLiteDatabase.openDatabase(getDatabasePath("DATABASENEWDFL").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        Cursor c = database.rawQuery(queryToRun, null);
        return c;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.digitalfuel_log_newentry);

        // Hides the soft keyboard at start only when the window has no input mode of its own, so
        // an explicit mode from the manifest is kept.
        if (this.getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        listener = this;

        alertItems = new ArrayList<String>();
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        final Handler handler = new Handler();
        ArrayList<String> tires = new ArrayList<String>();
        ArrayList<String> axles = new ArrayList<String>();
        this.dateText = (TextView) findViewById(R.id.fuelfilleddate2);

        ((RelativeLayout) findViewById(R.id.ok)).setOnClickListener(this);
        ((RelativeLayout) findViewById(R.id.cancel)).setOnClickListener(this);

        Calendar calander = Calendar.getInstance();
        System.out.println("Current time => " + calander.getTime());
        // Display format for dates on this screen: two-digit day, short month name, two-digit
        // year; the form opens on today's date in this form.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("ddMMMyy");
        String formattedDate = simpleDateFormat.format(calander.getTime());
        this.dateText.setText(formattedDate);
        notesLayout = (LinearLayout) findViewById(R.id.notes_ll);

        // Stores "0" under "vehicleconfiguration" before the first worker is created.
        AppUtils.savePreference(this, "vehicleconfiguration", "0");
        listener = this;
        reconnect();

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
                getApplicationContext(),
                R.layout.coustomalert,
                R.id.text1,
                alertItems
        );

        // Builds the request from its binary parts plus their sum and sends it
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The checksum adds the values parsed from the binary strings of commandType,
                // RESERVED, commandFlag and requestCode. The request bits are then commandType,
                // checksum, commandFlag and the literal 11, joined in that order and packed into
                // bytes. The bytes are sent only if the packing gave a non-null array.
                checksum = Integer.parseInt(AppUtils.toBinaryString(commandType), 2) + Integer.parseInt(AppUtils.toBinaryString(RESERVED))
                        + Integer.parseInt(AppUtils.toBinaryString(commandFlag), 2)
                        + Integer.parseInt(AppUtils.toBinaryString(requestCode), 2);
                checksumBits = AppUtils.toBinaryString(checksum);
                commandBits = AppUtils.toBinaryString(commandType) + checksumBits + AppUtils.toBinaryString(commandFlag) + AppUtils.toBinaryString(11);
                commandBytes = AppUtils.binaryToBytes(commandBits);
                if (commandBytes != null) {
                    AppUtils.sendBytes(commandBytes, getApplicationContext());
                }
                // A new worker is built once the request has gone out.
                reconnect();
            }
        }, sendDelayMs);

        // The launching intent must carry extras; in edit mode the "id" extra must also be
        // present, since it is trimmed below.
        Bundle actExtras = getIntent().getExtras();
        this.isEdit = actExtras.getBoolean("edit");
        this.entryId = actExtras.getString("id");

        if (this.isEdit) {
            ((TextView) findViewById(R.id.popup_oktxtvw)).setText("Update");

            dbHelper = new DatabaseHelper(this);
            // Version 2 of the database is opened read-only here just to prefill the form; the
            // helper is closed once the fields are set.
            dbHelper.openHelper = dbHelper.new OpenHelper(dbHelper.context, "DATABASENEWDFL", null, 2);
            dbHelper.db = dbHelper.openHelper.getReadableDatabase();
            String[] columns = {"fuelfilleddate", "fuelprice", "odometerreading", "filledliters", "nooflitersbeforefillng",
                    "partialFill"};
            // Looks up the single row whose _id equals the trimmed entryId; if none matches, the
            // form keeps its defaults.
            Cursor c = dbHelper.db.query("DFL", columns, "_id=?", new String[]{"" + entryId.trim()}, null, null, null);

            if (c.getCount() > 0) {
                c.moveToFirst();
                ((EditText) findViewById(R.id.nooffuelfilled)).setText(c.getString(c.getColumnIndex("filledliters")));
                ((EditText) findViewById(R.id.fuelpriceperltrs)).setText(c.getString(c.getColumnIndex("fuelprice")));
                SimpleDateFormat sdf_in = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf_out = new SimpleDateFormat("ddMMMyy");
                String dateFromDB = null;
                try {
                    // Stored dates use yyyy-MM-dd and are converted to the screen format; if
                    // parsing fails the date field is given the null dateFromDB.
                    dateFromDB = sdf_out.format(sdf_in.parse(c.getString(c.getColumnIndex("fuelfilleddate"))));
                } catch (ParseException e1) {
                    e1.printStackTrace();
                }
                ((TextView) findViewById(R.id.fuelfilleddate2)).setText(dateFromDB);
                ((EditText) findViewById(R.id.currentodometervalue)).setText(c.getString(c.getColumnIndex("odometerreading")));
                ((EditText) findViewById(R.id.nooflitrs_bfrefilling)).setText(c.getString(c.getColumnIndex("nooflitersbeforefillng")));
                // Partial fill is stored as the text "TRUE" or "FALSE"; only "TRUE" ticks the box.
                boolean checked = c.getString(c.getColumnIndex("partialFill")).equals("TRUE") ? true : false;
                ((CheckBox) findViewById(R.id.partialfill)).setChecked(checked);
            }
            dbHelper.openHelper.close();
        }

        // Tapping the notes area opens a dialog explaining partial fills; its OK button only
        // dismisses it.
        notesLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        infoShown = true;
                        final Dialog dialog = new Dialog(DigitalFuelLogNewEntry.this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialog.setContentView(R.layout.custom_partial_popup_dialog);
                        TextView text = dialog.findViewById(R.id.alertheader);
                        text.setText("INFO\n" +
                                "\n" +
                                "Check this box, if you do not fill the tank completely.\n" +
                                "\n" +
                                "Fuel mileage will not get calculated for partial fills. However, the overall fuel mileage calculations will take in to account all fuel fills - Partial & Full tank.");
                        Window window = dialog.getWindow();
                        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        window.setGravity(Gravity.CENTER);
                        Button dialog_ok = (Button) dialog.findViewById(R.id.ok);
                        Button dialog_cancel = (Button) dialog.findViewById(R.id.cancel);

                        dialog_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });

                        dialog.show();
                    }
                }
        );

        dateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SimpleDateFormat sdf_in = new SimpleDateFormat("ddMMMyy");
                SimpleDateFormat sdf_out = new SimpleDateFormat("yyyy-MM-dd");
                String inputDate = null;
                try {
                    // The shown date is turned back into yyyy-MM-dd so fixed positions can be cut
                    // from it: year at 0–4, month at 5–7, day at 8–10.
                    inputDate = sdf_out.format(sdf_in.parse(dateText.getText().toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                int year = Integer.valueOf(inputDate.substring(0, 4));
                // DatePickerDialog months start at zero, so a month text of "03" becomes index 2.
                int month = Integer.valueOf(inputDate.substring(5, 7)) - 1;
                int day = Integer.valueOf(inputDate.substring(8, 10));

                datePickerDialog = new DatePickerDialog(DigitalFuelLogNewEntry.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        // The picker gives a zero-based month, so one is added before the text is
                        // parsed as dd/MM/yyyy and reformatted for display.
                        String selectedDate = String.valueOf(dayOfMonth) + "/" + String.valueOf(month + 1) + "/" + String.valueOf(year);
                        SimpleDateFormat sdf_in = new SimpleDateFormat("dd/MM/yyyy");
                        SimpleDateFormat sdf_out = new SimpleDateFormat("ddMMMyy");
                        String outputDate = null;
                        try {
                            outputDate = sdf_out.format(sdf_in.parse(selectedDate));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        dateText.setText(outputDate);
                    }
                }, year, month, day);

                // Days after the current moment cannot be picked, which keeps picked dates from
                // reaching the "largeDate" branch in onClick.
                datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePickerDialog.show();
            }
        });
    }

    // Drops any previous connection and opens a new one
    public final void reconnect() {
        if (connection != null) {
            connection = null;
        }
        // A fresh BluetoothWorker is built on every call, using the current listener and
        // BluetoothConnection.socket.
        connection = new BluetoothWorker(BluetoothConnection.socket, listener, this);
    }

    @Override
    public void onClick(View view) {
        AppUtils.onUserAction();
        switch (view.getId()) {
            case R.id.ok:
                System.out.println("One");
                String litresfilled = ((EditText) findViewById(R.id.nooffuelfilled)).getText().toString();
                String priceperlitre = ((EditText) findViewById(R.id.fuelpriceperltrs)).getText().toString();
                String dateselected2 = ((TextView) findViewById(R.id.fuelfilleddate2)).getText().toString();
                String odometerreading = ((EditText) findViewById(R.id.currentodometervalue)).getText().toString();
                String litres_before_refilling = ((EditText) findViewById(R.id.nooflitrs_bfrefilling)).getText().toString();
                CheckBox partial_fill = findViewById(R.id.partialfill);
                String message = "";

                boolean errorFound = false;

                // All five text fields must be non-empty. The litres and price values may not
                // start or end with a dot, so ".5" and "12." are both rejected and only a toast is
                // shown.
                if(!(!litresfilled.isEmpty() && !priceperlitre.isEmpty() && !dateselected2.isEmpty() && !odometerreading.isEmpty() && !litres_before_refilling.isEmpty())) {
                    errorFound = true;
                    message = "All Fields are Mandatory";
                } else if (litresfilled.startsWith(".") || litresfilled.endsWith(".")) {
                    errorFound = true;
                    message = "Please provide proper value for the litres filled";
                }  else if (priceperlitre.startsWith(".") || priceperlitre.endsWith(".")) {
                    errorFound = true;
                    message = "Please provide proper value for the fuel price";
                }

                if(errorFound) {
                    ToastHelper.show(this, message);
                }

                else {
                    System.out.println("Two");
                    if (litresfilled.equals("")) {
                        litresfilled = "-";
                    }
                    if (priceperlitre.equals("")) {
                        priceperlitre = "-";
                    }

                    // The shown date is converted to yyyy-MM-dd, the form stored in the table and
                    // compared by SQLite's date() in the queries below.
                    SimpleDateFormat sdf_in = new SimpleDateFormat("ddMMMyy");
                    SimpleDateFormat sdf_out = new SimpleDateFormat("yyyy-MM-dd");
                    String dateselected = null;
                    try {
                        dateselected = sdf_out.format(sdf_in.parse(dateselected2));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    if (odometerreading.equals("")) {
                        odometerreading = "-";
                    }
                    if (litres_before_refilling.equals("")) {
                        litres_before_refilling = "-";
                    }

                    String partialfill_value = "FALSE";
                    if (partial_fill.isChecked()) {
                        partialfill_value = "TRUE";
                    }
                    System.out.println("Three");

                    dbHelper = new DatabaseHelper(getApplicationContext());
                    dbHelper.open();

                    // earlierMax and laterMin hold the odometer bounds taken from the entries
                    // dated before and after the chosen date.
                    int earlierMax = 0, laterMin = 0;
                    String errorType = "";

                    Calendar calander = Calendar.getInstance();
                    System.out.println("Current time => " + calander.getTime());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String formattedCurrentDate = simpleDateFormat.format(calander.getTime());
                    try {
                        // Both dates are parsed from the same yyyy-MM-dd pattern, so they compare
                        // at day level. An earlier date gives "ok", today gives "sameDate" and a
                        // later date gives "largeDate"; a parse failure falls through to the
                        // conversion-error message.
                        if (simpleDateFormat.parse(dateselected).before(simpleDateFormat.parse(formattedCurrentDate))) {
                            errorType = "ok";
                        } else if (simpleDateFormat.parse(dateselected).equals(simpleDateFormat.parse(formattedCurrentDate))) {
                            errorType = "sameDate";
                        } else {
                            errorType = "largeDate";
                        }
                    } catch (ParseException e) {
                        errorType = "Error in date";
                        e.printStackTrace();
                    }

                    if (errorType.equals("ok") || errorType.equals("sameDate")) {
                        // Sorting all earlier-dated entries by numeric odometer, highest first,
                        // puts the largest earlier reading in the first row.
                        String query = "select * from DFL where fuelfilleddate < date('" + dateselected + "') order by cast(odometerreading as number) desc";
                        Cursor aCursor = runQuery(query);
                        if (aCursor != null && aCursor.moveToFirst()) {
                            earlierMax = Integer.valueOf(aCursor.getString(aCursor.getColumnIndex("odometerreading")));
                            // The new reading must be strictly above earlierMax: with earlierMax
                            // 1200, 1200 is refused and 1201 passes. Entries on the same date are
                            // matched by neither query, so in edit mode the row being edited stays
                            // out of the check if its date is unchanged.
                            if (Integer.valueOf(odometerreading) <= earlierMax) {
                                errorType = "Please enter Odometer value greater than " + earlierMax;
                                message = errorType;
                            } else {
                                errorType = "ok";
                            }
                        } else {
                            errorType = "ok";
                        }

                        if (errorType.equals("ok")) {
                            // Only runs when the earlier-date check passed; ascending order puts
                            // the smallest later reading first.
                            query = "select * from DFL where fuelfilleddate > date('" + dateselected + "') order by cast(odometerreading as number) asc";
                            aCursor = runQuery(query);
                            if (aCursor != null && aCursor.moveToFirst()) {
                                laterMin = Integer.valueOf(aCursor.getString(aCursor.getColumnIndex("odometerreading")));
                                // The new reading may equal laterMin but not exceed it: with
                                // laterMin 1500, 1500 passes and 1501 is refused.
                                if (Integer.valueOf(odometerreading) > laterMin) {
                                    errorType = "Please enter Odometer value less than " + laterMin;
                                    message = errorType;
                                } else {
                                    errorType = "ok";
                                    aCursor.close();
                                    database.close();
                                }
                            } else {
                                errorType = "ok";
                            }
                        }
                    } else if (errorType.equals("largeDate")) {
                        errorType = "Please enter date less than current date";
                        message = errorType;
                    } else {
                        errorType = "Error converting date, please try again.";
                        message = errorType;
                    }

                    // Insert and update write the same six columns; update targets the row whose
                    // _id equals entryId.
                    if (errorType.equals("ok")) {
                        if (isEdit) {
                            ContentValues values = new ContentValues();
                            values.put("filledliters", litresfilled);
                            values.put("fuelprice", priceperlitre);
                            values.put("fuelfilleddate", dateselected);
                            values.put("odometerreading", odometerreading);
                            values.put("nooflitersbeforefillng", litres_before_refilling);
                            values.put("partialFill", partialfill_value);
                            dbHelper.db.update("DFL", values, "_id=?", new String[]{String.valueOf(entryId)});
                        } else {
                            System.out.println("Four");
                            ContentValues values = new ContentValues();
                            values.put("filledliters", litresfilled);
                            values.put("fuelprice", priceperlitre);
                            values.put("fuelfilleddate", dateselected);
                            values.put("odometerreading", odometerreading);
                            values.put("nooflitersbeforefillng", litres_before_refilling);
                            values.put("partialFill", partialfill_value);
                            dbHelper.db.insert("DFL", null, values);
                        }
                        dbHelper.openHelper.close();
                        // Closing the screen after a save returns to the caller; on any failure
                        // the screen stays open with the message dialog.
                        finish();
                    } else {
                        showMessage(message);
                    }
                    // Runs after both outcomes.
                    dbHelper.openHelper.close();
                }
                break;

            // Leaves without writing anything.
            case R.id.cancel:
                finish();
                break;
        }
    }

    @Override
    public void onDataReceived(final byte[] data) {
        // The received bytes are handled on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (data.length > 0) {
                        // Non-empty data fails here and is only logged
                        throw new NullPointerException();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back leaves the screen the same way as Cancel, discarding unsaved input.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Points the listener back at this screen and builds a new worker each time the screen is
        // resumed, including right after onCreate.
        listener = this;
        reconnect();
    }

    /**
     * Shows a centred, untitled dialog with the given text over a transparent background; its OK
     * button dismisses it.
     */
    public void showMessage(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.custom_cfpopup);
        TextView text = dialog.findViewById(R.id.alertheader);
        text.setText(message);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
        Button dialog_ok = (Button) dialog.findViewById(R.id.ok);
        Button dialog_cancel = (Button) dialog.findViewById(R.id.cancel);

        dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
