/*
 * A phone keypad screen: taps on the digit, star and hash cells append to the number field, the
 * clear icon deletes one character or, on long press, empties the field, and the dial button
 * starts a call. Dialing needs at least eight characters and then a passing checkNetwork; on
 * success AudioConverseActivity is started with the number and a state broadcast is sent. Invalid
 * numbers and failed network checks are reported through MyHandler as toasts. A TextWatcher keeps
 * the clear icon visible only while the field has text, and the append cases cap the entry at
 * twelve characters.
 */
package com.elvavia.gtonline.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvavia.gtonline.R;
import com.elvavia.gtonline.base.LazyFragment;
import com.elvavia.gtonline.ui.yzx.AudioConverseActivity;
import com.elvavia.gtonline.utils.T;
import com.elvavia.gtonline.utils.yzx.NetWorkTools;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 拨打电话录入
 */
public class DailNumFragment extends LazyFragment{
	//无效的号码
	private static final int WRONG_PHONE_NUM = 0;
	//网络不通
	private static final int NET_DISNOT_CONNECTED = 1;
	@ViewInject(R.id.iv_dail_fragment_cleartext)
	private ImageView mClear;
	// 0
	@ViewInject(R.id.ib_dail_fragment_num0)
	private ImageView num0;
	// 1
	@ViewInject(R.id.ib_dail_fragment_num1)
	private ImageView num1;
	// 2
	@ViewInject(R.id.ib_dail_fragment_num2)
	private ImageView num2;
	// 3
	@ViewInject(R.id.ib_dail_fragment_num3)
	private ImageView num3;
	// 4
	@ViewInject(R.id.ib_dail_fragment_num4)
	private ImageView num4;
	// 5
	@ViewInject(R.id.ib_dail_fragment_num5)
	private ImageView num5;
	// 6
	@ViewInject(R.id.ib_dail_fragment_num6)
	private ImageView num6;
	// 7
	@ViewInject(R.id.ib_dail_fragment_num7)
	private ImageView num7;
	// 8
	@ViewInject(R.id.ib_dail_fragment_num8)
	private ImageView num8;
	// 9
	@ViewInject(R.id.ib_dail_fragment_num9)
	private ImageView num9;
	// #
	@ViewInject(R.id.ib_dail_fragment_numjinghao)
	private ImageView numjinghao;
	// *
	@ViewInject(R.id.ib_dail_fragment_numstar)
	private ImageView numstar;
	
	/**
	 * Container cells around each key image; their ids, not the images' ids, are the ones
	 * registered in the OnClick list below.
	 */
	@ViewInject(R.id.rl_dail_fragment_num0)
	private RelativeLayout num00;
	// 1
	@ViewInject(R.id.rl_dail_fragment_num1)
	private RelativeLayout num11;
	// 2
	@ViewInject(R.id.rl_dail_fragment_num2)
	private RelativeLayout num22;
	// 3
	@ViewInject(R.id.rl_dail_fragment_num3)
	private RelativeLayout num33;
	// 4
	@ViewInject(R.id.rl_dail_fragment_num4)
	private RelativeLayout num44;
	// 5
	@ViewInject(R.id.rl_dail_fragment_num5)
	private RelativeLayout num55;
	// 6
	@ViewInject(R.id.rl_dail_fragment_num6)
	private RelativeLayout num66;
	// 7
	@ViewInject(R.id.rl_dail_fragment_num7)
	private RelativeLayout num77;
	// 8
	@ViewInject(R.id.rl_dail_fragment_num8)
	private RelativeLayout num88;
	// 9
	@ViewInject(R.id.rl_dail_fragment_num9)
	private RelativeLayout num99;
	// #
	@ViewInject(R.id.rl_dail_fragment_numjinghao)
	private RelativeLayout numjinghao1;
	// *
	@ViewInject(R.id.rl_dail_fragment_numstar)
	private RelativeLayout numstar1;
	
	// 拨出
	@ViewInject(R.id.ib_dail_fragment_dail)
	private ImageButton mDailBtn;
	@ViewInject(R.id.et_dail_fragment_phonenums)
	private TextView mPhoneNum;

