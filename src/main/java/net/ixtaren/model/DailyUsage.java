/*
 * Pairs a day number with a count; both are plain ints bound to day and count.
 */
package net.ixtaren.model;

import com.google.gson.annotations.SerializedName;

public class DailyUsage {
    @SerializedName("day")
    public int day;

    @SerializedName("count")
    public int count;
}
