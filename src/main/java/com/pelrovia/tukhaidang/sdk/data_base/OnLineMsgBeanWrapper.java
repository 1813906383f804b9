/*
 * Stores one string payload per row in a LitePal table, looked up by indexId. The column
 * annotation makes indexId indexed and unique, so two rows cannot share the same key.
 */
package com.pelrovia.tukhaidang.sdk.data_base;

import com.example.litepal.annotation.Column;
import com.example.litepal.crud.LitePalSupport;
import com.google.gson.annotations.SerializedName;

public class OnLineMsgBeanWrapper extends LitePalSupport {
    @Column(index = true, unique = true)
    @SerializedName("indexId")
    private String indexId = "";

    @SerializedName("mData")
    private String mData = "";

    /**
     * Setters return this so calls chain, e.g. new
     * OnLineMsgBeanWrapper().setIndexId(id).setData(json).
     */
    public OnLineMsgBeanWrapper setData(String data) {
        this.mData = data;
        return this;
    }

    public OnLineMsgBeanWrapper setIndexId(String indexId) {
        this.indexId = indexId;
        return this;
    }

    public String getData() {
        return mData;
    }

    public String getIndexId() {
        return indexId;
    }

}
