/*
 * Holds the parameters of one payment or order-query request and turns them into a JSON string, or
 * a string-to-string map, keyed by the @SerializedName names. Callers fill the fields through the
 * full constructor or the setters, then call orderInfo() or toMap(). The Google Pay query flag is
 * not a field here but lives in the GooglePayHolder instance, so it is shared across instances and
 * never appears in the JSON.
 */
package com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.GsonUtils;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class PlayingModel implements Serializable {
    /**
     * Static, so Gson's default settings leave it out of orderInfo() output.
     */
    public static final String TAG = "PayParam";

    @SerializedName("changeid")
    private String mPayId = "";

    @SerializedName("order")
    private String mOrder = "";

    @SerializedName("pay")
    private String mPayType = "";

    @SerializedName("money")
    private String mMoney = "";

    @SerializedName("level")
    private String mLevel = "";

    @SerializedName("rolename")
    private String mRoleName = "";

    @SerializedName("role_id")
    private String mRoleId = "";

    @SerializedName("server")
    private String mServer = "";

    @SerializedName("info")
    private String mInfo = "";

    @SerializedName("ext")
    private String mExt = "";

    @SerializedName("extV2")
    private String mExtV2 = "";

    @SerializedName("uid")
    private String mUId = "";

    @SerializedName("token")
    private String mToken = "";

    /**
     * These final values are computed whenever an instance is created, including the no-arg one.
     * AppUtils and TuhDangScrip.getContext() must therefore be usable before any PlayingModel is
     * built, and a null context throws here.
     */
    @SerializedName("appname")
    private final String mAppName = AppUtils.getAppName();

    @SerializedName("type")
    private final String mType = "android";

    @SerializedName("desc")
    private final String mDesc = TuhDangScrip.getContext().getPackageName();

    @SerializedName("source")
    private final String mSource = "android";

    @SerializedName("onlyQueryHistory")
    private boolean mOnlyQueryHistory = false;

    /**
     * Arguments are stored without null checks. Some getters later turn null into "", while
     * getExt, getPayType, getToken and getUId return it as is.
     */
    public PlayingModel(String payId, String order, String payType, String money, String level, String roleName, String roleId, String info, String ext, String extV2, String server, String uid, String token, boolean onlyQueryHistory) {
        mPayId = payId;
        mOrder = order;
        mPayType = payType;
        mMoney = money;
        mLevel = level;
        mRoleName = roleName;
        mRoleId = roleId;
        mInfo = info;
        mExt = ext;
        mExtV2 = extV2;
        mServer = server;
        mUId = uid;
        mToken = token;
        mOnlyQueryHistory = onlyQueryHistory;
    }


    public PlayingModel() {
    }

    public String getAppName() {
        return mAppName;
    }

    public String getDesc() {
        return mDesc;
    }

    /**
     * May return null if null was passed in, unlike getInfo and the other null-guarded getters.
     */
    public String getExt() {
        return mExt;
    }

    public String getInfo() {
        return mInfo == null ? "" : mInfo;
    }

    public String getLevel() {
        return mLevel == null ? "" : mLevel;
    }

    public String getMoney() {
        return mMoney == null ? "" : mMoney;
    }

    public String getOrder() {
        return mOrder == null ? "" : mOrder;
    }

    public String getPayId() {
        return mPayId == null ? "" : mPayId;
    }

    public String getPayType() {
        return mPayType;
    }

    public String getRoleId() {
        return mRoleId == null ? "" : mRoleId;
    }

    public String getRoleName() {
        return mRoleName == null ? "" : mRoleName;
    }

    public String getServer() {
        return mServer == null ? "" : mServer;
    }

    public String getToken() {
        return mToken;
    }

    public String getType() {
        return mType;
    }

    public String getUId() {
        return mUId;
    }

    /**
     * Serializes every non-static field, including the fixed appname/type/desc/source values,
     * vouchersid and the onlyQueryHistory boolean.
     */
    public String orderInfo() {
        return GsonUtils.toJson(this);
    }


    /**
     * Package-private but still serialized, under the key "vouchersid".
     */
    @SerializedName("vouchersid")
    String vouchersId = "";

    public String getVouchersId() {
        return vouchersId;
    }

    public void setVouchersId(String vouchersId) {
        this.vouchersId = vouchersId;
    }

    public void setPayId(String payId) {
        mPayId = payId;
    }

    public void setPayType(String payType) {
        mPayType = payType;
    }

    public String getSource() {
        return mSource;
    }

    /**
     * If parsing throws, or fromJson returns null so putAll throws, the error is printed and the
     * empty map is returned. Callers therefore never receive null.
     */
    private static Map<String, String> toMap(String toJsonString) {
        Map<String, String> map = new HashMap<>();
        try {
            map.putAll(GsonUtils.fromJson(toJsonString, new TypeToken<Map<String, String>>() {
            }.getType()));
            return map;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public Map<String, String> toMap() {
        return toMap(orderInfo());
    }

    /**
     * Sets shared holder state rather than this object, so the value affects every PlayingModel
     * that reads it.
     */
    public void toQueryGooglePayOder(boolean toQueryGooglePayOr) {
        GooglePayHolder.getInstance().setToQueryGooglePayOrder(toQueryGooglePayOr);
    }

    public boolean getToQueryGooglePayOrder() {
        return GooglePayHolder.getInstance().getToQueryGooglePayOrder();
    }

    public boolean isOnlyQueryHistory() {
        return mOnlyQueryHistory;
    }
}
