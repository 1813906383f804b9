/*
 * Dispatches command strings, together with fixed argument slots, to the activity stored by init,
 * cast to AppActivity, or to device and build information. callFunc answers with a string and
 * sdkCallFunc answers with an int, and both catch any exception. callLuaFunction passes a command
 * and two arguments to native code. init must run before any command that reaches the activity;
 * before that, the null activity throws and the caller gets "error" or -1.
 */
package org.cocos2dx.lua;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.format.Formatter;
import android.util.Log;

public class GameHelper {
	/**
	 * Created lazily on the first getInstance call; every other member is static and does not use
	 * it.
	 */
	private static GameHelper instance;
	/**
	 * Shared by all commands that reach the activity; those commands cast it to AppActivity, so
	 * any other Activity type throws ClassCastException, which the caller's catch block handles.
	 */
	private static Activity sActivity;
	private static final String TAG = "gamesdk";

	public static GameHelper getInstance() {
		if (instance == null) {
			instance = new GameHelper();
		}
		return instance;
	}

	public static void init(Activity activity) {
		Log.d(TAG, "GamelHelper init");
		sActivity = activity;
	}

	/**
	 * Every branch returns a string, and commands that match no branch are passed with all their
	 * arguments to AppActivity.callFunc. A null cmd throws at the first equals and returns
	 * "error".
	 */
	public static String callFunc(String cmd, String arg1, int arg2,
			float arg3, String arg4) {
		Log.d("gamecore", "== callFunc ==" + cmd + ",arg1:" + arg1 + ",arg2:"
				+ arg2 + ",arg3:" + arg3 + ",arg4:" + arg4);
		try {
			// Example: "system_version" on a device whose release is 13 gives "android_13" without
			// touching the activity.
			if (cmd.equals("getSwitchAccountInfo"))
				return ((AppActivity) sActivity).getSwitchAccountInfo();
			else if (cmd.equals("getuiId"))
				return "";
			else if (cmd.equals("getDeviceName"))
				return Build.BRAND + "_" + Build.DEVICE + "(" + Build.MODEL
						+ ")";
			else if (cmd.equals("ip"))
				return Formatter.formatIpAddress(((AppActivity) sActivity)
						.getWifiManager().getConnectionInfo().getIpAddress());
			else if (cmd.equals("app_name"))
				return ((AppActivity) sActivity).getApplicationName();
			else if (cmd.equals("package_name"))
				return sActivity.getPackageName();
			else if (cmd.equals("package_version"))
				return sActivity.getPackageManager().getPackageInfo(
						sActivity.getPackageName(), 0).versionName;
			else if (cmd.equals("system_version"))
				return "android_" + Build.VERSION.RELEASE;
			else if (cmd.equals("carrier_name"))
				return "其它";
			else if (cmd.equals("channel"))
				return ((AppActivity) sActivity).getChannel();
			else
				return ((AppActivity) sActivity).callFunc(cmd, arg1, arg2, arg3,
						arg4);
		} catch (Exception e) {
			// Any failure, such as a null activity or the NameNotFoundException declared by
			// getPackageInfo, becomes the plain string "error", which cannot be told apart from a
			// real value equal to "error".
			Log.i(TAG, "Exception===" + cmd);
			return "error";
		}
	}

	
	/**
	 * Query commands return 0 or 1, or the int their call returns. Action commands run and then
	 * fall to the final return -1, as do unknown commands and exceptions, so -1 does not mean
	 * failure here.
	 */
	public static int sdkCallFunc(String cmd, String arg1, int arg2,
			float arg3, String arg4) { // sdk login etc.
		Log.d(TAG, "== sdkCallFunc ==" + cmd + ",arg1:" + arg1 + ",arg2:"
				+ arg2 + ",arg3:" + arg3 + ",arg4:" + arg4);
		try {
			// Example: "isLogout" returns 1 when AppActivity.isLogout() is true, while "login"
			// calls login() and then returns -1.
			if (cmd.equals("login"))
				((AppActivity) sActivity).login();
			else if (cmd.equals("logout"))
				((AppActivity) sActivity).logout();
			else if (cmd.equals("sdkInit"))
				((AppActivity) sActivity).sdkInit();
			else if (cmd.equals("switchAccount"))
				((AppActivity) sActivity).switchAccount();
			else if (cmd.equals("switchAccount2"))
				((AppActivity) sActivity).switchAccount2();
			else if (cmd.equals("isSwitchAccount"))
				return ((AppActivity) sActivity).isSwitchAccount() ? 1 : 0;

			else if (cmd.equals("isLogout"))
				return ((AppActivity) sActivity).isLogout() ? 1 : 0;
			else if (cmd.equals("isShowAccountCenter"))
				return ((AppActivity) sActivity).isShowAccountCenter() ? 1 : 0;
			else if (cmd.equals("showAccountCenter"))
				((AppActivity) sActivity).showAccountCenter();
			else if (cmd.equals("deleteAccount"))
				((AppActivity) sActivity).deleteAccount();
			else if (cmd.equals("exit"))
				((AppActivity) sActivity).gameexit();
			else if (cmd.equals("sdkexit"))
				((AppActivity) sActivity).sdkexit();
			else if (cmd.equals("submitExtraData"))
				((AppActivity) sActivity).submitExtraData(arg1);
			else if (cmd.equals("pay"))
				((AppActivity) sActivity).pay(arg1);
			else if (cmd.equals("wifiState"))
				return ((AppActivity) sActivity).getWifiManager()
						.getWifiState();
			else if (cmd.equals("signalStrength"))
				return AppActivity.getSignalStrength();
			else if (cmd.equals("batteryLevel"))
				return AppActivity.getBatteryLevel();
			else if (cmd.equals("openUrl")) {
				// If no installed app handles the URI, startActivity throws
				// ActivityNotFoundException, which is caught below, and the method still returns
				// -1.
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(arg1));
				sActivity.startActivity(intent);
			} else if (cmd.equals("copyToClipboard")) // 复制粘贴板
				((AppActivity) sActivity).copyToClipboard(arg1);
			else if (cmd.equals("lineShare")) // line
				((AppActivity) sActivity).shareLine(arg1);
			else if (cmd.equals("facebookShare")) // face
				((AppActivity) sActivity).shareFaceBook(arg1);
			else if (cmd.equals("facebookInvite")) // face
				((AppActivity) sActivity).InviteFaceBook(arg1);
			else if (cmd.equals("contactCustomer"))
				((AppActivity) sActivity).contactCustomer();
			else if (cmd.equals("upgradeAccount"))
				((AppActivity) sActivity).upgradeAccount(arg1);
			else if (cmd.equals("delink"))
				((AppActivity) sActivity).deletelink(arg1);
			else if (cmd.equals("voteapp"))
				((AppActivity) sActivity).voteApp();
			else if (cmd.equals("bindPhone"))
				((AppActivity) sActivity).bindPhone(arg1);
			else if (cmd.equals("requestVfCode")) // 获取验证码
				((AppActivity) sActivity).requestVfcode(arg1);
			else if (cmd.equals("isBindPhone")) // 检查手机是否绑定
				((AppActivity) sActivity).isBindPhone();
			else if (cmd.equals("trackevent"))
				((AppActivity) sActivity).trackEvent(arg1);
			else if (cmd.equals("trackevent2"))
				((AppActivity) sActivity).trackEvent2(arg1);
			else if (cmd.equals("shareUrl"))
				((AppActivity) sActivity).shareUrl(arg1);
			else if (cmd.equals("trackeventpurchase"))
				((AppActivity) sActivity).trackEventPurchase(arg1);
			else if (cmd.equals("userproto"))
				((AppActivity) sActivity).showUserProto();
			else if (cmd.equals("audioInit")) // 语音
				return 0;
			else if (cmd.equals("audioStart"))
				return 0;
			else if (cmd.equals("audioStop")) {
				// nothing to do, falls through to -1
			} else if (cmd.equals("audioSetVolume")) {
				// nothing to do, falls through to -1
			} else if (cmd.equals("audioGetVolume"))
				return 0;
			else if (cmd.equals("audioIsRecording"))
				return 1;
			else {
				// Unmatched commands are only logged; nothing runs for them.
				Log.i(TAG, "sdkCallFunc_todo==" + cmd);

			}

		} catch (Exception e) {
			// The exception is logged by command name only and then swallowed.
			Log.i(TAG, "Exception===" + cmd);
		}
		// This single exit serves action commands, the audio commands without their own return,
		// unknown commands and failures.
		return -1;
	}

	/**
	 * Throws UnsatisfiedLinkError if the library that provides nativeCallLuaFunc is not loaded,
	 * and nothing here catches it.
	 */
	public static void callLuaFunction(String cmd, int arg0, String arg1) {
		nativeCallLuaFunc(cmd, arg0, arg1);
	}

	private native static void nativeCallLuaFunc(String cmd, int arg0,
			String arg1);
}
