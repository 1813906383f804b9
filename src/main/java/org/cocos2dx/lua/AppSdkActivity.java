/*
 * Bridges a script-driven game activity to the SDK. The game calls the overridden methods with
 * strings delimited by '#', '&' or '|', and the methods split them by position and forward the
 * fields to SDK login, logout, role reporting and payment. Results go back to the script through
 * GameHelper.callLuaFunction with a callback name, a status number and a payload. When is_test is
 * set, most entry points return before touching the SDK. Calls that use SDK screens are posted
 * with runOnUiThread.
 */
package org.cocos2dx.lua;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.pelrovia.tukhaidang.sdk.commerce.shop.proxy.ShopMotive;
import com.pelrovia.tukhaidang.sdk.core.practical.AppInfo;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

public class AppSdkActivity extends AppActivity {
    private Application myApp;

    private boolean is_sdk_init = false;
    private boolean is_sdk_login = false;
    private boolean is_switch_login = false;
    private boolean is_switching = false;
    private boolean is_game_login = false;
    private boolean is_game_logout = false;

    private String Uid = "";
    private String Sid = "";

    private boolean is_test = false;

    private String Channel = "";

    private String TAG = "xlzyn";
    /**
     * These are the state values sent with the role upload; submitExtraData maps script situations
     * 5, 1 and 2 onto them.
     */
    public String TYPE_CREATE_ROLE = "1";
    public String TYPE_ENTER_GAME = "2";
    public String TYPE_LEVEL_UP = "3";

    private static final String appKey = "YOUR_APP_KEY";
    private static final String appId = "YOUR_APP_ID";

