/*
 * Lets the user create or edit a dated reminder, store it in the REMINDER table and schedule a
 * one-time alarm broadcast to AlarmManagerBroadcastReceiver for the chosen time minus the selected
 * lead time. onCreate sets up the pickers, the spinner and the header and footer icons. When the
 * intent carries an edit_reminder id other than -1, it also fills the form from the database.
 * onClick then validates and saves, or moves to other screens. The calendar field, taken at
 * creation and later moved five minutes ahead, is the lower bound that the date listener keeps,
 * and onResume starts BluetoothWorker tasks that report back through onDataReceived.
 */
package com.torvirel.bluesense.s201.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.torvirel.bluesense.s201.utils.LoadingTimeoutRunnable;
import core.shared.app.common.helpers.ReminderDatabase;
import com.torvirel.bluesense.s201.utils.TermsAcceptListener;
import com.torvirel.bluesense.s201.utils.TermsDeclineListener;
import com.torvirel.bluesense.s201.utils.TermsLinkListener;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.ToastHelper;
import com.torvirel.bluesense.s201.config.AppState;
import com.torvirel.bluesense.s201.utils.DialogViewHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.greendriveactivities.GreenHomeActivity;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@SuppressLint("NewApi")
public class AddReminder extends Activity implements View.OnClickListener, BluetoothWorker.DataListener {
    public Button cancelButton;
    public Button saveButton;
    public TimePicker timePicker;
    public EditText nameInput;
    public RelativeLayout reminderLayout;
    public InputMethodManager inputManager;

    public DatePicker datePicker;
    public Spinner reminderSpinner;
    /**
     * Row id of the reminder being edited, read from the edit_reminder extra; after a save it
     * holds the id returned by insert, which becomes the alarm's id extra.
     */
    public long reminderId;
    public ReminderDatabase dbHelper;
    /**
     * Creation time, moved five minutes ahead in onCreate; the date listener reads it as the
     * earliest date allowed.
     */
    public Calendar calendar;
    /**
     * Holds the same four labels as setupReminderSpinner and is only used to turn a stored remind
     * label back into a spinner position when editing.
     */
    public ArrayAdapter<String> spinnerAdapter;
    /**
     * Set only on the edit path. It skips the first name check in onClick and makes the old row be
     * deleted before the new insert.
     */
    public boolean isEditing = false;
    /**
     * Name loaded for editing; a save that keeps this name, ignoring case, skips the
     * duplicate-name lookup at the write step.
     */
    public String originalName = "";

    public ImageView headerBackIcon, headerVehicleIcon, headerWatchIcon, headerSosIcon;
    public ImageView footerAudioIcon, footerClimateIcon, footerEcoIcon, footerShareIcon, footerVehicleIcon,
            footerHomeIcon, footerSearchIcon;
    public static final int DEFAULT_FLAG = 0;
    public Dialog sosDialog;
    public LinearLayout loadingLayout;

    /**
     * Listener handed to each BluetoothWorker; set to this activity in onCreate and again in
     * onResume.
     */
    public BluetoothWorker.DataListener callback;
    public BluetoothWorker backgroundTask;
    public int defaultSpacing = 20, defaultPadding = 8 << 2;

    public AddReminder() {
        // Reads the shared globals before the screen is set up
        Object globals = AppController.instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newreminder);

        callback = this;

        ArrayList<Integer> durations = new ArrayList<Integer>();

        Vibrator vibe = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        final Handler handler = new Handler();

        cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);

        saveButton = (Button) findViewById(R.id.save);

        reminderLayout = (RelativeLayout) findViewById(R.id.reminderlay);
        reminderLayout.setOnClickListener(this);

        saveButton.setOnClickListener(this);
        LinearLayout clickerView = (LinearLayout) findViewById(R.id.timepick_view);

        nameInput = (EditText) findViewById(R.id.name);

        datePicker = (DatePicker) this.findViewById(R.id.datepick);

        String themeID = AppUtils.getPreference(this, "vehicleconfiguration", "0");

        calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());

        inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Keeps the picked date from going before today
        datePicker.init(this.calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
                    public void onDateChanged(DatePicker view, int y, int m, int d) {
                        hideKeyboard();
                        // childcalendar keeps the current time of day, so only the picked year,
                        // month and day differ from now.
                        Calendar childcalendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                        childcalendar.set(Calendar.YEAR, y);
                        childcalendar.set(Calendar.MONTH, m);
                        childcalendar.set(Calendar.DAY_OF_MONTH, d);

                        // Each check resets one field to today's value when today's field is
                        // larger and the picked day lies before calendar. Example: with today
                        // being the 15th, picking the 10th of this month passes the year and month
                        // checks and the third check resets the day to 15. Because each field must
                        // be strictly larger, picking today itself never triggers a reset.
                        if (calendar.get(Calendar.YEAR) > y
                                && calendar.getTimeInMillis() > childcalendar.getTimeInMillis()) {
                            datePicker.updateDate(calendar.get(Calendar.YEAR), m, d);
                        }

                        if (calendar.get(Calendar.MONTH) > m
                                && calendar.getTimeInMillis() > childcalendar.getTimeInMillis()) {
                            datePicker.updateDate(y, calendar.get(Calendar.MONTH), d);
                        }

                        if (calendar.get(Calendar.DAY_OF_MONTH) > d
                                && calendar.getTimeInMillis() > childcalendar.getTimeInMillis()) {
                            datePicker.updateDate(y, m, calendar.get(Calendar.DAY_OF_MONTH));
                        }

                    }
                });

        // Adding zero days leaves calendar unchanged, so the picker starts on today.
        calendar.add(Calendar.DATE, 0);
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        timePicker = (TimePicker) findViewById(R.id.timepick);

        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                hideKeyboard();
            }
        });
        // this makes timepicker to be in 24 hour format
        timePicker.setIs24HourView(true);

        // The hour is read before the five-minute shift and the minute after it, so at 10:58 the
        // picker shows 10:03; calendar stays five minutes ahead for the date listener.
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        calendar.add(Calendar.MINUTE, 5);
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
        reminderSpinner = (Spinner) findViewById(R.id.myspin);
        setupReminderSpinner();
        spinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, new String[]{
                "1 Hour before", "1 Day before", "1 Week before", "1 Month before"});
        setupReminderSpinner();
        // check if its for editing the existing entry if so pull it out and
        // insert in all the relevant fields
        if (getIntent().hasExtra("edit_reminder")) {

            // The extra is a decimal string; -1 marks a new reminder and leaves the form on its
            // defaults.
            reminderId = Long.parseLong(getIntent().getStringExtra("edit_reminder"));
            if (reminderId != -1) {
                isEditing = true;

                saveButton.setText(getString(R.string.update));

                // Opened readable for the one-row lookup and closed through its helper once the
                // fields are filled.
                dbHelper = new ReminderDatabase(this);
                dbHelper.openReadable();

                Cursor reminderCursor = dbHelper.getReminder(
                        DialogViewHelper.newBuilder("").append(Long.toString(reminderId)).toString().trim());
                if (reminderCursor.getCount() > 0) {
                    reminderCursor.moveToFirst();
                    // The assignment inside the call also records the name in originalName for the
                    // duplicate check in onClick.
                    nameInput.setText(
                            originalName = reminderCursor.getString(reminderCursor.getColumnIndex("name")));
                    // Months are stored 1-based (see the save path), so one is subtracted for the
                    // 0-based DatePicker; every column comes back as a string and is parsed to
                    // int.
                    datePicker.updateDate(
                            Integer.parseInt(reminderCursor.getString(reminderCursor.getColumnIndex("year"))),
                            Integer.parseInt(reminderCursor.getString(reminderCursor.getColumnIndex("month"))) - 1,
                            Integer.parseInt(reminderCursor.getString(reminderCursor.getColumnIndex("day"))));
                    // getPosition on the adapter with matching labels finds the index of the
                    // stored remind text; a label not in the list gives -1.
                    reminderSpinner.setSelection(spinnerAdapter.getPosition(
                            reminderCursor.getString(reminderCursor.getColumnIndex("remind"))));
                    timePicker.setCurrentHour(
                            Integer.parseInt(reminderCursor.getString(reminderCursor.getColumnIndex("hour"))));
                    timePicker.setCurrentMinute(
                            Integer.parseInt(reminderCursor.getString(reminderCursor.getColumnIndex("mins"))));
                }
                dbHelper.helper.close();
            }
        }
        headerBackIcon = (ImageView) findViewById(R.id.header_back_btn);
        headerVehicleIcon = (ImageView) findViewById(R.id.header_vehicle_name);
        headerWatchIcon = (ImageView) findViewById(R.id.header_watch_icon);
        headerSosIcon = (ImageView) findViewById(R.id.header_sos_icon);
        headerBackIcon.setOnClickListener(this);
        headerVehicleIcon.setOnClickListener(this);

        footerAudioIcon = (ImageView) findViewById(R.id.footer_audio_control);
        footerClimateIcon = (ImageView) findViewById(R.id.footer_climate_control);
        footerEcoIcon = (ImageView) findViewById(R.id.footer_eco_sense);
        footerShareIcon = (ImageView) findViewById(R.id.footer_share_location);

        footerVehicleIcon = (ImageView) findViewById(R.id.footer_vehicle_info);

        footerHomeIcon = (ImageView) findViewById(R.id.footer_home);
        footerSearchIcon = (ImageView) findViewById(R.id.footer_search);
        footerAudioIcon.setOnClickListener(this);
        footerHomeIcon.setOnClickListener(this);

        footerEcoIcon.setOnClickListener(this);
        footerVehicleIcon.setOnClickListener(this);
        footerSearchIcon.setOnClickListener(this);
        headerBackIcon.setOnClickListener(this);
        headerVehicleIcon.setOnClickListener(this);

        footerClimateIcon.setOnClickListener(this);

        headerSosIcon.setOnClickListener(this);
        // A long press sends the eCall SMS to the number held in sos_number and consumes the
        // event; a plain click goes through onClick instead.
        headerSosIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String sos_number = "09000000000";
                AppController.getInstance().sendEcallSms(sos_number, AddReminder.this);
                return true;
            }
        });
        // Created up front so that onDestroy can test isShowing and the SOS click can hand it to
        // toggleEcallDialog.
        sosDialog = new Dialog(AddReminder.this);

        loadingLayout = (LinearLayout) findViewById(R.id.layoutLoading);

        // Base and mid variants hide eco and climate, the climate variant hides eco and audio, and
        // the eco-sense variant hides audio and search; any other variant keeps the visibilities
        // from the layout.
        if (AppState.isBaseVariant() || AppState.isMidVariant()) {
            footerEcoIcon.setVisibility(View.GONE);
            footerClimateIcon.setVisibility(View.GONE);
            footerVehicleIcon.setVisibility(View.VISIBLE);
            footerAudioIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareIcon.setVisibility(View.VISIBLE);
            footerSearchIcon.setVisibility(View.VISIBLE);

        } else if (AppState.isClimateVariant()) {
            footerEcoIcon.setVisibility(View.GONE);
            footerAudioIcon.setVisibility(View.GONE);

            footerVehicleIcon.setVisibility(View.VISIBLE);
            footerClimateIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareIcon.setVisibility(View.VISIBLE);
            footerSearchIcon.setVisibility(View.VISIBLE);

        } else if (AppState.isEcoSenseVariant()) {
            footerAudioIcon.setVisibility(View.GONE);
            footerSearchIcon.setVisibility(View.GONE);

            footerVehicleIcon.setVisibility(View.VISIBLE);
            footerClimateIcon.setVisibility(View.VISIBLE);
            footerHomeIcon.setVisibility(View.VISIBLE);
            footerShareIcon.setVisibility(View.VISIBLE);
            footerEcoIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the soft keyboard for the focused view; called on date and time changes and on taps on
     * the background layout. With nothing focused, getCurrentFocus() returns null and the
     * resulting exception is printed and ignored.
     */
    public final void hideKeyboard() {
        try {
            InputMethodManager manager = this.inputManager;
            if (manager != null) {
                manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Both branches create and execute a fresh BluetoothWorker. An earlier task is only dropped from the
     * field, not cancelled.
     */
    public final void startBackgroundTask() {
        if (backgroundTask == null) {
            backgroundTask = new BluetoothWorker(BluetoothConnection.socket,
                    callback, this);
            backgroundTask.execute();
        } else {
            backgroundTask = null;
            backgroundTask = new BluetoothWorker(BluetoothConnection.socket, callback, this);
            backgroundTask.execute();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        AppUtils.onUserAction();
        switch (view.getId()) {
            case R.id.cancel:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.save:
                String reminderName = DialogViewHelper.textOf(nameInput);
                int selectedDay = datePicker.getDayOfMonth();
                int selectedMonth = (datePicker.getMonth() + 1);
                int selectedYear = datePicker.getYear();
                timePicker.clearFocus();
                int selectedHour = timePicker.getCurrentHour();
                int selectedMinute = timePicker.getCurrentMinute();
                String type = reminderSpinner.getSelectedItem().toString().trim();
                // -60 stands for minutes, -30 for one month, any other value for days
                int reminderType = 0;
                if ("1 Hour before".equalsIgnoreCase(type))
                    reminderType = -60;
                if ("1 Day before".equalsIgnoreCase(type))
                    reminderType = -1;
                if ("1 Week before".equalsIgnoreCase(type))
                    reminderType = -7;
                if ("1 Month before".equalsIgnoreCase(type))
                    reminderType = -30;
                // Starts as the duplicate-name text. Each failed check below keeps or replaces
                // this message and falls through to the toast, while a successful save breaks out
                // before it.
                String alertmessage = "Reminder name already exists";

                if (reminderName.length() > 0) {
                    dbHelper = new ReminderDatabase(getApplicationContext());
                    dbHelper.openReadable();
                    // True when a new reminder's name already exists; while editing, this first
                    // check is skipped and only the later one at the write step applies.
                    boolean validName = !isEditing ? dbHelper.nameExists(reminderName) : false;
                    dbHelper.helper.close();
                    if (!validName) {
                        // c keeps the current seconds and milliseconds, since only the date, hour
                        // and minute are set.
                        Calendar c = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                        c.set(Calendar.DAY_OF_MONTH, selectedDay);
                        c.set(Calendar.MONTH, (datePicker.getMonth()));
                        c.set(Calendar.YEAR, selectedYear);
                        c.set(Calendar.HOUR_OF_DAY, selectedHour);
                        c.set(Calendar.MINUTE, selectedMinute);

                        // Example for 10:00 on the 20th: 1 Hour before gives 09:00 the same day, 1
                        // Week before gives 10:00 on the 13th, and 1 Month before gives 10:00 on
                        // the 20th of the previous month, with Calendar clamping the day if that
                        // month is shorter.
                        if (reminderType == -30) {
                            c.add(Calendar.MONTH, -1);
                        } else if (reminderType == -60) {
                            c.add(Calendar.MINUTE, -60);
                        } else {
                            c.add(Calendar.DATE, reminderType);
                        }
                        // Adding back c's seconds cancels the seconds carried over from
                        // getInstance, so now is compared with the start of the alarm minute.
                        // Example: now 09:04:30 with an alarm at 09:05 makes c 09:05:30, and
                        // difference = -60000 + 30000 = -30000 ms, which is accepted; zero or more
                        // means that minute has come or passed.
                        long difference = System.currentTimeMillis() - c.getTimeInMillis()
                                + c.get(Calendar.SECOND) * 1000;
                        Log.i("Vehicle IVI::::", c.get(Calendar.SECOND) + " " + difference);
                        // Seconds are zeroed so the alarm fires at second zero of the chosen
                        // minute.
                        c.set(Calendar.SECOND, 0);
                        if (difference >= 0L) {
                            alertmessage = "Please select a valid Date & Time";
                        } else {
                            dbHelper = new ReminderDatabase(getApplicationContext());
                            dbHelper.openWritable();
                            // While the name still matches originalName, ignoring case, the lookup
                            // is skipped. For a new reminder originalName is empty, so a non-empty
                            // name is always looked up.
                            boolean isDuplicate = (originalName.equalsIgnoreCase(reminderName))
                                    ? false
                                    : dbHelper.nameExists(reminderName);
                            if (!isDuplicate) {
                                // Counts active (state 1) rows at exactly the same stored year,
                                // 1-based month, day, hour and minute. When the button text reads
                                // Update, one match is tolerated; otherwise none is.
                                boolean noReminderState = "Update".equalsIgnoreCase(saveButton.getText().toString())
                                        ? dbHelper.database
                                        .rawQuery(
                                                "SELECT *FROM REMINDER WHERE year='"
                                                        + selectedYear + "' " + "and month='" + selectedMonth
                                                        + "' and day='" + selectedDay + "' " + "and hour='"
                                                        + selectedHour + "' and mins='" + selectedMinute
                                                        + "' " + "and state='1'",
                                                null)
                                        .getCount() <= 1
                                        : dbHelper.database
                                        .rawQuery(
                                                "SELECT *FROM REMINDER WHERE year='"
                                                        + selectedYear + "' " + "and month='" + selectedMonth
                                                        + "' and day='" + selectedDay + "' " + "and hour='"
                                                        + selectedHour + "' and mins='" + selectedMinute
                                                        + "' " + "and state='1'",
                                                null)
                                        .getCount() <= 0;
                                if (!noReminderState) {
                                    alertmessage = "Reminder already exists for same time";
                                } else {
                                    // Editing replaces the row: the old id is deleted and a new
                                    // row inserted, so reminderId takes the new id.
                                    if (isEditing) {
                                        // delete old entry
                                        dbHelper.deleteReminder(
                                                DialogViewHelper.newBuilder("").append(Long.toString(reminderId)).toString());


                                    }

                                    // remind keeps the label text rather than a code, so the edit
                                    // path can reselect it by string.
                                    ContentValues values = new ContentValues();
                                    values.put("name", reminderName);
                                    values.put("day", selectedDay);
                                    values.put("month", selectedMonth);
                                    values.put("year", selectedYear);
                                    values.put("hour", selectedHour);
                                    values.put("mins", selectedMinute);
                                    values.put("remind", type);
                                    values.put("state", 1);
                                    // SQLiteDatabase.insert returns the new row id, or -1 on
                                    // failure.
                                    reminderId = dbHelper.database.insert("REMINDER", null, values);
                                    dbHelper.helper.close();

                                    new AlarmManagerBroadcastReceiver();
                                    Context context = getApplicationContext();
                                    AlarmManager alarmManager = (AlarmManager) context
                                            .getSystemService(Context.ALARM_SERVICE);
                                    Intent receiverIntent = new Intent(context, AlarmManagerBroadcastReceiver.class);
                                    // onetime and id are the extras AlarmManagerBroadcastReceiver
                                    // reads; the receiver trims the id before its lookup.
                                    receiverIntent.putExtra("onetime", Boolean.TRUE);
                                    receiverIntent.putExtra("id",
                                            DialogViewHelper.newBuilder(" ").append(reminderId).toString());
                                    // RTC_WAKEUP fires at c's wall-clock time even while the
                                    // device sleeps. The request code taken from the current time
                                    // gives this save its own PendingIntent instead of replacing
                                    // one with an equal code.
                                    alarmManager.set(AlarmManager.RTC_WAKEUP, c.getTimeInMillis(),
                                            PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                                                    receiverIntent, 0));

                                    setResult(Activity.RESULT_CANCELED);
                                    finish();
                                    // Breaking here leaves the switch before the toast, which only
                                    // the error paths reach.
                                    break;
                                }
                            } else {
                                alertmessage = "Reminder name already exists";
                            }
                        }
                    }
                } else {
                    alertmessage = "Please enter the Title";
                }

                ToastHelper.show(AddReminder.this, alertmessage);

                break;
            case R.id.reminderlay:
                hideKeyboard();
                break;
            case R.id.footer_climate_control:
                intent = null;
                String climate_msg = "";

                // The climate screen opens only when connected, on a climate or eco-sense variant,
                // and outside accessory mode (Accessmode preference "1"); each failing check picks
                // the toast text.
                if (AppUtils.isConnected()) {
                    if (!AppState.isClimateVariant()
                            && !AppState.isEcoSenseVariant()) {
                        climate_msg = getResources().getString(R.string.featurenotavailabe);
                    } else {
                        if ("1"
                                .equalsIgnoreCase(AppUtils.getPreference(AddReminder.this, "Accessmode", "0"))) {
                            climate_msg = getResources().getString(R.string.accessorymode);
                        } else {

                            intent = new Intent(this, ClimateControlNewUI.class);
                            this.finish();
                            view.startAnimation(
                                    AnimationUtils.loadAnimation(this, R.anim.slidew));
                            startActivity(intent);
                            // This break skips the toast below once the screen is started.
                            break;
                        }

                    }
                } else {
                    climate_msg = getString(R.string.bluetoothdisconnected);
                }

                ToastHelper.show(AddReminder.this, climate_msg);

                break;
            case R.id.footer_search:
                intent = null;
                intent = new Intent(this, ExploreMahindra.class);
                this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(intent);
                break;

            case R.id.footer_home:

                intent = null;
                intent = new Intent(this, HomeActivity.class);
                this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(intent);
                break;
            case R.id.footer_eco_sense:
                AddReminder.this.openEcoSense();
                break;
            case R.id.footer_vehicle_info:
                this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));

                intent = null;
                intent = new Intent(this, VehicleInformation.class);
                startActivity(intent);
                break;
            case R.id.header_back_btn:

                intent = null;
                intent = new Intent(this, Reminder.class);
                this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(intent);
                break;
            case R.id.header_vehicle_name:

                intent = null;
                intent = new Intent(this, HomeActivity.class);
                this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                startActivity(intent);
                break;
            case R.id.footer_share_location:
                this.finish();
                view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                intent = null;
                intent = new Intent(this, CarFinderNew.class);
                startActivity(intent);
                break;
            case R.id.footer_audio_control:
                String audio_msg = "";
                // The audio screen needs only a Bluetooth connection; without one, the
                // disconnected text is shown.
                if (AppUtils.isConnected()) {
                    this.finish();
                    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
                    intent = null;
                    intent = new Intent(this, AudioControlNewUI.class);

                    startActivity(intent);
                    break;
                } else {
                    audio_msg = getString(R.string.bluetoothdisconnected);
                }

                ToastHelper.show(AddReminder.this, audio_msg);
                break;
            default:
                break;
        }
        // The SOS icon has no case above, so it reaches default and is handled here;
        // toggleEcallDialog receives the current dialog and its result replaces sosDialog.
        if (view.getId() == R.id.header_sos_icon) {
            // ecall click action
            sosDialog = AppController.getInstance().toggleEcallDialog(this, sosDialog, view,
                    HomeActivity.aLog, false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == Activity.RESULT_OK) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fills the spinner with the four lead-time labels. Their text and order must match
     * spinnerAdapter and the label checks in onClick, since both compare by string.
     */
    public void setupReminderSpinner() {

        String[] items = {"1 Hour before", "1 Day before", "1 Week before", "1 Month before"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderSpinner.setAdapter(adapter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sosDialog.isShowing())
            sosDialog.dismiss();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundTask();
        callback = this;
        try {
            startBackgroundTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(3);
    }

    @Override
    public void onDataReceived(final byte[] b) {
        // Bytes from the worker are handled on the UI thread; an empty array does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (b.length > 0) {
                        // Fails into the catch below
                        throw null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Entry models only get a toast. With terms accepted, GreenHomeActivity opens when there are
     * both trips and scores. Otherwise the loading layout is made visible and LoadingTimeoutRunnable
     * runs after 7 seconds. Without accepted terms, the terms dialog is shown instead.
     */
    public final void openEcoSense() {
        if (AppState.isBaseVariant()) {
            ToastHelper.show(AddReminder.this, getResources().getString(R.string.featurenotavailabe));
            return;
        }

        if (AppUtils.isTermsAccepted(AppController.appContext)) {

            if (DatabaseHelper.getInstance().getTripCount() > 0 && DatabaseHelper.getInstance().getHistoryCount() > 0) {
                this.finish();
                Intent greenHomeIntent = new Intent(AddReminder.this, GreenHomeActivity.class);
                greenHomeIntent.putExtra("history_filter", false);
                startActivity(greenHomeIntent);
            } else {
                // The loading layout is shown and the 7000 ms LoadingTimeoutRunnable is posted on
                // the view that the helper returns.
                DialogViewHelper.withVisibility(loadingLayout, View.VISIBLE).postDelayed(new LoadingTimeoutRunnable(this), 7000L);
            }

        } else {
            final Dialog dialog = new Dialog(AddReminder.this);
            dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
            // The helper builds the dialog from dialog_terms_green_drive and returns the
            // btn_uninstall_yes view; the other views are looked up on the dialog after this call,
            // so it must come first.
            final Button btn_uninstall_yes = (Button) DialogViewHelper.inflateDialogView(0, dialog.getWindow(), dialog,
                    R.layout.dialog_terms_green_drive, R.id.btn_uninstall_yes);
            Button btn_uninstall_no = (Button) dialog.findViewById(R.id.btn_uninstall_no);
            TextView text_terms_link = (TextView) dialog.findViewById(R.id.text_terms_link);
            // The terms link is set to GONE and the window to wrap content, centred.
            DialogViewHelper.setupDialogWindow(text_terms_link, View.GONE, dialog, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).setGravity(Gravity.CENTER);
            text_terms_link.setOnClickListener(new TermsLinkListener(this));
            btn_uninstall_yes.setOnClickListener(new TermsAcceptListener(this, dialog));
            btn_uninstall_no.setOnClickListener(new TermsDeclineListener(this, dialog));
            dialog.show();
        }
    }
}
