/*
 * One-to-one text chat through EMChatManager. onCreate takes the peer id from "userId", gets that
 * conversation and binds MessageAdapter, which reads the conversation's message list on every call
 * instead of keeping a copy. Sending creates a text message for the peer, hands it to
 * EMChatManager, clears the input and refreshes the list, scrolling to the last row.
 */
package com.elvavia.gtonline.ui.im;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.elvavia.gtonline.R;
import com.elvavia.gtonline.base.BaseActivity;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 单聊页面：显示与"userId"（环信用户名）的会话，标题为"username"，发送文字消息
 */
@ContentView(R.layout.activity_chat)
public class ChatActivity extends BaseActivity {

	@ViewInject(R.id.tv_chat_activity_title)
	private TextView mTitle;
	@ViewInject(R.id.lv_chat_activity_msglist)
	private ListView mListView;
	@ViewInject(R.id.et_chat_activity_content)
	private EditText mContent;

	private String toChatUsername;
	private EMConversation conversation;
	/**
	 * The adapter is created with the field, before onCreate, but it is only queried after
	 * setAdapter, and by then conversation has been set.
	 */
	private MessageAdapter adapter = new MessageAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		toChatUsername = getIntent().getStringExtra("userId");
		mTitle.setText(getIntent().getStringExtra("username"));
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		mListView.setAdapter(adapter);
	}

	@OnClick({ R.id.ib_chat_activity_backbtn, R.id.bt_chat_activity_send })
	public void onViewsClicked(View v) {
		switch (v.getId()) {
		case R.id.ib_chat_activity_backbtn:
			finish();
			break;
		case R.id.bt_chat_activity_send:
			String text = mContent.getText().toString();
			// Whitespace-only input is ignored, but the untrimmed text is what gets sent.
			if (text.trim().length() > 0) {
				EMChatManager.getInstance().sendMessage(EMMessage.createTxtSendMessage(text, toChatUsername));
				mContent.setText("");
				// The adapter rereads getAllMessages(), so the new row shows once the manager has
				// added the message to the conversation.
				adapter.notifyDataSetChanged();
				// getCount() - 1 selects the last row; for example, 5 messages scroll to position
				// 4.
				mListView.setSelection(adapter.getCount() - 1);
			}
			break;
		}
	}

	class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return conversation.getAllMessages().size();
		}

		@Override
		public Object getItem(int position) {
			return conversation.getAllMessages().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.row_chat_message, null);
			}
			EMMessage message = (EMMessage) getItem(position);
			((TextView) convertView.findViewById(R.id.tv_chat_row_content))
					.setText(((TextMessageBody) message.getBody()).getMessage());
			return convertView;
		}
	}
}
