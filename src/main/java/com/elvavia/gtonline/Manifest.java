/*
 * Holds the app's custom JPush message permission name as a string constant.
 */
package com.elvavia.gtonline;

public final class Manifest 
{
	public static final class permission 
	{
		public static final String JPUSH_MESSAGE = "com.elvavia.gtonline.permission.JPUSH_MESSAGE";

	}

}
