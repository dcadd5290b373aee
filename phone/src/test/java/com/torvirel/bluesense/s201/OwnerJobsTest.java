/*
 * Exercises the owner's tools, reminders with their alarms, the document wallet, the fuel log and
 * personal info, by tapping real views and checking the databases and preferences the screens
 * write. The static helpers near the top open screens, click, type, and read toasts and dialogs;
 * EmergencyJobsTest imports them too. The sandbox neither hands a finished screen's result back
 * nor refreshes a screen returned to, so the tests pass results on with receiveResult and refresh
 * the fuel log with pause and resume. Cursors are reopened for every check, so each assertion sees
 * the rows as written at that moment.
 */
package com.torvirel.bluesense.s201;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;

import com.torvirel.bluesense.s201.activities.*;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.vehicle.app.core.components.DocumentDatabase;

import core.shared.app.common.helpers.ReminderDatabase;
import lib.connect.app.base.db.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/** The owner's tools through their screens: reminders and alarms, document wallet, fuel log, personal info. */
@RunWith(RobolectricTestRunner.class)
public class OwnerJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Class<T> screen) throws Exception {
        // An explicit intent to the class, launched through Launch.start, so the screen is created
        // and resumed and its posted work drained.
        return (T) Launch.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling after the click runs work the handler posted with no delay, such as a dialog;
        // delayed work still needs the clock moved on, as addReminder and fill do.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets text without moving focus or idling, so listeners that act on focus loss do not fire;
     * type does that.
     */
    static void set(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    static Dialog dialog() {
        // The dialog most recently shown in the sandbox, even if it has since been dismissed.
        return ShadowDialog.getLatestDialog();
    }

    static String popup() {
        // Reads the alertheader text of the latest dialog; a dialog without that id gives a
        // NullPointerException.
        return text(dialog().getWindow().getDecorView(), R.id.alertheader);
    }

    static String toast() {
        // Text of the latest toast; if the last action showed none, an earlier toast is still
        // returned.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String first(Cursor rows, String column) {
        // Moves to the first row before reading; on an empty cursor, or for an unknown column
        // whose index is -1, getString throws.
        rows.moveToFirst();
        return rows.getString(rows.getColumnIndex(column));
    }

    // ---- reminders ----

    /** In ten days at 10:00: a time the add screen takes with any "remind" label but a month. */
    private static Calendar inTenDays() {
        // Only date, hour and minute are set; seconds and milliseconds keep their current values,
        // which is why the alarm check compares whole minutes.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DATE, 10);
        at.set(Calendar.HOUR_OF_DAY, 10);
        at.set(Calendar.MINUTE, 0);
        return at;
    }

    /** Fills and saves the add screen the list's add button opens; the list gets its result. */
    private static AddReminder addReminder(Reminder list, String name, Calendar at, int remind) throws Exception {
        click(list, R.id.addreminder);
        // Advancing 300 ms of looper time before reading lets a start posted with a delay go
        // through.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        // The list asks for the add screen's result with request code 100.
        assertEquals(100, opened.requestCode);
        AddReminder add = (AddReminder) Launch.start(opened.intent);
        set(add, R.id.name, name);
        ((DatePicker) add.findViewById(R.id.datepick)).updateDate(at.get(Calendar.YEAR), at.get(Calendar.MONTH),
                at.get(Calendar.DAY_OF_MONTH));
        // Hour and minute only: the pickers carry no seconds.
        TimePicker time = add.findViewById(R.id.timepick);
        time.setHour(at.get(Calendar.HOUR_OF_DAY));
        time.setMinute(at.get(Calendar.MINUTE));
        ((Spinner) add.findViewById(R.id.myspin)).setSelection(remind);
        // A refused save leaves the screen open; only a finishing screen has a result, and the
        // list sees it only once receiveResult hands it over.
        click(add, R.id.save);
        if (add.isFinishing()) {
            shadowOf(list).receiveResult(opened.intent, shadowOf(add).getResultCode(), null);
        }
        return add;
    }

    private static View row(Reminder list) {
        ListView shown = list.findViewById(R.id.remindlist);
        // Builds row 0 from the adapter with no view to recycle, so clicks reach it through
        // listeners the adapter sets on the row.
        return shown.getAdapter().getView(0, null, shown);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private Cursor reminders() {
        // A new cursor on every call, so it reflects writes made since the previous check.
        return new ReminderDatabase(app).openReadable().query();
    }

    @Test
    public void aNewReminderIsStoredListedAndItsAlarmOpensTheAlertWhoseOkLeadsToTheList() throws Exception {
        Reminder list = open(Reminder.class);
        Calendar at = inTenDays();
        assertTrue(addReminder(list, "Service", at, 0).isFinishing());
        assertEquals("Service", first(reminders(), "name"));
        assertEquals("1 Hour before", first(reminders(), "remind"));
        assertEquals("1", first(reminders(), "state"));
        assertEquals(1, ((ListView) list.findViewById(R.id.remindlist)).getAdapter().getCount());
        // Spinner position 0 is stored as "1 Hour before", so the RTC wakeup alarm must fall an
        // hour before the chosen time. Dividing both sides by 60 000 compares whole minutes: for
        // 10:00 the alarm must be at 09:00 that day, whatever seconds at carries.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals((at.getTimeInMillis() - 3600_000L) / 60_000, alarm.triggerAtTime / 60_000); // an hour before

        // Firing the alarm delivers its PendingIntent; the looper is idled so the start of the
        // alert screen gets recorded.
        alarms().fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Intent alert = shadowOf(app).getNextStartedActivity();
        assertEquals(Alertdialog.class.getName(), alert.getComponent().getClassName());
        Activity screen = Launch.start(alert);
        // Calendar.MONTH counts from 0 and the month-name table from 1, so month m is looked up at
        // m + 1; January, month 0, is index 1.
        assertEquals("Service\n" + at.get(Calendar.DAY_OF_MONTH) + " " + ReminderDatabase.MONTH_NAMES[at.get(Calendar.MONTH) + 1]
                + " " + at.get(Calendar.YEAR), ((TextView) dialog().findViewById(R.id.alertitle)).getText().toString());
        // The OK button is in the dialog the alert screen shows, and pressing it starts the
        // reminder list.
        dialog().findViewById(R.id.ok).performClick();
        assertEquals(Reminder.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTappedReminderIsEditedInPlaceAndOneSwitchedOffRingsNoAlert() throws Exception {
        Reminder list = open(Reminder.class);
        // Spinner position 1 is stored as "1 Day before".
        addReminder(list, "Tyres", inTenDays(), 1);
        row(list).performClick();
        // A tapped row opens the same add screen with the reminder loaded, as the prefilled name
        // shows.
        Intent opened = shadowOf(list).getNextStartedActivityForResult().intent;
        AddReminder edit = (AddReminder) Launch.start(opened);
        assertEquals("Tyres", text(edit, R.id.name));
        set(edit, R.id.name, "New tyres");
        click(edit, R.id.save);
        assertTrue(edit.isFinishing());
        // Still one row: editing updates the reminder in place rather than adding a second.
        assertEquals(1, reminders().getCount());
        assertEquals("New tyres", first(reminders(), "name"));
        assertEquals("1 Day before", first(reminders(), "remind"));

        // Handing the edit's result back makes the list reload, so the row's switch belongs to the
        // edited reminder.
        shadowOf(list).receiveResult(opened, shadowOf(edit).getResultCode(), null);
        row(list).findViewById(R.id.reminder_state).performClick();
        assertEquals("0", first(reminders(), "state"));
        // Earlier starts are cleared, so any activity found after the alarms fire can only have
        // come from an alarm.
        shadowOf(app).clearNextStartedActivities();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            alarms().fireAlarm(alarm);
        }
        ShadowLooper.idleMainLooper();
        // Every scheduled alarm has fired, yet nothing may start, since the only reminder is
        // switched off.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theAddScreenRefusesAPastTimeATakenNameOrATakenTime() throws Exception {
        Reminder list = open(Reminder.class);
        Calendar at = inTenDays(), soon = Calendar.getInstance();
        soon.add(Calendar.MINUTE, 30);
        // Thirty minutes ahead with "1 Hour before" puts the reminder half an hour in the past, so
        // the screen stays open with the date error.
        assertFalse(addReminder(list, "Soon", soon, 0).isFinishing());
        assertEquals("Please select a valid Date & Time", toast());
        addReminder(list, "Wash", at, 0);
        // The same name at the same time is refused on the name check; "Polish" at Wash's time is
        // then refused on the time check, leaving one row.
        assertFalse(addReminder(list, "Wash", at, 1).isFinishing());
        assertEquals("Reminder name already exists", toast());
        assertFalse(addReminder(list, "Polish", at, 1).isFinishing());
        assertEquals("Reminder already exists for same time", toast());
        assertEquals(1, reminders().getCount());
    }

    // ---- document wallet ----

    private Cursor documents() {
        return new DocumentDatabase(app).getReadableDatabase().rawQuery("select * from Documents", null);
    }

    @Test
    public void anImportedDocumentIsCopiedStoredListedAndDeleted() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picked file lives in the cache directory; its bytes are later compared with the copy
        // the wallet stores.
        File picked = new File(app.getCacheDir(), "manual.pdf");
        Files.write(picked.toPath(), "%PDF-1.4".getBytes());
        DocumentWallet wallet = open(DocumentWallet.class);
        click(wallet, R.id.documentwallet_documents_importlayout);
        ShadowActivity.IntentForResult picker = shadowOf(wallet).getNextStartedActivityForResult();
        // a file without an extension is refused
        shadowOf(wallet).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "manual"))));
        assertEquals("Please Select the supported file(.pdf,.doc,.docx,.jpeg,.jpg,.png", toast());
        assertEquals(0, documents().getCount());
        // The same picker request is answered again, now with the .pdf file, and the wallet offers
        // a naming dialog prefilled with the file name.
        shadowOf(wallet).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TextView name = dialog().findViewById(R.id.custom_dialog_document_docname);
        assertEquals("manual.pdf", name.getText().toString());
        name.setText("Owner manual");
        dialog().findViewById(R.id.save).performClick();

        assertEquals("Owner manual", first(documents(), "name"));
        assertEquals("application/pdf", first(documents(), "type"));
        // The stored path points at a copy, not the picked file; its content must match byte for
        // byte, and deleting the document must remove it.
        File copy = new File(first(documents(), "path"));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(copy.toPath())));
        RecyclerView shown = wallet.findViewById(R.id.documentwallet_documents_rcylvw);
        // The RecyclerView creates child views only when laid out, so it is measured and laid out
        // at 480 by 800 before its first row is read.
        shown.measure(0, 0);
        shown.layout(0, 0, 480, 800);
        assertEquals("Owner manual", text(shown.getChildAt(0), R.id.documentwallet_adapter_txtvwname));
        // The options icon opens a confirmation dialog; OK removes the row, the copied file and
        // the adapter's entry.
        shown.getChildAt(0).findViewById(R.id.documentwallet_adapter_imagevwoptions).performClick();
        dialog().findViewById(R.id.ok).performClick();
        assertEquals(0, documents().getCount());
        assertFalse(copy.exists());
        assertEquals(0, shown.getAdapter().getItemCount());
    }

    // ---- digital fuel log ----

    private static ActivityController<DigitalFuelLog2> fuelLog() {
        // A controller is kept rather than the activity, so the test can pause and resume the log
        // to make it reload its list.
        ActivityController<DigitalFuelLog2> log = Robolectric.buildActivity(DigitalFuelLog2.class).setup();
        ShadowLooper.idleMainLooper();
        return log;
    }

    /** Opens the entry screen with the log's add button, fills it, presses OK and returns to the log. */
    private static Activity fill(ActivityController<DigitalFuelLog2> log, String litres, String price, int daysAgo,
            String odometer) throws Exception {
        click(log.get(), R.id.addfuellog);
        // As with reminders, 300 ms of looper time pass before the started entry screen is read.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        Intent opened = shadowOf(log.get()).getNextStartedActivity();
        // A default of true makes the check fail when the extra is absent, so a new entry must be
        // explicitly marked as not an edit.
        assertFalse(opened.getBooleanExtra("edit", true));
        Activity entry = Launch.start(opened);
        // The date is typed as ddMMMyy in the default locale, daysAgo days before today, so a
        // negative value gives a future date; litres before refilling is always 5.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        set(entry, R.id.nooffuelfilled, litres);
        set(entry, R.id.fuelpriceperltrs, price);
        set(entry, R.id.fuelfilleddate2, new SimpleDateFormat("ddMMMyy").format(day.getTime()));
        set(entry, R.id.currentodometervalue, odometer);
        set(entry, R.id.nooflitrs_bfrefilling, "5");
        click(entry, R.id.ok);
        // Pause and resume make the log re-read its entries, as returning from the entry screen
        // would.
        log.pause().resume();
        return entry;
    }

    private Cursor fills() {
        // Ordered by _id, so rows come back in insertion order: the newest fill is last here but
        // on top on screen.
        return new DatabaseHelper(app).open().db.rawQuery("select * from DFL order by _id", null);
    }

    @Test
    public void fuelFillsAreListedWithMileageAndCostEditedByATapAndDeletedByHolding() throws Exception {
        ActivityController<DigitalFuelLog2> log = fuelLog();
        // Two full fills of 40 litres each: at 1000 km for 100 a litre, then at 1400 km for 90.
        assertTrue(fill(log, "40", "100", 10, "1000").isFinishing());
        fill(log, "40", "90", 5, "1400");
        assertEquals(2, fills().getCount());
        assertEquals("FALSE", first(fills(), "partialFill"));
        ViewGroup list = log.get().findViewById(R.id.dfl_item_linearlayout);
        assertEquals(2, list.getChildCount());
        assertEquals("1400", text(list.getChildAt(0), R.id.odometerreading)); // the newest on top
        // Mileage of the newer fill: (1400 − 1000) km / 40 litres = 10.00.
        assertEquals("10.00", text(list.getChildAt(0), R.id.afevalue1)); // 400 km on 40 litres
        // Total cost is 40 × 100 + 40 × 90 = 7600, and cost per km is 7600 / 400 km = 19.00.
        assertEquals("7600.0", text(log.get(), R.id.totalcost4fuel));
        assertEquals("19.00", text(log.get(), R.id.costperkm_txtvw));

        // Tapping the top row opens the entry screen with edit set, loaded with that fill's price
        // of 90.
        list.getChildAt(0).performClick();
        Intent opened = shadowOf(log.get()).getNextStartedActivity();
        assertTrue(opened.getBooleanExtra("edit", false));
        Activity edit = Launch.start(opened);
        assertEquals("90", text(edit, R.id.fuelpriceperltrs));
        set(edit, R.id.fuelpriceperltrs, "95");
        click(edit, R.id.ok);
        assertTrue(edit.isFinishing());
        Cursor rows = fills();
        // The edited fill is the later insert, so it is the last row by _id.
        rows.moveToLast();
        assertEquals("95", rows.getString(rows.getColumnIndex("fuelprice")));
        log.pause().resume();
        // list is the same container as before and its children are replaced on reload, so child 0
        // is again the newest fill; holding it and confirming with OK deletes it.
        list.getChildAt(0).performLongClick();
        dialog().findViewById(R.id.ok).performClick();
        assertEquals(1, fills().getCount());
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void aFillNeedsAPastDateAndAnOdometerInOrder() throws Exception {
        ActivityController<DigitalFuelLog2> log = fuelLog();
        // Existing fills: 1000 km ten days ago and 1500 km two days ago.
        fill(log, "40", "100", 10, "1000");
        fill(log, "40", "100", 2, "1500");
        // A fill dated tomorrow is refused with a date popup and the screen stays open.
        assertFalse(fill(log, "40", "100", -1, "1600").isFinishing());
        assertEquals("Please enter date less than current date", popup());
        // Twelve days ago is before the 1000 km fill, so its reading must be below 1000.
        assertFalse(fill(log, "40", "100", 12, "1100").isFinishing());
        assertEquals("Please enter Odometer value less than 1000", popup());
        // Five days ago falls between the 1000 km and 1500 km fills; 900 is refused as not above
        // 1000, while 1200 is accepted, giving three rows.
        assertFalse(fill(log, "40", "100", 5, "900").isFinishing());
        assertEquals("Please enter Odometer value greater than 1000", popup());
        assertTrue(fill(log, "40", "100", 5, "1200").isFinishing());
        assertEquals(3, fills().getCount());
    }

    // ---- personal info ----

    /** Types into a field and moves the focus on, as the keyboard's next key does. */
    private static void type(Activity screen, int id, String value, int next) {
        // Focus goes into the field first, so moving it to next afterwards is a focus loss on this
        // field, which is when the screen checks and saves it.
        screen.findViewById(id).requestFocus();
        set(screen, id, value);
        screen.findViewById(next).requestFocus();
    }

    private String saved(String key) {
        return AppUtils.getPreference(app, key, null);
    }

    @Test
    public void personalInfoSavesValidFieldsAsTheFocusLeavesThemAndKeepsTheScreenOnABadOne() throws Exception {
        PersonalInfo info = open(PersonalInfo.class);
        type(info, R.id.licence, "DL-0420", R.id.email); // low on the form
        // An email without a domain is refused: the toast shows, the field is cleared and nothing
        // is saved, as the null email later confirms.
        type(info, R.id.email, "asha@", R.id.telephone);
        assertEquals("Please Enter a valid Email id", toast());
        assertEquals("", text(info, R.id.email));
        // Fourteen characters with a leading + are refused as a phone number; the ten-digit number
        // typed next is saved as tele.
        type(info, R.id.telephone, "+9198765432101", R.id.licence);
        assertEquals("Please Enter a valid phone number", toast());
        type(info, R.id.telephone, "9876543210", R.id.email);
        click(info, R.id.dob);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Calendar.MARCH is 2 counting from 0; the saved date reads 07/03/1990, day first.
        picker.updateDate(1990, Calendar.MARCH, 7);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("DL-0420", saved("licence"));
        assertEquals("9876543210", saved("tele"));
        assertEquals("07/03/1990", saved("dob"));
        assertNull(saved("email"));

        // back saves the field still focused, if valid
        set(info, R.id.email, "asha.example.com");
        // Back with an invalid email in the focused field shows a different message from the
        // focus-loss one and keeps the screen open.
        info.onBackPressed();
        assertEquals("Please enter a valid Email", toast());
        assertFalse(info.isFinishing());
        set(info, R.id.email, "asha@example.com");
        // With a valid email, back saves it and finishes.
        info.onBackPressed();
        assertTrue(info.isFinishing());
        assertEquals("asha@example.com", saved("email"));
    }

    @Test
    public void backAfterMovingFromTheNameToAnEmergencyContactKeepsTheName() throws Exception {
        PersonalInfo info = open(PersonalInfo.class);
        // The contact is then set without moving focus, so back is pressed with the emergency
        // field focused; the assertion covers only the name saved before.
        type(info, R.id.name, "Asha", R.id.emergency);
        set(info, R.id.emergency, "98765");
        info.onBackPressed();
        assertEquals("Asha", saved("name"));
    }

    /** The gallery's picked image, as MediaStore answers for it: its file and orientation. */
    public static class Gallery extends android.content.ContentProvider {
        /**
         * Set by the test before the provider is registered; every query returns it.
         */
        static String path;
        @Override public boolean onCreate() { return true; }
        /**
         * Returns one row of path and "0" whatever is asked, so the caller must request exactly
         * two columns or MatrixCursor.addRow throws IllegalArgumentException; null columns fail as
         * well.
         */
        @Override public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
            android.database.MatrixCursor rows = new android.database.MatrixCursor(columns);
            rows.addRow(new Object[] {path, "0"});
            return rows;
        }
        /**
         * Only query is used; the other operations do nothing.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public int update(Uri uri, android.content.ContentValues values, String where, String[] args) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photo as a device does
    public void personalInfoShowsTheOwnerPhotoPickedFromTheGallery() throws Exception {
        // A 200 by 200 PNG in the files directory serves as the picked image.
        File picked = new File(app.getFilesDir(), "picked.png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picked)) {
            android.graphics.Bitmap.createBitmap(200, 200, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = picked.getPath();
        // Registered under the media authority, so the MediaStore URI answered below is resolved
        // by Gallery.
        Robolectric.setupContentProvider(Gallery.class, "media");
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PersonalInfo info = open(PersonalInfo.class);
        Object placeholder = ((ImageView) info.findViewById(R.id.ownphoto)).getDrawable();
        click(info, R.id.ownphoto);
        ((AlertDialog) dialog()).getListView().performItemClick(null, 1, 1);
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI));
        // The preference keeps the picked file's path, and the screen also writes a copy,
        // ownphoto.jpg, in a folder under the files directory.
        assertEquals(picked.getPath(), saved("ownphoto"));
        assertTrue(new File(app.getFilesDir(), "Mahindra300/ownphoto.jpg").exists());
        ImageView photo = info.findViewById(R.id.ownphoto);
        // A different drawable object shows that the photo replaced the placeholder.
        assertNotSame(placeholder, photo.getDrawable());
    }
}
