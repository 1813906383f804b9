/*
 * Holds one role's name, server, level, gid, area and state, which chained setters fill in, and
 * posts them to "/kkpart". If the user is logged out, submitting sends them to login and posts
 * nothing. Otherwise it converts the object to a map through Gson, copies gid, name, level and
 * server into NPCProxy, and sends the request. On success it fires an analytics event chosen by
 * state. On failure it schedules the same submit again after one second, so each failed post leads
 * to another try.
 */
package com.pelrovia.tukhaidang.sdk.commerce.npc;

import android.content.Context;
import android.util.Log;

import androidx.arch.core.executor.ArchTaskExecutor;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.pelrovia.tukhaidang.sdk.core.practical.http.HttpUtils;
import com.pelrovia.tukhaidang.sdk.core.universal_model.LoggingModel;
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver;
import com.pelrovia.tukhaidang.sdk.extra.analytics.AnalyticsEventUtil;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import kotlin.Unit;

public class NPCModel {

    /**
     * Tag for the request callback logs below.
     */
    private static final String TAG = "UpLoadPartBean";

    /**
     * Codes that createRole, logIn and upLoad store in state; because they are static, Gson leaves
     * them out of the posted map.
     */
    public static final String createRole = "1";
    public static final String login = "2";
    public static final String upLoad = "3";
    /**
     * These serialized names become the request parameter keys built in submitting.
     */
    @SerializedName("name")
    private String name = "";
    @SerializedName("server")
    private String server = "";
    @SerializedName("level")
    private String level = "";
    @SerializedName("gid")
    private String gid = "";
    @SerializedName("area")
    private String area = "";
    @SerializedName("state")
    private String state = "";

    /**
     * Runs submitting once more after 1000 ms; each call makes its own Timer, and the task moves
     * to the main thread before resubmitting with the same context.
     */
    private void roleUploadLooper(Context context) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // One run only: its thread ends here
                timer.cancel();
                ArchTaskExecutor.getInstance().executeOnMainThread(() -> {
                    // 再次上传一次角色信息
                    submitting(context);
                });
            }
        }, 1000L);
    }

    /**
     * 获取用户id
     *
     * @return 用户id
     */
    private String userId() {
        LoggingModel logInUser = TuhDangSaver.getLogInUser();
        // Gives an empty string when no user is logged in or when the stored id is null.
        String id = (logInUser == null ) ? "" : logInUser.getUserid();
        return (id == null) ? "" : id;
    }


    /**
     * 获取用户token
     *
     * @return 用户token
     */
    private String userToken() {
        LoggingModel logInUser = TuhDangSaver.getLogInUser();
        return (logInUser == null) ? "" : logInUser.getToken();
    }

    /**
     * createRole, logIn and upLoad only set state to their code and return this, so they can sit
     * in a setter chain before submitting.
     */
    public NPCModel createRole() {
        this.state = createRole;
        return this;
    }

    /**
     * Each getter turns a null passed to its setter into an empty string.
     */
    public String getArea() {
        return area == null ? "" : area;
    }

    public String getGid() {
        return gid == null ? "" : gid;
    }

    public String getLevel() {
        return level == null ? "" : level;
    }

    public String getName() {
        return name == null ? "" : name;
    }

    public String getServer() {
        return server == null ? "" : server;
    }

    public String getState() {
        return state == null ? "" : state;
    }

    public NPCModel logIn() {
        this.state = login;
        return this;
    }

    public NPCModel setArea(String area) {
        this.area = area;
        return this;
    }

    public NPCModel setGid(String gid) {
        this.gid = gid;
        return this;
    }

    public NPCModel setLevel(String level) {
        this.level = level;
        return this;
    }

    public NPCModel setName(String name) {
        this.name = name;
        return this;
    }

    public NPCModel setServer(String server) {
        this.server = server;
        return this;
    }

    public NPCModel setState(String state) {
        this.state = state;
        return this;
    }

    // 此处做提交上去操作
    public void submitting(Context context) {
        if (TuhDangScrip.userEvent().isLogOut()) {
            TuhDangScrip.userEvent().onLogin(context,null);
            return;
        }

        // The round trip through JSON yields a map keyed by the serialized names: name, server,
        // level, gid, area and state.
        Map<String,Object> params =  GsonUtils.fromJson(GsonUtils.toJson(this), Map.class);

        // The getters are used so NPCProxy receives empty strings instead of nulls; area is posted
        // but not forwarded here.
        NPCProxy.getInstance().roleInfoGid(getGid());
        NPCProxy.getInstance().roleInfoRoleName(getName());
        NPCProxy.getInstance().roleInfoLevel(getLevel());
        NPCProxy.getInstance().roleInfoServer(getServer());

        HttpUtils.newInstance()
                .onUrl("/kkpart")
                .addParams(params)
                .posStringJava(TuhDangScrip.getContext(), true, (res) -> {
                    Log.d(TAG, "onResultRaw: ");

                    // Reads the raw field, so a null state or any code other than "1" takes the
                    // roleEvent branch with the current level.
                    if (NPCModel.createRole.equals(this.state)){
                        AnalyticsEventUtil.getInstance().createRoleEvent();
                    }else {
                        try {
                            AnalyticsEventUtil.getInstance().roleEvent(this.getLevel());
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }

                    // The callbacks are Kotlin functions, so each one returns Unit.INSTANCE.
                    return Unit.INSTANCE;
                }, (e) -> {
                    Log.d(TAG, "onError: " + e.getMessage());
                    // 失败后延时重新上传信息
                    roleUploadLooper(context);

                    return Unit.INSTANCE;
                });
    }

    public NPCModel upLoad() {
        this.state = upLoad;
        return this;
    }
}
