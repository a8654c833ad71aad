/*
 * Stand-in for the Easemob IM SDK's FileMessageBody (a chat cloud service, not to be had here): a file attachment,
 * its address on the server, where it is kept on the device, and the secret the server asks for it.
 */
package com.easemob.chat;

import android.os.Parcel;
import android.os.Parcelable;

public class FileMessageBody extends MessageBody implements Parcelable {

	private final String remoteUrl;
	private final String localUrl;
	private final String secret;

	public FileMessageBody(String remoteUrl, String localUrl, String secret) {
		this.remoteUrl = remoteUrl;
		this.localUrl = localUrl;
		this.secret = secret;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getSecret() {
		return secret;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(remoteUrl);
		dest.writeString(localUrl);
		dest.writeString(secret);
	}

	public static final Parcelable.Creator<FileMessageBody> CREATOR = new Parcelable.Creator<FileMessageBody>() {
		@Override
		public FileMessageBody createFromParcel(Parcel in) {
			return new FileMessageBody(in.readString(), in.readString(), in.readString());
		}

		@Override
		public FileMessageBody[] newArray(int size) {
			return new FileMessageBody[size];
		}
	};
}
