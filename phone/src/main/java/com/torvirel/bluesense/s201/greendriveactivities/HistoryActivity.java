/*
 * Shows a paged trip history that is filtered by a date range. The two date fields open
 * showDatePicker, which stores each valid choice both as a Calendar and as a yyyy-MM-dd preference
 * string. The search button checks those values and calls fetchHistory, which sends an encrypted
 * JSON request through PayloadPostTask. onResponse then copies each returned page into the static
 * historyRecords array and the HistoryAdapter that shows it. Header and footer buttons open other
 * screens and set leavingScreen first, so onDestroy can tell navigation apart from leaving the
 * app. onDataReceived reads Bluetooth frames and stores the VIN that later requests send.
 */
package com.torvirel.bluesense.s201.greendriveactivities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.greendrive.app.core.adapter.HistoryAdapter;
import com.torvirel.bluesense.s201.config.AppState;
import com.greendrive.app.core.listener.ItemClickListener;
import com.torvirel.bluesense.s201.utils.SosLongClickListener;
import com.greendrive.app.core.listener.ScrollListener;
import com.torvirel.bluesense.s201.connect.base.BaseActivity;
import com.torvirel.bluesense.s201.data.DatabaseHelper;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadPostTask;
import com.torvirel.bluesense.s201.greendreiveutils.PayloadEncoder;
import com.torvirel.bluesense.s201.utils.BluetoothConnection;
import com.torvirel.bluesense.s201.utils.BluetoothWorker;
import com.torvirel.bluesense.s201.utils.AppUtils;
import com.torvirel.bluesense.s201.utils.ToastHelper;

import com.torvirel.bluesense.s201.R;
import com.torvirel.bluesense.s201.activities.AudioControlNewUI;
import com.torvirel.bluesense.s201.activities.CarFinderNew;
import com.torvirel.bluesense.s201.activities.ClimateControlNewUI;
import com.torvirel.bluesense.s201.activities.ExploreMahindra;
import com.torvirel.bluesense.s201.activities.HomeActivity;
import com.torvirel.bluesense.s201.activities.VehicleInformation;
import com.torvirel.bluesense.s201.greendreiveutils.ALog;
import com.torvirel.bluesense.s201.greendriveapp.AppController;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides handling clicks, the activity is the callback for both the HTTP post task and the
 * Bluetooth data worker, so responses and frames both arrive here.
 */
