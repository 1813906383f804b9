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
	private String orderId;
	@SmartColumn(id = 1)
	private String time;
	@SmartColumn(id = 2)
	private String typeName;
	@SmartColumn(id = 3)
	private String goods;
	@SmartColumn(id = 4)
	private String money;
	@SmartColumn(id = 5)
	private StoreExChangeOrderStatus status;

	public static StoreExChangeTab create(StoreExChangeBean bean) {
		StoreExChangeTab tab = new StoreExChangeTab();
		tab.orderId = orEmpty(bean.getOrderId());
		tab.time = orEmpty(bean.getTime());
		tab.typeName = orEmpty(bean.getTypeName());
		tab.goods = orEmpty(bean.getGoods());
		tab.money = orEmpty(bean.getMoney());
		Integer code = bean.getStatus();
		tab.status = new StoreExChangeOrderStatus(code == null ? StoreExChangeOrderStatus.WAITING : code,
				orEmpty(bean.getStatusName()));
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
		if (id < 0 || id >= TITLES.length) {
			return "";
		}
		return TuhDangScrip.getContext().getString(TITLES[id]);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
