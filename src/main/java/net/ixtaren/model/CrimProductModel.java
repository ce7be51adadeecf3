/*
 * Links a product key to a sign-up time and a relation string; signUp is parsed as a
 * java.util.Date.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class CrimProductModel {
    @SerializedName("productKey")
    public String mProductKey;

    @SerializedName("signUp")
    public Date mSignUp;

    @SerializedName("relation")
    public String mRelation;
}
