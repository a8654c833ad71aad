/*
 * AsyncTask whose doInBackground returns the msgStr field, which nothing here assigns, so the
 * result is null; onPostExecute only calls the superclass.
 */
package com.elvavia.gtonline.tasks.yzx;

import android.content.Context;
import android.os.AsyncTask;

public class LoginYZXAsyncTask extends AsyncTask<Void, Integer, String>{

	private Context context;
	private String msgStr;
	public LoginYZXAsyncTask(Context context){
		this.context = context;
	}
	@Override
	protected String doInBackground(Void... params) {
		return msgStr;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}
}
