/*
 * Turns one parsed history row into a table row, with each null text field made empty. It also
 * supplies the localised header for each column id. The status column holds a
 * StoreExChangeOrderStatus rather than text, so its cell can be drawn in a colour per state.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean;

import com.bin.david.form.annotation.SmartColumn;
import com.bin.david.form.annotation.SmartTable;
import com.pelrovia.tukhaidang.sdk.R;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

/**
 * A row of the recharge history table; the column ids are the ones getColumnTitle names and the
 * panel looks for (5 is the status).
 */
@SmartTable(name = "")
public class StoreExChangeTab {

	@SmartColumn(id = 0)
	private String ordernum;
	@SmartColumn(id = 1)
	private String date;
	@SmartColumn(id = 2)
	private String transfer;
	@SmartColumn(id = 3)
	private String goods;
	@SmartColumn(id = 4)
	private String money;
	@SmartColumn(id = 5)
	private StoreExChangeOrderStatus state;

	public static StoreExChangeTab create(StoreExChangeBean bean) {
		StoreExChangeTab tab = new StoreExChangeTab();
		tab.ordernum = orEmpty(bean.getOrdernum());
		tab.date = orEmpty(bean.getDate());
		tab.transfer = orEmpty(bean.getTransfer());
		tab.goods = orEmpty(bean.getGoods());
		// Money and currency share one cell, and trim drops the space when one is missing: "50"
		// and "USD" give "50 USD", "50" and null give "50".
		tab.money = (orEmpty(bean.getMoney()) + " " + orEmpty(bean.getCurrency())).trim();
		int code;
		// A missing or non-numeric state code falls back to WAITING, so such rows are drawn in the
		// waiting colour.
		try {
			code = Integer.parseInt(orEmpty(bean.getState()));
		} catch (NumberFormatException e) {
			code = StoreExChangeOrderStatus.WAITING;
		}
		tab.state = new StoreExChangeOrderStatus(code, orEmpty(bean.getStateName()));
		return tab;
	}

	private static final int[] TITLES = {
			R.string.tuh_dang_store_exchange_column_order,
			R.string.tuh_dang_store_exchange_column_time,
			R.string.tuh_dang_store_exchange_column_type,
			R.string.tuh_dang_store_exchange_column_goods,
			R.string.tuh_dang_store_exchange_column_money,
			R.string.tuh_dang_store_exchange_column_status
	};

	public static String getColumnTitle(int id) {
		// Ids outside the six titles give an empty header instead of an index error.
		if (id < 0 || id >= TITLES.length) {
			return "";
		}
		return TuhDangScrip.getContext().getString(TITLES[id]);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
