/*
 * Binds a category's numeric ID and display name to the JSON keys categoryId and categoryName.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class AlarmCategory {
    @SerializedName("categoryId")
    public int mCategoryId;

    @SerializedName("categoryName")
    public String mCategoryName;
}
