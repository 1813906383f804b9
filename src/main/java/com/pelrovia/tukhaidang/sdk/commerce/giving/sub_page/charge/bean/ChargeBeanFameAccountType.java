package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean;

import com.google.gson.annotations.SerializedName;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * An account type (the channel the money is transferred through) with its items, and the items
 * the user has picked in it. The custom-amount item is picked alone: picking it drops the others,
 * picking another item drops it, so a request carries either the custom amount or counted items.
 */
public class ChargeBeanFameAccountType {

	@SerializedName("transfer_id")
	private String transfer_id;
	@SerializedName("name")
	private String name;
	@SerializedName("currency")
	private String currency;
	@SerializedName("moneyList")
	private List<ChargeItem> moneyList;

	private transient List<ChargeItem> selected;

	public String getName() {
		return name == null ? "" : name;
	}

	public String getCurrency() {
		return currency;
	}

	public String getTransfer_id() {
		return transfer_id;
	}

	public List<ChargeItem> getMoneyList() {
		return moneyList;
	}

	public List<ChargeItem> getChargeItemSelectedList() {
		if (selected == null) {
			selected = new ArrayList<>();
		}
		return selected;
	}

	/** Picks the item; a picked item counts at least 1. */
	public void addItem(ChargeItem item) {
		if (item == null) {
			return;
		}
		List<ChargeItem> list = getChargeItemSelectedList();
		if (!list.contains(item)) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).isCus() || item.isCus()) {
					list.get(i).setGoods_num(0);
					list.remove(i);
				}
			}
			list.add(item);
		}
		if (item.getGoods_num() < 1) {
			item.setGoods_num(1);
		}
	}

	public void removeItem(ChargeItem item) {
		getChargeItemSelectedList().remove(item);
	}

	public boolean containItem(ChargeItem item) {
		return item != null && getChargeItemSelectedList().contains(item);
	}

	/** The picked custom-amount item, or null. */
	public ChargeItem cusItem() {
		for (ChargeItem item : getChargeItemSelectedList()) {
			if (item.isCus()) {
				return item;
			}
		}
		return null;
	}

	/** Sum of the picked items, e.g. 2 x 50 and 1 x 20 give 120. */
	public BigDecimal totalMoney() {
		BigDecimal sum = BigDecimal.ZERO;
		for (ChargeItem item : getChargeItemSelectedList()) {
			sum = sum.add(item.total());
		}
		return sum;
	}
}
