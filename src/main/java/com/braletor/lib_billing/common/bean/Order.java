/*
 * Gson target for an order's JSON: each field takes the key named in its annotation, a missing key
 * leaves null or 0, and the getters only read, since nothing sets the fields after parsing.
 */
package com.braletor.lib_billing.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * An order created by the user center (event 1106), read from its JSON. orderId is the user
 * center's order id (jk order id), cpOrderId the game's own; the amount is in fen.
 */
public class Order {

    @SerializedName("iap_id")
    public String iapId;
    @SerializedName("order_id")
    public String orderId;
    @SerializedName("cp_order_id")
    private String cpOrderId;
    /**
     * Read as a whole number; a JSON value with a fraction makes Gson fail the parse.
     */
    @SerializedName("real_currency_amount")
    private int realCurrencyAmount;
    @SerializedName("goods_name")
    private String goodsName;

    public String getIapId() {
        return iapId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public int getRealCurrencyAmount() {
        return realCurrencyAmount;
    }

    public String getGoodsName() {
        return goodsName;
    }
}
