package com.selrifen.androidar.components;

import android.app.Activity;

/**
 * Base activity of the library's screens that show no map.
 */
public class Component extends Activity {
}
