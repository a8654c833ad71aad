/*
 * Stand-in for the Easemob IM SDK's EMChatManager (a chat cloud service, not to be had here). Conversations are
 * kept in this process: a sent message joins the conversation with its receiver. downloadFile really fetches
 * the address it is given into the local path.
 */
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EMChatManager {

	private static final EMChatManager INSTANCE = new EMChatManager();

	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation();
			conversations.put(username, c);
		}
		return c;
	}

	public synchronized void sendMessage(EMMessage message) {
		// Only stores the message in the receiver's conversation and sends nothing to a server,
		// unlike the Easemob SDK, which delivers it.
		getConversation(message.getTo()).getAllMessages().add(message);
	}

	public synchronized boolean clearConversation(String username) {
		getConversation(username).getAllMessages().clear();
		return true;
	}

	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
					for (Map.Entry<String, String> h : headers.entrySet()) {
						conn.setRequestProperty(h.getKey(), h.getValue());
					}
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						callback.onError(conn.getResponseCode(), conn.getResponseMessage());
						return;
					}
					long total = conn.getContentLength(), done = 0;
					File file = new File(localPath);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0;) {
						out.write(buf, 0, n);
						done += n;
						if (total > 0) {
							callback.onProgress((int) (done * 100 / total), null);
						}
					}
					out.close();
					in.close();
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, String.valueOf(e.getMessage()));
				}
			}
		}).start();
	}
}
