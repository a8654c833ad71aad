/*
 * Runs a background Android service that initialises the UCS SDK and listens for both its
 * connection events and its call-state events. It also turns the app's internal broadcasts into
 * SDK calls: login broadcasts choose password or token login and connect on a new thread, and dial
 * broadcasts choose a call mode from the "type" extra. SDK callbacks go the other way, as
 * broadcasts such as "com.yzx.dial.state", "com.yzx.answer" and "com.yzx.dial.hangup", and an
 * incoming call opens AudioConverseActivity. Answering a call starts a one-second timer that
 * broadcasts the elapsed time until a hangup, a dial failure or a connection failure stops it.
 * Login status is kept in AppRunTempStates.isLogin2YZX.
 */
package com.elvavia.gtonline.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.Process;
import android.os.StrictMode;

import com.elvavia.gtonline.ui.yzx.AudioConverseActivity;
import com.elvavia.gtonline.utils.AppRunTempStates;
import com.elvavia.gtonline.utils.L;
import com.reason.UcsReason;
import com.yzx.api.CallType;
import com.yzx.api.ConferenceMemberInfo;
import com.yzx.api.UCSCall;
import com.yzx.api.UCSService;
import com.yzx.listenerInterface.CallStateListener;
import com.yzx.listenerInterface.ConnectionListener;
import com.yzx.tcp.packet.UcsStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 连接云之讯的服务
 */
public class ConnectionService extends Service implements ConnectionListener,CallStateListener {

