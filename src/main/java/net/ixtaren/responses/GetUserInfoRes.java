/*
 * Customer lookup response: whether the subject is a customer, plus a name, product list and memo,
 * with the ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class GetUserInfoRes {

    @SerializedName("responseCode") public ResponseCode mResponseCode;
    @SerializedName("customer") public boolean mCustomer;
    @SerializedName("customerName") public String mCustomerName;
    @SerializedName("productList") public String[] mProductList;
    @SerializedName("memo") public String mMemo;
}
