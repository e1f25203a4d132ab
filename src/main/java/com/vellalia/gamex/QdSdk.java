/*
 * Runs Xiaomi game-center login, real-name verification and the exit prompt for one activity.
 * onCreate stores the activity and posts LOGIN to a handler. A successful login posts REAL_NAME,
 * while a failed login or a failed or closed verification posts TIP. TIP shows a dialog that
 * cannot be cancelled: its confirm button repeats the failed step, and its cancel button ends the
 * process. mContent and mAction carry the dialog text and the step to retry from the SDK callbacks
 * to the handler.
 */
package com.vellalia.gamex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnRealNameVerifyProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;

public class QdSdk {
	private static String TAG = "system.out";
	private static Activity mActivity;
	private static QdSdk instance;
	/**
	 * Written, together with mContent, just before TIP is sent, and read by the handler when it
	 * builds the dialog.
	 */
	private int mAction;
	private String mContent = "";
	private final int LOGIN = 0;
	private final int REAL_NAME = 1;
	private final int TIP = 2;
	
	/**
	 * Creates the instance on the first call and returns the stored one afterwards.
	 */
	public static QdSdk getInstance() {
		if(instance == null){
			synchronized (QdSdk.class) {
		    	instance = new QdSdk();
		    }
		 }
		return instance;
	}

	public void init(Application app){ 
		
	}
	public void onCreate(Activity activity){
		 mActivity =activity; 
		 //登录
		 mHandler.sendEmptyMessage(LOGIN);
	}
	
	public void userAgreed(Activity activity){
		MiCommplatform.getInstance().onUserAgreed(activity);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN:
				login();
				break;
			case REAL_NAME:
				realName();
				break;
			case TIP:
				showTipDialog(mContent, mAction);
				break;

			default:
				break;
			}
		}
	};
	
	private void login() {
		MiCommplatform.getInstance().miLogin(mActivity,
				new OnLoginProcessListener() {
					@Override
					public void finishLoginProcess(int code, MiAccountInfo info) {
						Log.i(TAG, "---------->>>>>>>>>>>>Mi finishLoginProcess code.............." + code);
						// -18006 does nothing, so there is no retry prompt. -102 and -12 have no
						// break and fall through into default, so they log extra lines and then
						// get the same retry dialog as any other nonzero code.
						switch (code) {
						case -18006:
							// no dialog for this code
							break;
						case -102:
							Log.v(TAG, "------->>>>>>>>miLogin 登录失败........... ");
						case -12:
							Log.v(TAG, "------->>>>>>>>miLogin 取消登录........... ");
						default:
							Log.v(TAG, "------->>>>>>>>miLogin 登录失败........... ");	
							mContent = "登录后才能正常进入游戏,是否继续?";
							mAction = LOGIN;
							mHandler.sendEmptyMessage(TIP);
							break;
						case 0:
							Log.v(TAG, "------->>>>>>>>miLogin 登录成功........... ");
							info.getUid();
							info.getSessionId();
							// Success moves straight on to real-name verification. onSuccess there
							// only logs, which ends the chain.
							mHandler.sendEmptyMessage(REAL_NAME);
							break;
						}
					}
				});
	}

	public void realName() {
		MiCommplatform.getInstance().realNameVerify(mActivity,
				new OnRealNameVerifyProcessListener() {
					@Override
					public void onSuccess() {
						// 实名认证成功
						Log.v(TAG, "------->>>>>>>>realNameVerify onSuccess........... ");
					}

					// Closing the verification screen is handled exactly like a failure and leads
					// to the retry dialog.
					@Override
					public void closeProgress() {
						Log.v(TAG, "------->>>>>>>>realNameVerify closeProgress........... ");
						mContent = "实名认证后才能正常进入游戏,是否继续?";
						mAction = REAL_NAME;
						mHandler.sendEmptyMessage(TIP);
					}

					@Override
					public void onFailure() {
						Log.v(TAG, "------->>>>>>>>realNameVerify onFailure........... ");
						mContent = "实名认证后才能正常进入游戏,是否继续?";
						mAction = REAL_NAME;
						mHandler.sendEmptyMessage(TIP);
					}
				});
	}

	private void showTipDialog(String content, final int action) {

		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("提示");
		builder.setMessage(content);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		// Not cancelable, so the back key cannot dismiss it, and the user must choose one of the
		// two buttons.
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				// Only LOGIN and REAL_NAME are ever passed, so any other value retries
				// verification.
				if (action == LOGIN) {
					mHandler.sendEmptyMessage(LOGIN);
				} else {
					mHandler.sendEmptyMessage(REAL_NAME);
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Declining ends the whole process immediately.
				System.exit(0);
			}
		}).show();

	}

	public void onExit() {
		Log.i(TAG, "------->>>>>>>>onExit........... ");
		// Before onCreate there is no activity for the exit dialog, so the call is ignored.
		if (mActivity == null) {
			return;
		}
		// The SDK exit prompt is shown from the UI thread, whatever thread called onExit.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// 退出回调
				MiCommplatform.getInstance().miAppExit(mActivity,new OnExitListner() {
					@Override
					public void onExit(int code) {
						Log.i(TAG, "------->>>>>>>>miAppExit code........... " + code);
						// exit confirmed by the SDK
						if (code == 10001) {
							mActivity.finish();
							android.os.Process.killProcess(android.os.Process.myPid());
						}
					}
				});
			}
		});
	}

}