	/**
	 * Static map shared across the process; this class only clears it in onCreate, so each new
	 * service instance starts with it empty.
	 */
	public static HashMap<String, UcsStatus> mapstatus= new HashMap<String, UcsStatus>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		mapstatus.clear();
		//严苛模式
		if (Build.VERSION.SDK_INT >= 14) { 
			// On SDK 14 and later, disk reads, disk writes and network access on the main thread
			// are only logged (penaltyLog), never fatal.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()   
			.detectDiskReads()   
			.detectDiskWrites()   
			.detectNetwork()  
			.penaltyLog()   
			.build());
		}
		// 注册连接监听
		UCSService.addConnectionListener(ConnectionService.this);
		// 注册通话状态监听
		UCSCall.addCallStateListener(this);
		// Both listeners are added before initAction and init, so they are already in place when
		// the SDK starts.
		UCSService.initAction(this);
		// 初始化sdk
		UCSService.init(this, true);
		//注册相应广播
		IntentFilter ift = new IntentFilter();
		ift.addAction("com.yzx.login");
		ift.addAction("com.yzx.dial");
		ift.addAction(UCSService.ACTION_INIT_SUCCESS);
		// On API 33 and later the receiver is not exported, so only the app's own broadcasts reach
		// it; earlier versions instead require senders to hold the app's YZX permission.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(br, ift, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(br, ift, "com.elvavia.gtonline.permission.YZX", null);
		}
		L.i("注册云之讯的服务以及过滤器成功");
	}
	
	@Override
	public void onDestroy() {
		// The receiver is removed before uninit so no login or dial broadcast reaches an
		// uninitialised SDK; the process is then killed, so statics such as mapstatus and the
		// login flag start fresh next time.
		unregisterReceiver(br);
		UCSService.uninit();
		Process.killProcess(Process.myPid());
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; other components reach this service only through broadcasts.
		return null;
	}

	@Override
	public void onConnectionFailed(UcsReason reason) {
		L.i("连接云之讯失败"+reason.getReason());
		// A failed connection clears the login flag and stops any running call timer, so no more
		// "com.yzx.call_time" broadcasts are sent.
		AppRunTempStates.isLogin2YZX=false;
		stopCallTimer();
		if(reason.getMsg().length()>0){
		}else if(reason.getReason()==300505){
		}
	}

	@Override
	public void onConnectionSuccessful() {
		L.i("连接成功");
		AppRunTempStates.isLogin2YZX=true;
	}

	/**
	 * Password login. Each call starts a new thread, which keeps the SDK connect off the
	 * receiver's main thread; a null or empty host selects the overload without host and port.
	 */
	public void connectionService(final String host, final String port,
			final String sid, final String sidPwd, final String cliend_id,
			final String cliend_pwd) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (host != null && host.length() > 0) {
					UCSService.connect(host, port, sid, sidPwd, cliend_id,
							cliend_pwd);
				} else {
					UCSService.connect(sid, sidPwd, cliend_id, cliend_pwd);
				}
			}
		}).start();
	}

	/**
	 * Credentials from the last password login; a token login resets all four to null.
	 */
	private String cliend_id;
	private String cliend_pwd;
	private String sid;
	private String sid_pwd;
	
	/**
	 * Token login, with the same threading and host rule as the password overload.
	 */
	public void connectionService(final String host, final String port,
			final String token) {
		L.i("token登陆");
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (host != null && host.length() > 0) {
					UCSService.connect(host, port, token);
				} else {
					UCSService.connect(token);
				}
			}
		}).start();
		
	}
	
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.yzx.login")) {// 处理登录广播
				L.i("接收到云之讯的登陆广播请求");
				// Every login request first hangs up any current call.
				UCSCall.hangUp("");
				// Password login applies only when both cliend_id and cliend_pwd extras exist, and
				// it connects only when both are non-empty; sid and sid_pwd are passed as read,
				// possibly null. Host is always null here, so the host-less overload is used.
				if (intent.hasExtra("cliend_id") && intent.hasExtra("cliend_pwd")) {
					L.i("云之讯的普通用户密码登陆");
					cliend_id=intent.getStringExtra("cliend_id");
					cliend_pwd=intent.getStringExtra("cliend_pwd");
					sid=intent.getStringExtra("sid");
					sid_pwd=intent.getStringExtra("sid_pwd");
					L.i("云之讯的id："+cliend_id);
					if(cliend_id!=null
							&&cliend_id.length()>0
							&& cliend_pwd!=null
							&&cliend_pwd.length() > 0){
						connectionService(null, null, sid, sid_pwd, cliend_id, cliend_pwd);
					}
				}else if(intent.hasExtra("sid_pwd")){
					L.i("云之讯的token登陆");
					cliend_id=null;
					cliend_pwd=null;
					sid=null;
					sid_pwd=null;
					String token=intent.getStringExtra("sid_pwd");
					connectionService(null, null,token);
				}
			} else if (intent.getAction().equals("com.yzx.dial")) {
				// A missing "type" extra defaults to 1, so the call goes out as a VOIP dial to
				// call_uid.
				int type = intent.getIntExtra("type", 1);// 呼叫类型：1:VOIP呼叫；0：直拔
				String uid = intent.getStringExtra("call_uid");// VOIP呼叫的userId参数
				String phone=intent.getStringExtra("call_phone");// 呼叫方式直拨方式的电话号码参数
				// These caller and callee display numbers stay empty unless their extras are
				// present; only the callback case (2) uses them.
				String fromSerNum = "";// 回拨中的主叫显号
				String toSerNum = "";// 回拨中的被叫显号
				if (intent.hasExtra("fromsernum")) {
					fromSerNum = intent.getStringExtra("fromsernum");
				}
				if (intent.hasExtra("tosernum")) {
					toSerNum = intent.getStringExtra("tosernum");
				}
				// Only types 0, 1, 2, 4 and 5 act; 3 and any other value fall to default and do
				// nothing.
				switch (type) {
				 
				case 0:// 直拨
					L.i("云之讯直拨号码"+phone);
					UCSCall.dial(ConnectionService.this, CallType.DIRECT, phone);// 直拔呼叫
					break;
				case 1:// VOIP呼叫
					UCSCall.dial(ConnectionService.this, CallType.VOIP, uid, "欢迎加入云之讯");
					break;
				case 2:// 回拔
					UCSCall.callBack(ConnectionService.this, phone, fromSerNum, toSerNum);
					break;
				case 4:// 会客室
					// The callType extra must be present, because equals is called on it. "1"
					// selects VOIP, "2" selects direct, and any other string selects automatic.
					// The empty list is replaced by the "conference" extra, which may be null if
					// that extra is absent.
					String callType =   intent.getStringExtra("callType");// 获取类型
					ArrayList<ConferenceMemberInfo> conference=new ArrayList<ConferenceMemberInfo>();// 获取会客室成员对象
					conference=  (ArrayList<ConferenceMemberInfo>) intent.getSerializableExtra("conference");
					if(callType.equals("1")){//按照VOIP进行呼叫
						UCSCall.startChatRoom(ConnectionService.this, CallType.VOIP, conference);
					}else if(callType.equals("2")){//按照直拨进行呼叫
						UCSCall.startChatRoom(ConnectionService.this, CallType.DIRECT, conference);
					}else{//自动识别进行呼叫
						UCSCall.startChatRoom(ConnectionService.this, CallType.CALL_AUTO, conference);
					}
					break;
				case 5: 
					// Type 5 dials call_phone and lets the SDK choose the call mode.
					UCSCall.dial(ConnectionService.this, CallType.CALL_AUTO, phone);
					break;
				default:
					break;
				}
			} else if (intent.getAction().equals("com.yzx.logout")) {
				//注销账号
			} else if (intent.getAction().equals(UCSService.ACTION_INIT_SUCCESS)) {
				//初始化成功
			}
		}
	};
	
	@Override
	public void onIncomingCall(String callId, String callType, String callerNumber,
			String nickName, String userdata) {
		// Started from a Service context, so FLAG_ACTIVITY_NEW_TASK is required; the activity
		// receives the caller number, nickName and inCall=true.
		Intent intent=new Intent(this, AudioConverseActivity.class);
		if(callType.equals("0")){
		}else if(callType.equals("2")){
		}
		intent.putExtra("phoneNumber", callerNumber);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("inCall", true);
		intent.putExtra("nickName", nickName);
		startActivity(intent);
	}
	
	/**
	 * Call duration counters, reset on every start and advanced by the timer thread.
	 */
	private int second = 0;
	private int minute = 0;
	private int hour = 0;
	private Timer timer = null;

	public void startCallTimer() {
		// Any earlier timer is cancelled first, so at most one runs; timer is then always null and
		// a new Timer is created.
		stopCallTimer();
		if (timer == null) {
			timer = new Timer();
		}
		second = 0;
		minute = 0;
		hour = 0;
		// The first tick runs at once (delay 0), then one runs every 1000 ms. Each tick increments
		// before it broadcasts, so the first broadcast shows 1 second. Seconds carry at 60 and
		// minutes at 60. The hour part appears only when non-zero, for example: 59 ticks give
		// "00:59", 60 give "01:00", and 3725 give "01:02:05" with callduration 3725.
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			// 通话时间累积
			public void run() {
				// This local StringBuffer shadows the Timer field of the same name inside run.
				StringBuffer timer = new StringBuffer();
				second++;
				if (second >= 60) {
					minute++;
					second = 0;
				}
				if (minute >= 60) {
					hour++;
					minute = 0;
				}
				if (hour != 0) {
					if (hour < 10) {
						timer.append(0);
					}
					timer.append(hour);
					timer.append(":");
				}
				if (minute < 10) {
					timer.append(0);
				}
				timer.append(minute);
				timer.append(":");
				if (second < 10) {
					timer.append(0);
				}
				timer.append(second);
				sendBroadcast(new Intent("com.yzx.call_time").putExtra(
						"callduration", hour * 3600 + minute * 60 + second)
						.putExtra("timer", timer.toString()));// 发送时间变换广播,用于界面变化
			}
		}, 0, 1000);
	}

	/**
	 * Does nothing when no timer exists, so callers may invoke it repeatedly.
	 */
	public void stopCallTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void onAlerting(String arg0) {
		// The remote side is alerting: the fixed state code is sent so the calling screen can
		// update.
		sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state", 300247));// 发送呼叫状态,用于呼叫中界面变化
	}

	@Override
	public void onAnswer(String arg0) {
		sendBroadcast(new Intent("com.yzx.answer"));// 发送接听广播,用于呼叫中界面变化
		// The timer starts only once a call is answered, counting from zero.
		startCallTimer();
	}

	@Override
	public void onCallBackSuccess() {
	}

	@Override
	public void onDTMF(int dtmfCode) {
	}

	@Override
	public void onDialFailed(String arg0, UcsReason reason) {
		// Dial failures use the same code-to-broadcast mapping as hangups.
		voipSwitch(reason);
	}

	// 将错误码转为呼叫状态广播
	private void voipSwitch(UcsReason reason) {
		// The timer is stopped on every path, including the early return for 300267.
		stopCallTimer();
		// Most listed codes are forwarded unchanged as "state". 300215 is reported as 300214 and
		// 300224 as 300220, while 300267 sends nothing. Under default, codes 300233–300243 and
		// 300301–300308 are forwarded as-is, and 10000–20000 or any other unlisted code sends
		// nothing. For example, reason 300224 yields state 300220.
		switch (reason.getReason()) {
		case 300210:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300210));// 呼叫失败广播,用于呼叫中界面变化
			break;
		case 300211:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300211));
			break;
		case 300212:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300212));
			break;
		case 300213:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300213));
			break;
		case 300214:
		case 300215:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300214));
			break;
		case 300216:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300216));
			break;
		case 300217:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300217));
			break;
		case 300218:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300218));
			break;
		case 300219:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300219));
			break;
		case 300220:
		case 300224:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300220));
			break;
		case 300221:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300221));
			break;
		case 300222:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300222));
			break;
		case 300223:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300223));
			break;
		case 300225:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300225));
			break;
		case 300226:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300226));
			break;
		case 300248:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300248));
			break;
		case 300249:
			sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
					300249));
			break;
		case 300267:
			return;
		default:
			if (reason.getReason() >= 10000 && reason.getReason() <= 20000) {
				
			} else if (reason.getReason() >= 300233
					&& reason.getReason() <= 300243) {
				sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
						reason.getReason()));
			} else if (reason.getReason() >= 300301
					&& reason.getReason() <= 300308) {
				sendBroadcast(new Intent("com.yzx.dial.state").putExtra("state",
						reason.getReason()));
			}
			break;
		}
	}

	@Override
	public void onHangUp(String arg0, UcsReason reason) {//挂断处理
		// Ringing is stopped, then the raw reason goes out on "com.yzx.dial.hangup", and
		// voipSwitch may send a second "com.yzx.dial.state" broadcast for the same code.
		UCSCall.stopCallRinging();
		sendBroadcast(new Intent("com.yzx.dial.hangup")//发送挂断广播
				.putExtra("state", reason.getReason()));
		voipSwitch(reason);
		stopCallTimer();
	}

	@Override
	public void onNetworkState(int arg0) {
		
	}

	@Override
	public void onConferenceModeConvert(String arg0) {
		
	}

	@Override
	public void onConferenceState(String arg0, ArrayList arg1) {
		
	}
	
	@Override
	public void onChatRoomIncomingCall(String num, String id, String arg2,String arg3, String arg4) {
	}
	
	
	@Override
	public void onChatRoomModeConvert(String arg0) {
		
	}

	@Override
	public void onChatRoomState(String arg0, ArrayList arg1) {
		
	}
	
}
