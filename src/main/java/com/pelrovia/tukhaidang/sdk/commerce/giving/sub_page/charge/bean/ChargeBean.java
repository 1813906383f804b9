/*
 * Gson fills info from the reply and the class only exposes it: there are no setters, and each
 * getter returns the parsed value as it is, null when the reply lacks that key.
 */
package com.pelrovia.tukhaidang.sdk.commerce.giving.sub_page.charge.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply of /kkpayMain: the description shown once, and the account types with their items.
 */
public class ChargeBean {

	@SerializedName("info")
	private Info info;

	public Info getInfo() {
		return info;
	}

	public static class Info {
		@SerializedName("payDescriptionTitle")
		private String payDescriptionTitle;
		/** HTML. */
		@SerializedName("payDescription")
		private String payDescription;
		/**
		 * Each entry becomes one tab in ChargeFragmentHeader, in list order, so a tab's index is
		 * its position here.
		 */
		@SerializedName("accountTypeList")
		private List<ChargeBeanFameAccountType> accountTypeList;

		public String getPayDescriptionTitle() {
			return payDescriptionTitle;
		}

		public String getPayDescription() {
			return payDescription;
		}

		public List<ChargeBeanFameAccountType> getAccountTypeList() {
			return accountTypeList;
		}
	}
}
