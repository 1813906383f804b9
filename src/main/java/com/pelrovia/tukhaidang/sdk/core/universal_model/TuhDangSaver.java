/*
 * Keeps the logged-in user and a saved account list in app preferences as JSON, with an in-memory
 * holder as the first place to look. Reads such as getToken and getUserid go through isLoginOut,
 * which loads the stored user into the holder when the holder is empty. saveLogInUser writes the
 * holder first, then preferences, and for a non-null user also merges it into the account list.
 * Passing null, as exitLogin does, stores an empty string instead.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model;

import android.util.Log;

import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil;

import ikidou.reflect.TypeBuilder;

import java.util.ArrayList;
import java.util.List;

public class TuhDangSaver {


    private final static String TAG = "TuhDangSaver";
    /**
     * 本地配置字段
     */
    private static final String LOG_IN_USER = "AuthUser";
    private static final String ACCOUNT = "account";
    private static final String UUID = "uuid";


    public static final String USER_OUT_OF_TOKEN = "user_out_of_token";
    public static final int REQUEST_HTTP_RESULT_CODE_400 = 400;

    /**
     * What is stored keeps the token only as the server sent it, encrypted for this device; the
     * decrypted one (mTokenPri) is made from it again on load.
     */
    private static final Gson STORED = GsonUtils.getGson().newBuilder()
            .addSerializationExclusionStrategy(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Matches by field name only, so a field named mTokenPri is skipped in every
                    // class this Gson writes, including each LoggingModel inside a serialized
                    // account list.
                    return f.getName().equals("mTokenPri");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();




    /**
     * Clears the holder and the stored user, but leaves the account list as it was.
     */
    public static void exitLogin() {
        saveLogInUser(null);
    }

    public static List<LoggingModel> getAccountList() {
        List<LoggingModel> accountList = new ArrayList<>();

        String profile = PreferenceUtil.getInstance().getCustomAppProfile(ACCOUNT);
        try {
            // TypeBuilder builds the List<LoggingModel> type so that Gson creates LoggingModel
            // elements. On a parse failure the stack trace is printed and the fresh, non-null list
            // is returned empty.
            List<LoggingModel> accounts = GsonUtils.fromJson(profile, TypeBuilder.newInstance(List.class).beginSubType(LoggingModel.class).endSubType().build());
            if (accounts != null) {
                accountList.addAll(accounts);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return accountList;
    }

    public static LoggingModel getLogInUser() {
        return LoggingModelHolder.getInstance().getLogInUser();
    }

    /**
     * @return 未登录时返回空字符串
     */
    public static String getToken() {
        if (isLoginOut()) {
            return "";
        }
        LoggingModel logInUser = LoggingModelHolder.getInstance().getLogInUser();
        if (logInUser == null) {
            return "";
        }
        return logInUser.getToken();
    }

    /**
     * @return 未登录时返回空字符串
     */
    public static String getUserid() {
        if (isLoginOut()) {
            return "";
        }
        LoggingModel logInUser = LoggingModelHolder.getInstance().getLogInUser();
        if (logInUser == null) {
            return "";
        }
        return logInUser.getUserid();
    }

    /**
     * Unlike getToken and getUserid, this skips isLoginOut, so it returns "" while the holder is
     * empty even if a user is stored.
     */
    public static String getUsername() {
        LoggingModel logInUser = LoggingModelHolder.getInstance().getLogInUser();
        if (logInUser == null) {
            return "";
        }
        return logInUser.getUser();
    }


    public static String getUuid() {
        return PreferenceUtil.getInstance().getCustomAppProfile(UUID);
    }

    /**
     * 内存中没有登录用户时，从本地配置读取登录用户信息，再赋到数据持有者
     *
     * @return true 是未登录
     */
    public static boolean isLoginOut() {
        if (LoggingModelHolder.getInstance().getLogInUser() == null) {
            String profile = PreferenceUtil.getInstance().getCustomAppProfile(LOG_IN_USER);
            try {
                // If parsing throws, the stack trace is printed and the holder stays empty, so the
                // method then reports logged out.
                LoggingModel user = GsonUtils.fromJson(profile, LoggingModel.class);
                LoggingModelHolder.getInstance().setLogInUser(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return LoggingModelHolder.getInstance().getLogInUser() == null;
    }

    /**
     * 同时保存到内存和本地配置，并更新account列表；传入null时清除登录用户
     */
    public static void saveLogInUser(LoggingModel logInUser) {
        LoggingModelHolder.getInstance().setLogInUser(logInUser);
        // Tests the holder after setting it, so this branch depends on what the holder kept rather
        // than on the argument alone.
        if (LoggingModelHolder.getInstance().getLogInUser() == null) {
            PreferenceUtil.getInstance().addCustomAppProfile(LOG_IN_USER, "");
        } else {
            if (logInUser != null) {
                // Runs before the user is written so that the timestamp set in setAccount is also
                // part of the stored user.
                setAccount(logInUser);
            }
            PreferenceUtil.getInstance().addCustomAppProfile(LOG_IN_USER, GsonUtils.toJson(STORED, logInUser));
        }
    }

    private static void setAccount(LoggingModel logInUser) {
        if (logInUser == null) {
            return;
        }
        List<LoggingModel> accountList = new ArrayList<>(TuhDangSaver.getAccountList());
        //赋值最后登录时间，方便排序
        logInUser.setLastLogInTime(System.currentTimeMillis());
        int index = -1;
        for (int i = 0; i < accountList.size(); i++) {
            // Entries count as the same account when their toString() values are equal. A match is
            // replaced in place; otherwise the user is appended.
            if (accountList.get(i).toString().equals(logInUser.toString())) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            accountList.set(index, logInUser);
        } else {
            accountList.add(logInUser);
        }
        Log.d(TAG, "setAccount: " + accountList.size());
        PreferenceUtil.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(STORED, LoggingModel.order(accountList)));
    }


    public static void setAccounts(List<LoggingModel> loggingModels) {
        // Replaces the whole stored list with a copy of the argument; nothing is merged.
        ArrayList<LoggingModel> accountList = new ArrayList<>(loggingModels);
        PreferenceUtil.getInstance().addCustomAppProfile(ACCOUNT, GsonUtils.toJson(STORED, LoggingModel.order(accountList)));
    }


    public static void setUuid(String uuid) {
        // A null uuid is ignored, which keeps any previously stored value.
        if (uuid == null) {
            return;
        }
        PreferenceUtil.getInstance().addCustomAppProfile(UUID, uuid);
    }
}
