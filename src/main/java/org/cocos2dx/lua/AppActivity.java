package org.cocos2dx.lua;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: Lua reaches it through GameHelper. The SDK's own commands are plain here
 * and done by the SDK's subclass (AppSdkActivity); the device queries and actions the game needs
 * whatever the SDK are done here.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameHelper.init(this);
    }

    // ---- SDK commands (the SDK's subclass does them) ----

    public void sdkInit() {
    }

    public void login() {
    }

    public void logout() {
    }

    public void switchAccount() {
    }

    public void sdkexit() {
    }

    public boolean isLogout() {
        return false;
    }

    public void submitExtraData(String info) {
    }

    public void pay(String data) {
    }

    public String getChannel() {
        return "";
    }

    public void showAccountCenter() {
    }

    public void deleteAccount() {
    }

    public void upgradeAccount(String data) {
    }

    public void bindPhone(String data) {
    }

    public void requestVfcode(String data) {
    }

    public void isBindPhone() {
    }

    public void contactCustomer() {
    }

    public void trackEvent(String data) {
    }

    public void trackEvent2(String data) {
    }

    public void shareUrl(String url) {
    }

    public void shareFaceBook(String data) {
    }

    public void InviteFaceBook(String data) {
    }

    public void voteApp() {
    }

    // ---- the game's own ----

    /** Switching account is logging out, then straight back to the log-in. */
    public void switchAccount2() {
        logout();
        login();
    }

    /** Accounts can be switched (switchAccount, switchAccount2). */
    public boolean isSwitchAccount() {
        return true;
    }

    /** No account-centre button in the game: the SDK shows its own. */
    public boolean isShowAccountCenter() {
        return false;
    }

    /** Nothing to tell Lua about a switch: the SDK's log-in answers with the new account. */
    public String getSwitchAccountInfo() {
        return "";
    }

    /** Lua's queries that GameHelper doesn't answer itself: none known, so an empty answer. */
    public String callFunc(String cmd, String arg1, int arg2, float arg3, String arg4) {
        Log.i(TAG, "callFunc unknown: " + cmd);
        return "";
    }

    public WifiManager getWifiManager() {
        return (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public String getApplicationName() {
        return getApplicationInfo().loadLabel(getPackageManager()).toString();
    }

    public void copyToClipboard(String text) {
        runOnUiThread(() -> {
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        });
    }

    /** Opens LINE's share screen (or the browser) with the text. */
    public void shareLine(String text) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://line.me/R/share?text=" + Uri.encode(text)));
        startActivity(intent);
    }

    /** No account links are kept on the game's side. */
    public void deletelink(String data) {
        Log.i(TAG, "deletelink: " + data);
    }

    /** The SDK reports purchases itself; the game only logs it. */
    public void trackEventPurchase(String data) {
        Log.i(TAG, "trackEventPurchase: " + data);
    }

    /** The user agreement is shown by the SDK's log-in screen. */
    public void showUserProto() {
        Log.i(TAG, "showUserProto");
    }

    public void gameexit() {
        runOnUiThread(this::finish);
    }

    /** The network's signal level, 0 (none) to 4. */
    public static int getSignalStrength() {
        Context ctx = getContext();
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return 0;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifi = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            return WifiManager.calculateSignalLevel(wifi.getConnectionInfo().getRssi(), 5);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            SignalStrength s = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getSignalStrength();
            return s == null ? 0 : s.getLevel();
        }
        return 0;
    }

    /** The battery's charge in percent. */
    public static int getBatteryLevel() {
        BatteryManager bm = (BatteryManager) getContext().getSystemService(Context.BATTERY_SERVICE);
        return bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
    }
}
