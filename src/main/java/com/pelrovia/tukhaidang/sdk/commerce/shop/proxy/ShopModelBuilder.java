/*
 * Collects payment fields through chained setters and turns them into a PlayingModel when
 * startPaying is called. startPaying sends a logged-out user to login. Otherwise checkInfo builds
 * a model and names a missing required field; a missing field blocks the launch with a toast, and
 * a complete model opens ShopActivity. Every field starts empty except three: mExt starts as "$",
 * and the user id and token are read from TuhDangSaver when the builder is created.
 */
package com.pelrovia.tukhaidang.sdk.commerce.shop.proxy;

import android.app.Activity;

import com.blankj.utilcode.util.LogUtils;
import com.pelrovia.tukhaidang.sdk.R;
import com.pelrovia.tukhaidang.sdk.commerce.shop.ShopActivity;
import com.pelrovia.tukhaidang.sdk.core.practical.ToastView;
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangSaver;
import com.pelrovia.tukhaidang.sdk.core.universal_model.deal_param.PlayingModel;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

/**
 * Class description:相当于工厂类用于生成{@link PlayingModel}中的要素
 */
public class ShopModelBuilder {
    private String mPayId = "";
    private String mOrder = "";
    private String mPayType = "";
    private String mMoney = "";
    private String mLevel = "";
    private String mRoleName = "";
    private String mRoleId = "";
    private String mServer = "";
    private String mInfo = "";
    /**
     * Default ext when the caller sets none; checkInfo never tests it.
     */
    private String mExt = "$";
    private String mExtV2 = "";
    /**
     * Read once at construction, so a login after the builder exists is not picked up unless uId
     * and token are set.
     */
    private String mUId = TuhDangSaver.getUserid();
    private String mToken = TuhDangSaver.getToken();
    /**
     * When true, checkInfo skips every required-field test.
     */
    private boolean mOnlyQueryHistory = false;

    public ShopModelBuilder() {
    }

    /**
     * 检查所有必需元素是否已经被设置
     *
     * @return 缺失元素的提示, 均已设置时为空串
     */
    private String checkInfo() {
        // A model is built here only to read its values; startPaying builds a second one with the
        // same values for the launch.
        PlayingModel model = create();

        // 只查询历史时无需检查
        if (model.isOnlyQueryHistory()) {
            // An empty string means nothing is missing, the same result as a complete order.
            return "";
        }
        // Each missing field overwrites the hint, so only the last one in check order is reported. With
        // PayId and Server both empty, the hint is "what is the Server". PayType, Ext, ExtV2, UId
        // and Token are never checked.
        String missingHint = "";

        if (model.getPayId().isEmpty()) {
            missingHint = "what is the PayId";
        }
        if (model.getOrder().isEmpty()) {
            missingHint = "what is the Order";
        }
        if (model.getMoney().isEmpty()) {
            missingHint = "what is the Money";
        }
        if (model.getLevel().isEmpty()) {
            missingHint = "what is the Level";
        }
        if (model.getRoleName().isEmpty()) {
            missingHint = "what is the RoleName";
        }
        if (model.getRoleId().isEmpty()) {
            missingHint = "what is the RoleId";
        }
        if (model.getInfo().isEmpty()) {
            missingHint = "what is the Info";
        }
        if (model.getServer().isEmpty()) {
            missingHint = "what is the Server";
        }

        // Logged even when the hint is empty.
        LogUtils.d(missingHint);
        return missingHint;
    }

    /**
     * Each call returns a new PlayingModel holding the builder's current values, including the UId
     * and token read at construction.
     */
    private PlayingModel create() {
        return new PlayingModel(mPayId,
                mOrder,
                mPayType,
                mMoney,
                mLevel,
                mRoleName,
                mRoleId,
                mInfo,
                mExt,
                mExtV2,
                mServer,
                mUId,
                mToken,
                mOnlyQueryHistory);
    }

    public ShopModelBuilder ext(String ext) {
        this.mExt = ext;
        return this;
    }

    public ShopModelBuilder extV2(String extV2) {
        this.mExtV2 = extV2;
        return this;
    }

    public ShopModelBuilder info(String info) {
        this.mInfo = info;
        return this;
    }

    public ShopModelBuilder level(String level) {
        this.mLevel = level;
        return this;
    }

    public ShopModelBuilder money(String money) {
        this.mMoney = money;
        return this;
    }

    public ShopModelBuilder onlyQueryHistory(boolean onlyQueryHistory) {
        this.mOnlyQueryHistory = onlyQueryHistory;
        return this;
    }

    public ShopModelBuilder order(String order) {
        this.mOrder = order;
        return this;
    }

    public ShopModelBuilder payId(String payId) {
        this.mPayId = payId;
        return this;
    }

    public ShopModelBuilder payType(String payType) {
        this.mPayType = payType;
        return this;
    }

    public ShopModelBuilder roleId(String roleId) {
        this.mRoleId = roleId;
        return this;
    }

    public ShopModelBuilder roleName(String roleName) {
        this.mRoleName = roleName;
        return this;
    }

    public ShopModelBuilder server(String server) {
        this.mServer = server;
        return this;
    }

    /**
     * Returns "" both when the shop opens and when the user is sent to login, and returns the
     * missing-field hint when the check fails.
     */
    public String startPaying(Activity context) {
        if (TuhDangScrip.userEvent().isLogOut()) {
            // Login receives the listener from TuhDangScrip.onPaying(); nothing is checked or
            // launched on this path.
            TuhDangScrip.userEvent().onLogin(context, TuhDangScrip.onPaying().getIPayListener());
            return "";
        }

        // 检查模型参数
        String missingHint = checkInfo();
        // The toast shows one generic message; the specific hint reaches the caller only through
        // the return value.
        if (missingHint.length() > 0) {
            ToastView.toastHint(context, TuhDangScrip.getContext().getString(R.string.tuh_dang_the_oder_info_not_in_all));
            return missingHint;
        }
        ShopActivity.entry(context, create());
        return "";
    }

    public ShopModelBuilder token(String token) {
        this.mToken = token;
        return this;
    }

    public ShopModelBuilder uId(String uid) {
        this.mUId = uid;
        return this;
    }
}
