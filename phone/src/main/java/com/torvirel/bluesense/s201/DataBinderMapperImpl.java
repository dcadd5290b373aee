/*
 * Maps layout resource ids and root-view tag strings to binding classes for sixteen layouts. A
 * layout resource id is first turned into a small local id through INTERNAL_LAYOUT_ID_LOOKUP. The
 * switch in getDataBinder then picks the binding class, but only after checking that the view's
 * tag matches that layout's expected tag string. getLayoutId runs the other way, from tag string
 * back to resource id, through the lazily built InnerLayoutIdLookup. Each of the three tables must
 * list the same sixteen layouts with matching names, or a layout resolves in one direction but not
 * the other.
 */
package com.torvirel.bluesense.s201;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.torvirel.bluesense.s201.utils.DialogViewHelper;
import com.torvirel.bluesense.s201.databinding.ActivityConnectBinding;
import com.torvirel.bluesense.s201.databinding.ActivityLivetrackBinding;
import com.torvirel.bluesense.s201.databinding.ActivityLoginBinding;
import com.torvirel.bluesense.s201.databinding.ActivityNotificationBinding;
import com.torvirel.bluesense.s201.databinding.ActivityPasswordBinding;
import com.torvirel.bluesense.s201.databinding.ActivitySecSettingBinding;
import com.torvirel.bluesense.s201.databinding.ActivitySpinnerBinding;
import com.torvirel.bluesense.s201.databinding.ActivityVehicleAlertBinding;
import com.torvirel.bluesense.s201.databinding.AddFenceBinding;
import com.torvirel.bluesense.s201.databinding.GeofenceActivityBinding;
import com.torvirel.bluesense.s201.databinding.GeofenceViewBinding;
import com.torvirel.bluesense.s201.databinding.LiveTrackBinding;
import com.torvirel.bluesense.s201.databinding.MainActivityBinding;
import com.torvirel.bluesense.s201.databinding.UserSettingAlertBinding;
import com.torvirel.bluesense.s201.databinding.VAlertBinding;
import com.torvirel.bluesense.s201.databinding.VehicleConnectBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local ids run from 1 to 16, one per layout. Starting at 1 keeps them apart from the 0 that
   * SparseIntArray.get returns for a resource id it does not hold, which getDataBinder reads as
   * "not handled here".
   */
  private static final int LAYOUT_ACTIVITYCONNECT = 1;

  private static final int LAYOUT_ACTIVITYLIVETRACK = 2;

  private static final int LAYOUT_ACTIVITYLOGIN = 3;

  private static final int LAYOUT_ACTIVITYNOTIFICATION = 4;

  private static final int LAYOUT_ACTIVITYPASSWORD = 5;

  private static final int LAYOUT_ACTIVITYSECSETTING = 6;

  private static final int LAYOUT_ACTIVITYSPINNER = 7;

  private static final int LAYOUT_ACTIVITYVEHICLEALERT = 8;

  private static final int LAYOUT_ADDFENCE = 9;

  private static final int LAYOUT_GEOFENCEACTIVITY = 10;

  private static final int LAYOUT_GEOFENCEVIEW = 11;

  private static final int LAYOUT_LIVETRACK = 12;

  private static final int LAYOUT_MAINACTIVITY = 13;

  private static final int LAYOUT_USERSETTINGALERT = 14;

  private static final int LAYOUT_VALERT = 15;

  private static final int LAYOUT_VEHICLECONNECT = 16;

  /**
   * Keyed by R.layout resource id, valued by the local LAYOUT_ constants. Its initial capacity of
   * 16 matches the sixteen entries put in the static block below.
   */
  public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(16);

  static {
    // Each put pairs a layout resource with its local id; a layout left out here makes
    // getDataBinder return null for it even if a switch case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_connect, LAYOUT_ACTIVITYCONNECT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_livetrack, LAYOUT_ACTIVITYLIVETRACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_login, LAYOUT_ACTIVITYLOGIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_notification, LAYOUT_ACTIVITYNOTIFICATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_password, LAYOUT_ACTIVITYPASSWORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sec_setting, LAYOUT_ACTIVITYSECSETTING);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_spinner, LAYOUT_ACTIVITYSPINNER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_vehicle_alert, LAYOUT_ACTIVITYVEHICLEALERT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_fence, LAYOUT_ADDFENCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.geofence_activity, LAYOUT_GEOFENCEACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.geofence_view, LAYOUT_GEOFENCEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.live_track, LAYOUT_LIVETRACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.main_activity, LAYOUT_MAINACTIVITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.user_setting_alert, LAYOUT_USERSETTINGALERT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.v_alert, LAYOUT_VALERT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.vehicle_connect, LAYOUT_VEHICLECONNECT);
  }

  /**
   * Returns a new one-element list holding the androidx base adapters mapper, so that mapper is
   * named as a dependency alongside this one.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Lookup that builds a binding for a single root view; the result is null when layoutId is not
   * registered in INTERNAL_LAYOUT_ID_LOOKUP.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layoutId yields 0 here, which fails the check below and falls through to the
    // final null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be handled, so an unregistered layout
      // with an untagged view still returns null instead of throwing.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Example: R.layout.activity_login gives local id 3, which selects LAYOUT_ACTIVITYLOGIN; a
      // view tagged "layout/activity_login_0" then yields an ActivityLoginBinding.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCONNECT: {
          // The literal is the receiver of equals because the tag is an Object; a tag that is not
          // a String, or a String with another suffix such as "_1", fails the match and reaches
          // the throw.
          if ("layout/activity_connect_0".equals(tag)) {
            return new ActivityConnectBinding(component, view);
          }
          // The exception message is built by DialogViewHelper.concat from a fixed prefix naming
          // the layout and the tag actually received, so a mismatch shows both.
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for activity_connect is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYLIVETRACK: {
          if ("layout/activity_livetrack_0".equals(tag)) {
            return new ActivityLivetrackBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for activity_livetrack is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYLOGIN: {
          if ("layout/activity_login_0".equals(tag)) {
            return new ActivityLoginBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for activity_login is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYNOTIFICATION: {
          if ("layout/activity_notification_0".equals(tag)) {
            return new ActivityNotificationBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for activity_notification is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYPASSWORD: {
          if ("layout/activity_password_0".equals(tag)) {
            return new ActivityPasswordBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for activity_password is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYSECSETTING: {
          if ("layout/activity_sec_setting_0".equals(tag)) {
            return new ActivitySecSettingBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for activity_sec_setting is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYSPINNER: {
          if ("layout/activity_spinner_0".equals(tag)) {
            return new ActivitySpinnerBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for activity_spinner is invalid. Received: ", tag));
        }
        case  LAYOUT_ACTIVITYVEHICLEALERT: {
          if ("layout/activity_vehicle_alert_0".equals(tag)) {
            return new ActivityVehicleAlertBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for activity_vehicle_alert is invalid. Received: ", tag));
        }
        case  LAYOUT_ADDFENCE: {
          if ("layout/add_fence_0".equals(tag)) {
            return new AddFenceBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for add_fence is invalid. Received: ", tag));
        }
        case  LAYOUT_GEOFENCEACTIVITY: {
          if ("layout/geofence_activity_0".equals(tag)) {
            return new GeofenceActivityBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for geofence_activity is invalid. Received: ", tag));
        }
        case  LAYOUT_GEOFENCEVIEW: {
          if ("layout/geofence_view_0".equals(tag)) {
            return new GeofenceViewBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for geofence_view is invalid. Received: ", tag));
        }
        case  LAYOUT_LIVETRACK: {
          if ("layout/live_track_0".equals(tag)) {
            return new LiveTrackBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for live_track is invalid. Received: ", tag));
        }
        case  LAYOUT_MAINACTIVITY: {
          if ("layout/main_activity_0".equals(tag)) {
            return new MainActivityBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for main_activity is invalid. Received: ", tag));
        }
        case  LAYOUT_USERSETTINGALERT: {
          if ("layout/user_setting_alert_0".equals(tag)) {
            return new UserSettingAlertBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for user_setting_alert is invalid. Received: ", tag));
        }
        case  LAYOUT_VALERT: {
          if ("layout/v_alert_0".equals(tag)) {
            return new VAlertBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for v_alert is invalid. Received: ", tag));
        }
        case  LAYOUT_VEHICLECONNECT: {
          if ("layout/vehicle_connect_0".equals(tag)) {
            return new VehicleConnectBinding(component, view);
          }
          throw new IllegalArgumentException(DialogViewHelper.concat("The tag for vehicle_connect is invalid. Received: ", tag));
        }
      }
    }
    // Reached only for layout ids missing from INTERNAL_LAYOUT_ID_LOOKUP, since every registered
    // case either returns a binding or throws.
    return null;
  }

  /**
   * Overload for a layout whose content spans several root views. It creates no binding for any of
   * the sixteen layouts and returns null on every path.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is never read from
    // an empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; for a registered layout a missing tag throws,
      // otherwise the method still ends at null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a root tag string to its layout resource id. Both a null tag and an
   * unknown tag give 0; for example "layout/add_fence_0" gives R.layout.add_fence, while
   * "layout/add_fence_1" gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Touching InnerLayoutIdLookup.sKeys here is what first initializes that nested class, so its
    // map is filled on the first call and not when this class loads.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The unboxing happens only after the null check, so a missing key cannot throw a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Returns the name held for a binding-variable id. Only id 0 is registered, giving "_all";
   * SparseArray.get returns null for any other id.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Holds the id-to-name table in its own nested class so that the table is built by Java class
   * initialization on first use of sKeys.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Keys are the exact tag strings that getDataBinder compares against, so each entry here must
   * spell its tag the same way as the matching case in the switch above.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(16);

    static {
      sKeys.put("layout/activity_connect_0", R.layout.activity_connect);
      sKeys.put("layout/activity_livetrack_0", R.layout.activity_livetrack);
      sKeys.put("layout/activity_login_0", R.layout.activity_login);
      sKeys.put("layout/activity_notification_0", R.layout.activity_notification);
      sKeys.put("layout/activity_password_0", R.layout.activity_password);
      sKeys.put("layout/activity_sec_setting_0", R.layout.activity_sec_setting);
      sKeys.put("layout/activity_spinner_0", R.layout.activity_spinner);
      sKeys.put("layout/activity_vehicle_alert_0", R.layout.activity_vehicle_alert);
      sKeys.put("layout/add_fence_0", R.layout.add_fence);
      sKeys.put("layout/geofence_activity_0", R.layout.geofence_activity);
      sKeys.put("layout/geofence_view_0", R.layout.geofence_view);
      sKeys.put("layout/live_track_0", R.layout.live_track);
      sKeys.put("layout/main_activity_0", R.layout.main_activity);
      sKeys.put("layout/user_setting_alert_0", R.layout.user_setting_alert);
      sKeys.put("layout/v_alert_0", R.layout.v_alert);
      sKeys.put("layout/vehicle_connect_0", R.layout.vehicle_connect);
    }
  }
}