public class HistoryActivity extends BaseActivity
  implements View.OnClickListener, PayloadPostTask.CommCallback, BluetoothWorker.DataListener
{
  public ListView historyListView;
  public ImageView menuOptionButton;
  public LinearLayout loadingLayout;
  public TextView fromDateText;
  public TextView toDateText;
  /**
   * The chosen dates at midnight, used only by the search button to check that the end date is not
   * before the start date.
   */
  public Calendar fromCalendar = Calendar.getInstance();
  public Calendar toCalendar = Calendar.getInstance();
  public PopupWindow popupWindow;
  public ALog alog;
  public ProgressBar loadingProgress;
  public PayloadEncoder payloadEncoder;
  /**
   * Number of historyRecords slots filled so far; it is also the index where the next page's first
   * trip is written.
   */
  public int loadedCount;
  /**
   * Sent as the request's "offset"; it starts at 1 and grows by one after each successful page.
   */
  public int pageNumber;
  /**
   * False until the first page of a search has built an adapter. It decides whether a response
   * reads "total", whether loading shows full screen or as a list footer, and whether "no trips"
   * messages are shown.
   */
  public boolean adapterReady;
  /**
   * Set just before a request is posted and cleared as soon as any response arrives.
   */
  public boolean loadingInProgress;
  /**
   * Server-reported trip count for the current search; it fixes the size of historyRecords.
   */
  public int totalCount;
  public DatePickerDialog datePickerDialog;
  public ImageView headerBackButton;
  public ImageView headerVehicleName;
  public ImageView headerWatchIcon;
  public ImageView headerSosIcon;
  public ImageView footerVehicleInfo;
  public ImageView footerClimateControl;
  public ImageView footerHome;
  public ImageView footerShareLocation;
  public ImageView footerEcoSense;
  public ImageView footerSearch;
  public ImageView footerAudioControl;
  /**
   * Set by every in-app navigation path and by Back. While it stays false, onDestroy treats the
   * screen's end as leaving the app and drops the Bluetooth link.
   */
  public boolean leavingScreen;
  /**
   * Holds the one request in flight; fetchHistory cancels any earlier one before starting another.
   */
  public PayloadPostTask postTask = null;

  public Dialog sosDialog = null;

  /**
   * Receives the communication-error broadcast registered in onCreate and unregistered in
   * onDestroy.
   */
  public BroadcastReceiver commErrorReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = null;

      if (intent != null)
        action = intent.getAction();
    }
  };

  /**
   * Static, so its contents outlive this instance. Null means no search result is held. Otherwise
   * its length equals the server total, and only the first loadedCount slots are filled.
   */
  public static ContentValues[] historyRecords = null;
  public HistoryAdapter historyAdapter;

  /**
   * The starting paging state matches what resetFilters sets: nothing loaded, page 1, no adapter
   * yet.
   */
  public HistoryActivity()
  {
    this.payloadEncoder = new PayloadEncoder();

    this.loadedCount = 0;
    this.pageNumber = 1;

    this.adapterReady = false;

    this.loadingInProgress = false;
    this.totalCount = 0;

    this.leavingScreen = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_history);

    IntentFilter filter = new IntentFilter();
    // This registration must stay paired with the unregisterReceiver call in onDestroy.
    filter.addAction("com.torvirel.greendrive.action.ACTION_COMMUNICATION_ERROR");
    registerReceiver(this.commErrorReceiver, filter);

    this.historyListView = ((ListView)findViewById(R.id.historyListView));
    this.menuOptionButton = ((ImageView)findViewById(R.id.menu_option));
    ImageView searchButton = (ImageView)findViewById(R.id.imgSearch);
    ImageView resetButton = (ImageView)findViewById(R.id.imgReset);
    this.fromDateText = ((TextView)findViewById(R.id.txtFromDateSelector));
    this.toDateText = ((TextView)findViewById(R.id.txtToDateSelector));
    this.loadingLayout = ((LinearLayout)findViewById(R.id.layoutLoading));

    this.menuOptionButton.setOnClickListener(this);
    searchButton.setOnClickListener(this);
    resetButton.setOnClickListener(this);
    this.fromDateText.setOnClickListener(this);
    this.toDateText.setOnClickListener(this);

    this.popupWindow = new PopupWindow(this);
    this.alog = new ALog(this);

    this.loadingProgress = new ProgressBar(this);
    this.loadingProgress.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progressbar));

    this.sosDialog = new Dialog(this);

    this.headerBackButton = ((ImageView)findViewById(R.id.header_back_btn));
    this.headerVehicleName = ((ImageView)findViewById(R.id.header_vehicle_name));
    this.headerWatchIcon = ((ImageView)findViewById(R.id.header_watch_icon));
    this.headerSosIcon = ((ImageView)findViewById(R.id.header_sos_icon));

    this.footerAudioControl = ((ImageView)findViewById(R.id.footer_audio_control));
    this.footerClimateControl = ((ImageView)findViewById(R.id.footer_climate_control));
    this.footerEcoSense = ((ImageView)findViewById(R.id.footer_eco_sense));
    this.footerShareLocation = ((ImageView)findViewById(R.id.footer_share_location));
    this.footerVehicleInfo = ((ImageView)findViewById(R.id.footer_vehicle_info));
    this.footerHome = ((ImageView)findViewById(R.id.footer_home));
    this.footerSearch = ((ImageView)findViewById(R.id.footer_search));

    this.footerClimateControl.setOnClickListener(this);
    this.footerAudioControl.setOnClickListener(this);
    this.footerHome.setOnClickListener(this);
    this.footerEcoSense.setOnClickListener(this);
    this.footerShareLocation.setOnClickListener(this);
    this.footerVehicleInfo.setOnClickListener(this);
    this.footerSearch.setOnClickListener(this);
    this.headerBackButton.setOnClickListener(this);
    this.headerVehicleName.setOnClickListener(this);
    this.headerSosIcon.setOnClickListener(this);

    this.footerEcoSense.setColorFilter(getApplicationContext().getColor(R.color.white));

    // Footer buttons depend on the vehicle variant
    if ((AppState.isBaseVariant()) || (AppState.isMidVariant()))
    {
      this.footerClimateControl.setVisibility(View.GONE);
      this.footerEcoSense.setVisibility(View.GONE);
      this.footerVehicleInfo.setVisibility(View.VISIBLE);
      this.footerAudioControl.setVisibility(View.VISIBLE);
      this.footerHome.setVisibility(View.VISIBLE);
      this.footerShareLocation.setVisibility(View.VISIBLE);
      this.footerSearch.setVisibility(View.VISIBLE);
    }
    else if (AppState.isClimateVariant())
    {
      this.footerAudioControl.setVisibility(View.GONE);
      this.footerEcoSense.setVisibility(View.GONE);
      this.footerVehicleInfo.setVisibility(View.VISIBLE);
      this.footerClimateControl.setVisibility(View.VISIBLE);
      this.footerHome.setVisibility(View.VISIBLE);
      this.footerShareLocation.setVisibility(View.VISIBLE);
      this.footerSearch.setVisibility(View.VISIBLE);
    }
    else if (AppState.isEcoSenseVariant())
    {
      this.footerAudioControl.setVisibility(View.GONE);
      this.footerSearch.setVisibility(View.GONE);
      this.footerVehicleInfo.setVisibility(View.VISIBLE);
      this.footerClimateControl.setVisibility(View.VISIBLE);
      this.footerHome.setVisibility(View.VISIBLE);
      this.footerShareLocation.setVisibility(View.VISIBLE);
      this.footerEcoSense.setVisibility(View.VISIBLE);
    }

    // Both listeners get the activity itself, so they can reach its list, adapter and paging
    // fields.
    this.historyListView.setOnItemClickListener(new ItemClickListener(this));
    this.historyListView.setOnScrollListener(new ScrollListener(this));

    // A long press on the SOS icon is handled separately from the short-press dialog toggle in
    // onClick.
    this.headerSosIcon.setOnLongClickListener(new SosLongClickListener(this));
  }

  /**
   * When the local database has neither history rows nor trips, HomeActivity is started; this
   * screen is not finished. An empty adapter and cleared filters are set up only when no earlier
   * result sits in the static array.
   */
  @Override
  public void onResume() {
    super.onResume();

    if ((DatabaseHelper.getInstance().getHistoryCount() <= 0) && (DatabaseHelper.getInstance().getTripCount() <= 0)) {
      startActivity(new Intent(this, HomeActivity.class));
    }

    if (historyRecords == null)
    {
      this.historyAdapter = new HistoryAdapter(this);

      this.historyListView.setAdapter(this.historyAdapter);

      resetFilters();
    }
  }

  @Override
  public void onClick(View view)
  {
    // Runs for every click before the view id is checked, including ids the switch does not
    // handle.
    AppUtils.onUserAction();

    switch (view.getId()) {
    case R.id.header_vehicle_name:
    case R.id.footer_home:
      goHome(view);
      break;
    case R.id.menu_option:
      this.leavingScreen = true;

      this.popupWindow = AppController.getInstance().togglePopupMenu(this, this.popupWindow, this.menuOptionButton, this.alog, true);

      break;
    case R.id.imgSearch:
      try
      {
        // The checks run in this order: both date preferences must be set, the end date must not
        // be before the start, and the network must be available. Only the first failing check
        // shows its message.
        if ((TextUtils.isEmpty(AppController.getGreenDriveString("prefHistoryFilterFromDate"))) || (TextUtils.isEmpty(AppController.getGreenDriveString("prefHistoryFilterToDate"))))
        {
          this.alog.showMessage(getString(R.string.toast_please_select_start_end_date));
        }
        else if (this.toCalendar.compareTo(this.fromCalendar) == -1)
        {
          this.alog.showMessage(getString(R.string.toast_please_check_dates));
        } else if (!AppUtils.isNetworkAvailable(this))
        {
          this.alog.showMessage(getString(R.string.toast_please_enable_internet));
        }
        else
        {
          // Paging is reset before the first request of a new search, so onResponse treats the
          // reply as a first page and reads "total" again. The request always asks for page 1 with
          // a limit of 10.
          this.pageNumber = 1;
          this.adapterReady = false;
          historyRecords = null;
          this.loadedCount = 0;
          // The current adapter's visibleCount is zeroed and the list is notified before the new
          // request goes out.
          this.historyAdapter.visibleCount = 0;
          this.historyAdapter.notifyDataSetChanged();

          fetchHistory(AppController.getGreenDriveString("prefHistoryFilterFromDate"), AppController.getGreenDriveString("prefHistoryFilterToDate"), this.pageNumber, 10);
        }
      }
      catch (Exception e)
      {
        Log.e("HistoryActivity", e.getMessage(), e);
      }
      break;

    case R.id.txtFromDateSelector:
      // The list is notified before the from-date picker opens; the to-date branch does not do
      // this.
      this.historyAdapter.notifyDataSetChanged();
      showDatePicker(this.fromDateText);
      break;
    case R.id.txtToDateSelector:
      showDatePicker(this.toDateText);
      break;
    case R.id.imgReset:
      // resetFilters always leaves historyRecords null, so the block below always runs. It
      // installs a fresh empty adapter and clears the filters a second time.
      resetFilters();

      if (historyRecords == null)
      {
        this.historyAdapter = new HistoryAdapter(this);

        this.historyListView.setAdapter(this.historyAdapter);

        resetFilters();
      }
      break;
    case R.id.footer_climate_control:
      // The message shown depends on the state: not connected gives the disconnected text, a
      // variant with neither climate nor eco sense gives "feature not available", and the
      // "Accessmode" preference equal to "1" gives the accessory-mode text.
      String message = null;
      if (AppUtils.isConnected())
      {
        if (!AppState.isClimateVariant() && !AppState.isEcoSenseVariant()) {
          message = getResources().getString(R.string.featurenotavailabe);
        } else if ("1".equalsIgnoreCase(AppUtils.getPreference(this, "Accessmode", "0"))) {
          message = getResources().getString(R.string.accessorymode);
        } else {
          this.leavingScreen = true;
          finish();

          view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));

          startActivity(new Intent(this, ClimateControlNewUI.class));
          // This break leaves the switch, so the toast below runs only when navigation did not
          // happen and message holds a reason.
          break;
        }
      }
      else
        message = getString(R.string.bluetoothdisconnected);
      ToastHelper.show(this, message);
      break;
    // Audio control opens only while connected; otherwise only the disconnected toast is shown.
    case R.id.footer_audio_control:
      if (AppUtils.isConnected())
      {
        this.leavingScreen = true;
        finish();

        view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));

        startActivity(new Intent(this, AudioControlNewUI.class));
      }
      else
      {
        ToastHelper.show(this, getString(R.string.bluetoothdisconnected));
      }

      break;
    // This footer target and the ones below open without any connection check. Each sets
    // leavingScreen before finish, so onDestroy does not disconnect.
    case R.id.footer_share_location:
      this.leavingScreen = true;
      finish();

      view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));

      startActivity(new Intent(this, CarFinderNew.class));
      break;
    case R.id.footer_vehicle_info:
      this.leavingScreen = true;
      finish();

      view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));

      startActivity(new Intent(this, VehicleInformation.class));
      break;
    case R.id.footer_search:
      this.leavingScreen = true;
      finish();

      view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));

      startActivity(new Intent(this, ExploreMahindra.class));
      break;
    case R.id.header_back_btn:
      this.leavingScreen = true;
      finish();
      view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));
      startActivity(new Intent(this, GreenHomeActivity.class));
      break;
    }

    // The SOS icon is handled after the switch, which has no case for it; the shared dialog is
    // toggled and the returned instance is kept.
    if (view.getId() == R.id.header_sos_icon)
    {
      this.sosDialog = AppController.getInstance().toggleEcallDialog(this, this.sosDialog, view, this.alog, false);
    }
  }

  /**
   * The loading UI is cleared before the response is examined, so it disappears on success,
   * failure and null responses alike.
   */
  @Override
  public void onResponse(JSONObject response)
  {
    this.loadingInProgress = false;
    this.loadingLayout.setVisibility(View.GONE);
    this.historyListView.removeFooterView(this.loadingProgress);

    if (response == null) {
      this.alog.showMessage(getString(R.string.toast_failed_to_load_data));
      return;
    }
    try
    {
      // A different payload type, or a message other than "success", is treated as "no trips". It
      // is reported only if nothing has been loaded yet, so a failing later page leaves the list
      // unchanged.
      if (response.getString("payload_type").equals("history_payload_filter")) {
        if (response.getString("message").equals("success"))
        {
          JSONArray trips = response.getJSONArray("payloads");
          JSONObject trip = null;

          if (!this.adapterReady)
          {
            this.totalCount = response.getInt("total");
            this.loadedCount = 0;

            // A total of 0 creates an empty array, so nothing is copied and the adapter gets zero
            // rows. A negative total makes the array allocation throw, and the generic catch
            // reports it as a failed load.
            historyRecords = new ContentValues[this.totalCount];
          }

          int i = 0;
          int j;
          // i walks the page and j walks the array, and the loop stops at whichever ends first.
          // For example, with total 25, loadedCount 20 and a page of 10, only 5 trips are copied
          // and j ends at 25.
          for (j = this.loadedCount; (i < trips.length()) && (j < this.totalCount); j++)
          {
            trip = trips.getJSONObject(i);

            historyRecords[j] = new ContentValues();
            historyRecords[j].put("trip_id", trip.getString("trip_id"));
            historyRecords[j].put("start_time", trip.getString("start_time"));
            historyRecords[j].put("end_time", trip.getString("end_time"));
            historyRecords[j].put("start_date", trip.getString("start_date"));
            historyRecords[j].put("end_date", trip.getString("end_date"));
            // getInt and getString throw JSONException for a missing or wrongly typed field. The
            // page is then reported as failed: slots written before the error stay filled, but
            // loadedCount and pageNumber do not advance.
            historyRecords[j].put("distance_covered", Integer.valueOf(trip.getInt("distance_covered")));
            historyRecords[j].put("trip_score", Integer.valueOf(trip.getInt("trip_score")));
            historyRecords[j].put("trip_duration", trip.getString("trip_duration"));
            historyRecords[j].put("fuel_economy", Integer.valueOf(trip.getInt("fuel_economy")));
            historyRecords[j].put("max_speed", Integer.valueOf(trip.getInt("max_speed")));
            historyRecords[j].put("avg_speed", Integer.valueOf(trip.getInt("avg_speed")));
            historyRecords[j].put("aggressive_acceleration", Integer.valueOf(trip.getInt("aggressive_acceleration")));
            historyRecords[j].put("aggressive_braking", Integer.valueOf(trip.getInt("aggressive_braking")));
            historyRecords[j].put("unwanted_idling", Integer.valueOf(trip.getInt("unwanted_idling")));
            historyRecords[j].put("clutch_override", Integer.valueOf(trip.getInt("clutch_override")));
            historyRecords[j].put("gear_rpm_mismatch", Integer.valueOf(trip.getInt("gear_rpm_mismatch")));
            historyRecords[j].put("overspeeding", Integer.valueOf(trip.getInt("overspeeding")));
            historyRecords[j].put("idling_duration", Integer.valueOf(trip.getInt("idling_duration")));
            historyRecords[j].put("source_location", trip.getString("source_location"));
            historyRecords[j].put("destination_location", trip.getString("destination_location"));

            historyRecords[j].put("source_location", trip.getString("source_location"));
            historyRecords[j].put("destination_location", trip.getString("destination_location"));
            i++;
          }
          // loadedCount moves only after the whole page is copied, and the next page writes from
          // here.
          this.loadedCount = j;

          // The first page builds a new adapter over the array. Later pages widen the existing
          // adapter's visibleCount to the new loadedCount.
          if (!this.adapterReady) {
            this.adapterReady = true;

            this.historyAdapter = new HistoryAdapter(this, historyRecords, this.loadedCount);
            this.historyListView.setAdapter(this.historyAdapter);
          } else {
            this.historyAdapter.visibleCount = this.loadedCount;
            this.historyAdapter.notifyDataSetChanged();
          }
          // The page number advances only on a successful page, so a failed page asks for the same
          // offset again.
          this.pageNumber += 1;
        }
        else {
          if (!this.adapterReady)
            this.alog.showMessage(getString(R.string.toast_no_trip_undertaken));
        }
      } else {
        if (!this.adapterReady)
          this.alog.showMessage(getString(R.string.toast_no_trip_undertaken));
      }
    }
    catch (JSONException e) {
      this.alog.showMessage(getString(R.string.toast_failed_to_load_data));
      Log.e("HistoryActivity", e.getMessage(), e);
    }
    catch (Exception e) {
      this.alog.showMessage(getString(R.string.toast_failed_to_load_data));
      Log.e("HistoryActivity", e.getMessage(), e);
    }
  }

  /**
   * Back counts as in-app navigation, so onDestroy does not drop the Bluetooth link.
   */
  @Override
  public void onBackPressed()
  {
    this.leavingScreen = true;
    super.onBackPressed();
  }

  @Override
  public void onPause() {
    super.onPause();

    if (this.alog != null)
      this.alog.dismiss();
  }

  /**
   * When the screen ends without navigation and not for a configuration change, the link is
   * disconnected if connected, a toast is shown, result 555 is set and AppState.connected is
   * cleared.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    unregisterReceiver(this.commErrorReceiver);

    if (!this.leavingScreen && !isChangingConfigurations())
    {
      if (AppUtils.isConnected()) {
        BluetoothConnection.getInstance().disconnect();
      }

      ToastHelper.show(this, getString(R.string.disconnestedscorpio));

      setResult(555);
      finish();

      AppState.connected = false;
    }

    // Any pending request is cancelled so its response does not arrive at a destroyed screen.
    if (this.postTask != null) {
      this.postTask.cancel(true);
    }

    // resetFilters also clears the static historyRecords and both saved date strings, so a later
    // instance starts with no search.
    resetFilters();

    if (this.popupWindow.isShowing()) {
      this.popupWindow.dismiss();
    }

    if (this.sosDialog.isShowing()) {
      this.sosDialog.dismiss();
    }

    if ((this.datePickerDialog != null) && (this.datePickerDialog.isShowing()))
      this.datePickerDialog.dismiss();
  }

  /**
   * Empty date preferences are what the search button checks for with isEmpty. fromCalendar and
   * toCalendar are not reset here; they are replaced the next time a date is picked.
   */
  public final void resetFilters()
  {
    this.totalCount = 0;
    this.loadedCount = 0;
    this.pageNumber = 1;
    this.adapterReady = false;

    historyRecords = null;

    AppController.saveGreenDriveString("prefHistoryFilterFromDate", "");
    AppController.saveGreenDriveString("prefHistoryFilterToDate", "");

    this.fromDateText.setText(getString(R.string.from));
    this.toDateText.setText(getString(R.string.to));
  }

  /**
   * The picker opens on today's date and writes to whichever field was passed in. The callback
   * rejects future dates and dates before a cutoff six months back, and stores valid ones.
   */
  public final void showDatePicker(final TextView dateView) {
    Calendar today = Calendar.getInstance();

    this.datePickerDialog = new DatePickerDialog(this, R.style.dialog_calendar, new DatePickerDialog.OnDateSetListener()
    {
      @Override
      public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
      {
        // The month from the picker is zero-based, so month < 9 means the shown month is below 10.
        // For example, day 5 and month index 2 become "05" and "03", stored as year-03-05 and
        // shown as 05/03/year.
        String dayText = "" + dayOfMonth;
        String monthText = "" + (month + 1);
        if (dayOfMonth < 10)
          dayText = "0" + dayText;
        if (month < 9) {
          monthText = "0" + monthText;
        }

        Calendar chosen = Calendar.getInstance();
        // Both sides have their time cleared to midnight below, so they compare by date alone.
        chosen.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        chosen.set(Calendar.MONTH, month);
        chosen.set(Calendar.YEAR, year);

        // Today at midnight; a chosen date later than this compares as 1 and is rejected as being
        // in the future.
        Calendar tempCalendar = Calendar.getInstance();

        tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
        tempCalendar.set(Calendar.MINUTE, 0);
        tempCalendar.set(Calendar.SECOND, 0);
        tempCalendar.set(Calendar.MILLISECOND, 0);

        chosen.set(Calendar.HOUR_OF_DAY, 0);
        chosen.set(Calendar.MINUTE, 0);
        chosen.set(Calendar.SECOND, 0);
        chosen.set(Calendar.MILLISECOND, 0);

        // Dates in the future are rejected
        if (chosen.compareTo(tempCalendar) == 1) {
          HistoryActivity.this.alog.showMessage(HistoryActivity.this.getString(R.string.toast_please_check_dates));
        }
        else {
          // The same midnight is rebuilt and moved back six months to form the oldest allowed
          // date; chosen is already at midnight, so clearing it again changes nothing.
          tempCalendar = Calendar.getInstance();

          tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
          tempCalendar.set(Calendar.MINUTE, 0);
          tempCalendar.set(Calendar.SECOND, 0);
          tempCalendar.set(Calendar.MILLISECOND, 0);
          chosen.set(Calendar.HOUR_OF_DAY, 0);
          chosen.set(Calendar.MINUTE, 0);
          chosen.set(Calendar.SECOND, 0);
          chosen.set(Calendar.MILLISECOND, 0);
          tempCalendar.add(Calendar.MONTH, -6);

          // Dates older than six months are rejected
          if (chosen.compareTo(tempCalendar) != -1)
          {
            // The field is identified by object identity, so any view other than fromDateText sets
            // the end date.
            if (dateView == HistoryActivity.this.fromDateText)
            {
              HistoryActivity.this.fromCalendar = chosen;

              AppController.saveGreenDriveString("prefHistoryFilterFromDate", "" + year + "-" + monthText + "-" + dayText);
            }
            else {
              HistoryActivity.this.toCalendar = chosen;

              AppController.saveGreenDriveString("prefHistoryFilterToDate", "" + year + "-" + monthText + "-" + dayText);
            }

            dateView.setText(dayText + "/" + monthText + "/" + year);
          }
          else
          {
            HistoryActivity.this.alog.showMessage(HistoryActivity.this.getString(R.string.toast_date_not_more_than_180));
          }
        }
      }
    }
    , today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));

    // The dialog window gets a transparent background so that only the themed picker content
    // shows.
    this.datePickerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    this.datePickerDialog.show();
  }

  /**
   * Shared by the vehicle-name and home buttons; the flag is set before finish for the same reason
   * as the other navigation paths.
   */
  public final void goHome(View view)
  {
    this.leavingScreen = true;
    finish();

    view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slidew));

    startActivity(new Intent(this, HomeActivity.class));
  }

  /**
   * page is sent as "offset" and pageSize as "limit". The request is encrypted, encoded, and
   * posted as the form field "mobile", and the reply reaches onResponse.
   */
  public final void fetchHistory(String fromDate, String toDate, int page, int pageSize)
  {
    try
    {
      String vinvalue = AppController.getGreenDriveString("vinvalues");

      List formParams = new ArrayList();
      JSONObject request = new JSONObject();
      request.put("payload_type", "history_payload_filter");
      request.put("from_date", fromDate);
      request.put("to_date", toDate);
      request.put("order", "desc");
      request.put("offset", page);
      request.put("limit", pageSize);
      // This single VIN read from preferences is used only when the database has no VINs;
      // otherwise it is replaced by an array of all of them.
      request.put("vin", vinvalue);

      String[] vinNumbers = DatabaseHelper.getInstance().getVinNumbers();

      if (vinNumbers.length > 0)
      {
        JSONArray vinArray = new JSONArray();

        for (int j = 0; j < vinNumbers.length; j++) {
          vinArray.put(vinNumbers[j]);
        }

        request.put("vin", vinArray);
      }

      String encryptedPayload = PayloadEncoder.encode(this.payloadEncoder.encrypt(request.toString()));
      String decryptedPayload = URLDecoder.decode(new String(this.payloadEncoder.decrypt(encryptedPayload), "UTF-8"), "UTF-8");

      formParams.add(new BasicNameValuePair("mobile", encryptedPayload));

      // Only one request is kept at a time; cancel(true) is called on any earlier task before the
      // new one is created.
      if (this.postTask != null) {
        this.postTask.cancel(true);
      }

      this.loadingInProgress = true;

      // A first page shows the full-screen loading layout, while later pages add a spinner as a
      // list footer. onResponse removes both.
      if (!this.adapterReady)
        this.loadingLayout.setVisibility(View.VISIBLE);
      else {
        this.historyListView.addFooterView(this.loadingProgress);
      }

      this.postTask = new PayloadPostTask(this, PayloadPostTask.serviceUrl, true);

      this.postTask.execute(new List[] { formParams });
    }
    catch (Exception e)
    {
      Log.e("HistoryActivity", e.getMessage(), e);
    }
  }

  /**
   * A child screen that returns request code 555 makes this screen set result 555 too and close.
   */
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    if (requestCode == 555)
      try
      {
        setResult(555);
        finish();
      } catch (Exception e) {
        Log.e("HistoryActivity", e.getMessage(), e);
      }
  }

  /**
   * The frame is handled on the UI thread. Only a frame of exactly 536 bits (67 bytes) whose first
   * 8 bits match the string resource named five is read. Bits 32–192 (20 bytes) give the uuid, and
   * bits 248–384 (17 bytes) give the VIN.
   */
  @Override
  public void onDataReceived(final byte[] data)
  {
    runOnUiThread(new Runnable()
    {
      @Override
      public void run() {
        try {
          if (data.length > 0) {
            String bits = HistoryActivity.bytesToBinaryString(data);
            String[] groups = new String[bits.length() / 8];
            int i = 0;
            int j = 0;

            // substring throws if the bit string's length is not a multiple of 8; the catch below
            // only prints the trace, so such frames are dropped.
            while (i < bits.length())
            {
              groups[j] = bits.substring(i, i + 8);
              i += 8;
              j++;
            }

            if ((bits.length() == 536) && (bits.substring(0, 8).equalsIgnoreCase(HistoryActivity.this.getResources().getString(R.string.five))))
            {
              String uuidBits = bits.substring(32, 192);

              String vinBits = bits.substring(248, 384);

              String uuid = HistoryActivity.binaryToText(HistoryActivity.this, uuidBits);

              String vin = AppUtils.decodeVin(vinBits);

              AppUtils.getPreference(HistoryActivity.this, "echasis", null);

              // The "echasis" preference is overwritten only by a non-empty VIN. "vinvalues",
              // which fetchHistory sends, is always overwritten, even with an empty VIN.
              if (!vin.isEmpty())
              {
                AppUtils.savePreference("echasis", vin);
              }

              AppController.saveGreenDriveString("vinvalues", vin);

              AppUtils.savePreference("uuid", uuid);
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    });
  }

  /**
   * The bits are parsed in 8-bit groups with Byte.parseByte in radix 2, which throws for any group
   * starting with 1 because that value is above 127. Returns null for empty input, and an empty
   * string when no group qualifies.
   */
  public static String binaryToText(HistoryActivity histortAcivity, String bits) {
    String binToEcuno = null;
    if (bits.length() > 0)
    {
      binToEcuno = "";
      String[] hexGroups = new String[bits.length() / 8];
      int i = 0;
      int j = 0;

      while (i < bits.length())
      {
        hexGroups[j] = AppUtils.byteToHex(Byte.parseByte(bits.substring(i, 8 + i), 2));

        // Only groups whose AppUtils.byteToHex text starts with "0" add a character, and it is
        // that text's second character; every other group adds nothing.
        if (hexGroups[j].startsWith("0"))
        {
          hexGroups[j] = hexGroups[j].substring(1, 2);

          binToEcuno = binToEcuno + hexGroups[j];
        }

        i += 8;
        j++;
      }
    }
    return binToEcuno;
  }

  /**
   * Each byte becomes the binary form of its signed int value, left-padded to at least 4
   * characters. For example, 5 becomes "0101", 100 stays "1100100" (7 characters), and -1 becomes
   * 32 ones. The per-byte length therefore varies.
   */
  public static String bytesToBinaryString(byte[] bytes)
  {
    String bits = "";

    for (int i = 0; i < bytes.length; i++){
      int ivalue=Integer.parseInt("" + bytes[i]);
      String byteBits = Integer.toBinaryString(ivalue);
      if (byteBits.length() < 4) {
        int j = 4 - byteBits.length();

        for (int k = 0; k < j; k++) {
          byteBits = "0" + byteBits;
        }
      }

      bits = bits + byteBits;
    }
    String[] groups;
    groups = new String[bits.length() / 8];
    int j = 0;
    int k = 0;

    // Splitting into 8-character groups throws StringIndexOutOfBoundsException when the total
    // length is not a multiple of 8, so such input never returns.
    while (j < bits.length())
    {
      groups[k] = bits.substring(j, j + 8);
      j += 8;
      k++;
    }

    return bits;
  }
}