	private Intent intent;
	private Intent broadcastIntent;
	private boolean isPrepared = false;
	/**
	 * Only turns the two private codes into string-resource toasts.
	 */
	private MyHandler mHandler = new MyHandler();
	class MyHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
		    {
		    case WRONG_PHONE_NUM:
		    	T.showShort(getActivity(), R.string.text_contants_frgment_body_wrongnum);
		    	break;
		    case NET_DISNOT_CONNECTED:
		    	T.showShort(getActivity(), R.string.text_contants_frgment_body_wrongnetwork);
		    	break;
		    }
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null parent, so layout parameters from a parent are not applied to the
		// root view.
		View v = inflater.inflate(R.layout.fragment_dail_nums, null);
		ViewUtils.inject(this, v);
		initViewsStates();
		return v;
	}
	
	private void initViewsStates() {
		// afterTextChanged rereads the field after every change, including the keypad's setText
		// calls, so the clear icon hides as soon as the text becomes empty.
		mPhoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				String content = mPhoneNum.getText().toString();
				if("".equals(content)){
					mClear.setVisibility(View.INVISIBLE);
				}else {
					mClear.setVisibility(View.VISIBLE);
				}
			}
		});
		//长按清空
		mClear.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, so the single-character delete click
				// does not also fire.
				mPhoneNum.setText("");
				return true;
			}
		});
	}
	
	/**
	 * One method serves every key, and the view id picks the case.
	 */
	@OnClick({R.id.rl_dail_fragment_num0, R.id.rl_dail_fragment_num1, R.id.rl_dail_fragment_num2, R.id.rl_dail_fragment_num3, R.id.rl_dail_fragment_num4, R.id.rl_dail_fragment_num5, R.id.rl_dail_fragment_num6, R.id.rl_dail_fragment_num7,
		R.id.rl_dail_fragment_num8, R.id.rl_dail_fragment_num9, R.id.rl_dail_fragment_numstar, R.id.rl_dail_fragment_numjinghao, R.id.iv_dail_fragment_cleartext, R.id.ib_dail_fragment_dail})
	public void onViewsClicked(View v){
		switch(v.getId()){
		//点击删除键,一次删除一个
		case R.id.iv_dail_fragment_cleartext:
			// Deletes from the trimmed text, so any leading or trailing spaces are dropped along
			// with the last character; an empty field is left as is.
			if(mPhoneNum.getText().toString().trim().length() > 0){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim().substring(0, mPhoneNum.getText().toString().trim().length() - 1));
			}
			break;
		//拨出电话
		case R.id.ib_dail_fragment_dail:
			// The length check uses the untrimmed text: a seven-character entry such as 1234567
			// posts WRONG_PHONE_NUM and returns without dialing, while eight characters go on to
			// dailPhone.
			if(mPhoneNum.getText().toString().length()<8){
				mHandler.sendEmptyMessage(WRONG_PHONE_NUM);
				return;
			}
			dailPhone();
			break;
		// Each append case adds its character only while the trimmed text has fewer than 12
		// characters: at 11 the tap makes 12, and at 12 the tap is ignored.
		case R.id.rl_dail_fragment_num1:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"1");
			}
			break;
		// Key-image ids re-dispatch with the matching container view, so they reuse that
		// container's append logic.
		case R.id.ib_dail_fragment_num1:
			onViewsClicked(num11);
			break;
		case R.id.rl_dail_fragment_num2:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"2");
			}
			break;
		case R.id.ib_dail_fragment_num2:
			onViewsClicked(num22);
			break;
		case R.id.rl_dail_fragment_num3:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"3");
			}
			break;
		case R.id.ib_dail_fragment_num3:
			onViewsClicked(num33);
			break;
		case R.id.rl_dail_fragment_num4:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"4");
			}
			break;
		case R.id.ib_dail_fragment_num4:
			onViewsClicked(num44);
			break;
		case R.id.rl_dail_fragment_num5:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"5");
			}
			break;
		case R.id.ib_dail_fragment_num5:
			onViewsClicked(num55);
			break;
		case R.id.rl_dail_fragment_num6:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"6");
			}
			break;
		case R.id.ib_dail_fragment_num6:
			onViewsClicked(num66);
			break;
		case R.id.rl_dail_fragment_num7:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"7");
			}
			break;
		case R.id.ib_dail_fragment_num7:
			onViewsClicked(num77);
			break;
		case R.id.rl_dail_fragment_num8:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"8");
			}
			break;
		case R.id.ib_dail_fragment_num8:
			onViewsClicked(num88);
			break;
		case R.id.rl_dail_fragment_num9:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"9");
			}
			break;
		case R.id.ib_dail_fragment_num9:
			onViewsClicked(num99);
			break;
		case R.id.rl_dail_fragment_numstar:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"*");
			}
			break;
		case R.id.ib_dail_fragment_numstar:
			onViewsClicked(numstar1);
			break;
		case R.id.rl_dail_fragment_num0:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"0");
			}
			break;
		case R.id.ib_dail_fragment_num0:
			onViewsClicked(num00);
			break;
		case R.id.rl_dail_fragment_numjinghao:
			if(mPhoneNum.getText().toString().trim().length()<12){
				mPhoneNum.setText(mPhoneNum.getText().toString().trim()+"#");
			}
			break;
		case R.id.ib_dail_fragment_numjinghao:
			onViewsClicked(numjinghao1);
			break;
		}
	}
	
	/**
	 * 拨打电话
	 */
	private void dailPhone(){
		// Called with edgeCanDial false, so 2G is refused and the SIM check is skipped. When the
		// check fails, checkNetwork has already shown its own toast, and the handler then shows
		// the network string resource as well.
		if(!checkNetwork(getActivity(), false)){
			mHandler.sendEmptyMessage(NET_DISNOT_CONNECTED);
		}else {
			String phoneNum = mPhoneNum.getText().toString();
			intent = new Intent(getActivity(),AudioConverseActivity.class);
			// REORDER_TO_FRONT brings an existing AudioConverseActivity instance forward instead
			// of stacking a new one; call_type 0 is passed as it stands.
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("call_phone", phoneNum);
			intent.putExtra("call_type", 0);
			getActivity().startActivity(intent);
			//发送通话状态广播
			broadcastIntent = new Intent();
	    	// Sent after the call screen is started and with no extras, so receivers get only the
	    	// action.
	    	broadcastIntent.setAction("com.crsc.gtonline.phonecallstate");
	    	getActivity().sendBroadcast(broadcastIntent);
		}
	}
	
	private static final String NETSTATE_ERROR = "网络连接错误，请检查网络是否已连接";
	private static final String EDGE_ERROR = "2G 网络下无法呼叫";
	private static final String SIMCARD_ERROR = "SIM 卡状态错误";

	/**
	 * 判断网络状态
	 * 
	 * @param context
	 * @param edgeCanDial
	 *            2G网络下是否允许呼叫
	 */
	private boolean checkNetwork(Context context, boolean edgeCanDial) {
		// Returns true unless the network type is 0, or 2 while 2G dialing is disallowed, or the
		// SIM is not ready when 2G is allowed; each false path shows its own toast first. Example:
		// type 2 with edgeCanDial false shows EDGE_ERROR and returns false.
		boolean result = false;
		int netstate = NetWorkTools.getCurrentNetWorkType(getActivity());
		if (netstate == 0) {
			Toast.makeText(getActivity(),
					NETSTATE_ERROR, Toast.LENGTH_SHORT)
					.show();
		} // 如果是2G
		else if (netstate == 2 && !edgeCanDial) {
			Toast.makeText(getActivity()
					, EDGE_ERROR,
					Toast.LENGTH_SHORT).show();
		} else {
			// The SIM state is consulted only when 2G dialing is allowed.
			if(edgeCanDial){
				TelephonyManager mTelephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
				int simState = mTelephonyManager.getSimState();
				if(TelephonyManager.SIM_STATE_READY != simState){
					Toast.makeText(getActivity(), SIMCARD_ERROR,
							Toast.LENGTH_SHORT).show();
					return result;
				}
			}
			result = true;
		}
		
		return result;
	}

	/**
	 * Nothing is loaded lazily here; the keypad is fully set up in onCreateView.
	 */
	@Override
	protected void lazyLoad() {
	}
}
