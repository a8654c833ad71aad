/*
 * Stand-in for xUtils 2's BitmapUtils (not served by any registry): only a field type in the app.
 */
package com.lidroid.xutils;

public class BitmapUtils {
}
