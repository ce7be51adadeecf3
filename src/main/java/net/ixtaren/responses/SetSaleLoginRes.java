/*
 * Sales login reply with a salesRep string and the ResponseCode.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.ResponseCode;

public class SetSaleLoginRes {

    @SerializedName("responseCode") public ResponseCode mResponseCode;
    @SerializedName("salesRep") public String mSalesRep;
}
