/*
 * Stand-in for the Easemob IM SDK's EMCallBack (a chat cloud service, not to be had here): what a long
 * operation of the SDK reports back, from the thread that does the work.
 */
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
