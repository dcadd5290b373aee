// Stand-in for com.google.android.support:wearable's WearableActivity: that library is not served by
// Maven Central. The watch screens use only what Activity itself gives, so this is the plain base.
package android.support.wearable.activity;

import android.app.Activity;

/**
 * Empty here, unlike the library's WearableActivity, which adds ambient-mode calls such as
 * setAmbientEnabled.
 */
public class WearableActivity extends Activity {
}