    /**
     * Writes the message to the log only.
     */
    private void showTips(String str) {
        Log.d("xlzTai", "showToast msg:" + str);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myApp = (Application) this.getApplicationContext();
        // Read once at creation; getChannel returns this cached value.
        Channel = AppInfo.gameChannel();
        if (!is_test) {
            initListener();
            // Fires when the user signs out inside the SDK's own screens. It sends the same
            // callback, status 2 with an empty payload, that logout sends, so the script handles
            // both cases alike.
            TuhDangScrip.userEvent().setUserLoginExit(() -> {
                showTips("onCreate: 用户在sdk内部 退出了游戏账号 ");
                GameHelper.callLuaFunction("sdk_back_login_out", 2, "");
            });
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override

    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i("xlzcn", "dispatchKeyEvent-----" + event.getKeyCode());
        //按下返回建
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
              // Only the first down event of the back key is consumed and turned into the
              // exit-dialog callback. Repeats from holding the key, and the key-up, still go to
              // super.
              GameHelper.callLuaFunction( "sdkBackGamePopExitDialog" , 0 , "退出游戏");
              return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Sends the exit callback with status 1, the same one that sdkexit sends.
        GameHelper.callLuaFunction("sdk_back_exit", 1, "");
    }

    @Override
    public void shareUrl( String url) {
        showTips("shareUrl " + url);
        // The pipe is escaped because split takes a regex, and the url needs at least one '|' or
        // reading index 1 throws. For example, "Title|Text" gives title "Title" and message
        // "Text".
        String[] url_list = url.split("\\|");
        String title = url_list[0];
        final String message = url_list[1];
        showTips("shareUrl " + message);
        showTips("shareUrl " + title);
    }

    void BackToGameLogin() {

    }

    @Override
    public void sdkInit() {

        GameHelper.callLuaFunction("sdk_back_sdk_init", 1, "");

    }

    @Override
    public void login() {

        // Set on the calling thread before the UI hop, so it is true even when is_test makes the
        // runnable return.
        is_game_login = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTips("sdklogin ===================");
                if (is_test) {
                    return;
                }
                TuhDangScrip.userEvent().onLogin(AppSdkActivity.this, loginResult -> {
                    showTips("onLoginSuccess:  用户已登录 $res");
                    // Concatenation turns the result into text, giving "null" if the SDK passes
                    // null.
                    String loginResultJson = "" + loginResult;
                    showTips("login success " + loginResultJson);
                    // is_sdk_login is set only here, in the successful login callback.
                    is_sdk_login = true;
                    GameHelper.callLuaFunction("sdk_back_login", 1, loginResultJson);
                });
            }
        });


    }

    @Override
    public void logout() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showTips("sdklogout ===================");

                if (is_test) {
                    return;
                }
                // Set only after the is_test check, unlike is_game_login in login.
                is_game_logout = true;
                showTips("sdklogout ===================2");
                TuhDangScrip.userEvent().onExitLogin(AppSdkActivity.this);
                // The script is told of the logout right after onExitLogin returns.
                GameHelper.callLuaFunction("sdk_back_login_out", 2, "");

            }
        });


    }

    private void initListener() {

    }

    @Override
    public void sdkexit() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameHelper.callLuaFunction("sdk_back_exit", 1, "");
            }
        });

    }


    @Override
    public void switchAccount() {

        // Switching account is handled entirely as a logout, so the script receives
        // sdk_back_login_out with status 2.
        logout();

    }

    @Override
    public void upgradeAccount( String data) {

    }

    @Override
    public boolean isLogout() {
        return true;
    }

    @Override
    public void trackEvent(String data) {

    }

    @Override
    public void trackEvent2(String data) {

    }

    @Override
    public void showAccountCenter() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_test) {
                    return;
                }
            }
        });

    }

    @Override
    public void bindPhone( String data) {
        Log.i("xlzcn", "info:" + data);
        // data needs at least three '&'-separated parts; with fewer, the indexing throws inside
        // the UI runnable.
        String lua_data_list[] = data.split("&");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (is_test) {
                    return;
                }
                String s = lua_data_list[1];
                String m = lua_data_list[0];
                String l = lua_data_list[2];
            }
        });
    }

    @Override
    public void requestVfcode( String data) {
        showTips("info:" + data);
        String lua_data_list[] = data.split("&");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_test) {
                    return;
                }
                String p = lua_data_list[1];
                String k = lua_data_list[0];
            }
        });
    }

    @Override
    public void isBindPhone() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_test) {
                    return;
                }
            }
        });
    }

    @Override
    public void deleteAccount() {

    }

    @Override
    public void submitExtraData( String info) {
        int situation = 0;
        String logtype = "";
        String type = "";/// 1 创建角色 2 进入游戏 3 角色升级
        String roleSvrId = "";
        String roleId = "";
        String userCreateTimeMs = "";
        String roleName = "";
        String vip = "";

        String roleCreateTimeS = "";
        String gm = "";
        String Level = "1";/// 角色等级
        String Gid = "1";/// 游戏ID
        String Name = "";/// 角色名
        String Area = "";/// 区服ID
        String Server = "";
        Log.i("xlzcn", "info:" + info);
        // Fields by position: 0 situation, 1 area, 2 server, 3 game id, 4 name, 5 user creation
        // time in ms, 6 level, 7 role creation time, 8 role id, 9 vip, 10 role server id, 11 log
        // type, 12 role name, 13 gender, and optional fields 14 to 17. At least 14 parts are
        // required, and split drops trailing empty parts, so empty fields at the end shorten the
        // array.
        String lua_info_map_list[] = info.split("#");
        Log.i("xlzcn", "info length:" + lua_info_map_list.length);
        situation =  Integer.parseInt(lua_info_map_list[0]);
        Level = lua_info_map_list[6];
        Gid = lua_info_map_list[3];
        Name = lua_info_map_list[4];
        Area = lua_info_map_list[1];
        Server = lua_info_map_list[2];
        roleId = lua_info_map_list[8];
        userCreateTimeMs = lua_info_map_list[5];
        // The parsed value is discarded, but a non-numeric value throws NumberFormatException and
        // ends the report. The same holds for vip below and for situation above.
        Long.parseLong(userCreateTimeMs);
        roleCreateTimeS = lua_info_map_list[7];
        vip = lua_info_map_list[9];
        Integer.parseInt(vip);
        roleSvrId = lua_info_map_list[10];
        logtype = lua_info_map_list[11];
        roleName = lua_info_map_list[12];
        String gender = lua_info_map_list[13];
        if (lua_info_map_list.length > 14) {
            String isUpgrade = lua_info_map_list[14];
        }
        if (lua_info_map_list.length > 15) {
            String changeMoney = lua_info_map_list[15];
        }
        if (lua_info_map_list.length > 16) {
            String reg_type = lua_info_map_list[16];// 注册类型
        }
        if (lua_info_map_list.length > 17) {
             gm = lua_info_map_list[17];// 是否是GM号
        }
        // Every index and parse above runs before this check, so malformed input throws even when
        // is_test is set.
        if (is_test) {
            return;
        }
        // For example, "1#..." gives situation 1 and state "2" (enter game). Any situation other
        // than 5, 1 or 2 is logged and not uploaded.
        if (situation == 5) {
            showTips("创建角色");
            type = TYPE_CREATE_ROLE;
        } else if (situation == 1) {
            showTips("进入游戏");
            type = TYPE_ENTER_GAME;
        } else if (situation == 2) {
            showTips("角色升级");
            type = TYPE_LEVEL_UP;
        } else {
            type = "";
        }
        if (type.isEmpty()) {
            showTips("不需要上报的数据 " + situation);
            return;
        }
        // Only level, game id, name, server, area and state reach the upload; the other parsed
        // fields stay local.
        TuhDangScrip.onGameRole().onUpLoadRole()
                .setLevel(Level).setGid(Gid).setName(Name).setServer(Server)
                .setArea(Area).setState(type)
                .submitting(this);
    }


    @Override
    public void InviteFaceBook( String type) {
        Log.i("xlzcn", "info:" + type);
        String lua_data_list[] = type.split("#");
        String kk = lua_data_list[0];
        String pp = lua_data_list[1];
    }

    @Override
    public String getChannel() {
        return Channel;
    }

    @Override
    public void shareFaceBook( String data) {

    }

    @Override
    public void contactCustomer() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_test) {
                    return;
                }
            }
        });
    }

    @Override
    public void pay( String data) {
        Log.i("ThreeKingdoms", "info:" + data);
        // productId, roleId, roleName, roleLevel, userLevel, areaId, vipLevel, productName, totalFee, currType, orderId, cpOrderId
        String lua_info_map_list[] = data.split("#");
        // Twelve parts are required; fewer throw here, on the calling thread, before any SDK call.
        String productId = lua_info_map_list[0];
        String roleId = lua_info_map_list[1];
        String roleName = lua_info_map_list[2];
        String roleLevel = lua_info_map_list[3];
        String userLevel = lua_info_map_list[4];

        String areaId = lua_info_map_list[5];
        String vipLevel = lua_info_map_list[6];
        String productName = lua_info_map_list[7];
        String money = lua_info_map_list[8];
        String currType = lua_info_map_list[9];

        String orderId = lua_info_map_list[10];
        String cpOrderId = lua_info_map_list[11];
        if (is_test) {
            return;
        }
        showTips("pay proid " + productId);
        showTips("pay price " + money);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (is_test) {
                    return;
                }

                // The ShopMotive callbacks only log the outcome, and nothing is sent back to the
                // script from them. ext receives a fixed "₫" string rather than the currType
                // field, extV2 receives index 10 and order receives index 11.
                TuhDangScrip.onPaying().onPlayingParam(new ShopMotive(){
                    @Override
                    public void success( String result ){
                        showTips("onCreate: 支付成功 ");
                    }
                    @Override
                    public void error(){
                        showTips("onCreate: 支付失败 ");
                    }
                })
                        .payId(productId)
                        .info(productName)
                        .money(money)
                        .level(roleLevel)
                        .roleName(roleName)
                        .roleId(roleId)
                        .order(cpOrderId)
                        .server(areaId)
                        .ext("₫")
                        .extV2(orderId)
                        .startPaying(AppSdkActivity.this);

            }
        });


        // Logged right after the payment runnable is posted; the outcome is known only through the
        // ShopMotive callbacks.
        showTips("pay ext ------------>" + orderId);
    }


    @Override
    public void voteApp() {

    }

}
