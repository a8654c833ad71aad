/*
 * Stand-in for xUtils 2's RequestParams (not served by any registry): string and file body
 * parameters, sent by HttpUtils as multipart/form-data.
 */
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	/** name and value (a String or a java.io.File), in the order added */
	public final List<Object[]> bodyParams = new ArrayList<Object[]>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new Object[] { name, value });
	}

	public void addBodyParameter(String name, java.io.File file) {
		bodyParams.add(new Object[] { name, file });
	}
}
