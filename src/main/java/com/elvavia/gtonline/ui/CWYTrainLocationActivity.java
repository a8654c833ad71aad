/*
 * Declares an activity with no layout or behaviour beyond the platform Activity.
 */
package com.elvavia.gtonline.ui;

import android.app.Activity;

public class CWYTrainLocationActivity extends Activity {
}
