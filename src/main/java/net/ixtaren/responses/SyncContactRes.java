/*
 * Contact sync reply that lists customers as CrimContactResModel entries. The array is null if the
 * key is missing.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

import net.ixtaren.model.CrimContactResModel;
import net.ixtaren.model.ResponseCode;

public class SyncContactRes {

    @SerializedName("responseCode") public ResponseCode mResponseCode;
    @SerializedName("customers") public CrimContactResModel[] mCustomers;
}
