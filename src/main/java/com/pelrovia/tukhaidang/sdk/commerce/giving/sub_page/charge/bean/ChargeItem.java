package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;

/**
 * One item of an account type's money list (/kkpayMain). The server fields are read only; the
 * count, the custom amount and its converted value are kept locally while the user picks.
 */
public class ChargeItem {

	@SerializedName("pay_id")
	private String pay_id;
	@SerializedName("name")
	private String name;
	/** Price of one item, or for the custom item the hint shown before an amount is typed. */
	@SerializedName("money")
	private String money;
	/** "1" marks the custom-amount item. */
	@SerializedName("is_cus")
	private String is_cus;
	@SerializedName("goods_num")
	private int goods_num = 0;

	private transient int ui_pos = -1;
	private transient String mCusMoney = "";
	private transient String mCusMoneyRate = "";
	private transient String mCusMoneyUnit = "";
	private transient ChargeBeanFameAccountType parent;

	public String getName() {
		return name == null ? "" : name;
	}

	/** The custom item shows the typed amount once there is one, other items their price. */
	public String getMoney() {
		if (isCus() && !isCusMoneyZero()) {
			return mCusMoney;
		}
		return money == null ? "" : money;
	}

	/** Value line: the price in the type's currency, or the custom amount's converted value. */
	public String onMoney() {
		if (isCus()) {
			return mCusMoneyRate.isEmpty() ? "" : mCusMoneyRate + " " + mCusMoneyUnit;
		}
		String currency = parent == null || parent.getCurrency() == null ? "" : parent.getCurrency();
		return (getMoney() + " " + currency).trim();
	}

	public String payId() {
		return pay_id == null ? "" : pay_id;
	}

	public boolean isCus() {
		return "1".equals(is_cus);
	}

	public boolean isCusMoneyZero() {
		return amountOf(mCusMoney).signum() == 0;
	}

	public int getGoods_num() {
		return goods_num;
	}

	/** Counts never go below 0. */
	public void setGoods_num(int goods_num) {
		this.goods_num = Math.max(0, goods_num);
	}

	/** Text from the count pop; anything that is not a number keeps the current count. */
	public void setGoodsNum(String text) {
		try {
			setGoods_num(Integer.parseInt(text.trim()));
		} catch (NumberFormatException e) {
			// keep the count
		}
	}

	public String goodsNumText() {
		return String.valueOf(goods_num);
	}

	public int getUi_pos() {
		return ui_pos;
	}

	public void setUi_pos(int ui_pos) {
		this.ui_pos = ui_pos;
	}

	public String getMCusMoney() {
		return mCusMoney;
	}

	public void setMCusMoney(String mCusMoney) {
		this.mCusMoney = mCusMoney == null ? "" : mCusMoney;
	}

	public void setMCusMoneyRate(String mCusMoneyRate) {
		this.mCusMoneyRate = mCusMoneyRate == null ? "" : mCusMoneyRate;
	}

	public void setMCusMoneyUnit(String mCusMoneyUnit) {
		this.mCusMoneyUnit = mCusMoneyUnit == null ? "" : mCusMoneyUnit;
	}

	public void setParent(ChargeBeanFameAccountType parent) {
		this.parent = parent;
	}

	/** What this item adds to the total: the custom amount, or price times count. */
	BigDecimal total() {
		if (isCus()) {
			return amountOf(mCusMoney);
		}
		return amountOf(money).multiply(BigDecimal.valueOf(goods_num));
	}

	static BigDecimal amountOf(String text) {
		try {
			return new BigDecimal(text.trim());
		} catch (RuntimeException e) {
			return BigDecimal.ZERO;
		}
	}
}
