/*
 * Declares an empty activity that adds no behavior to Activity.
 */
package com.solbevex.uccam.mainframe;

import android.app.Activity;

public class CamEditSettingActivity extends Activity {
}
