/*
 * Volley listener that also maps int code and message fields. Its onResponse does nothing with the
 * delivered response.
 */
package net.ixtaren.responses;

import com.android.volley.Response;
import com.google.gson.annotations.SerializedName;

public class TreviResponse<T> implements Response.Listener<T> {
    @SerializedName("code") public int mCode;
    @SerializedName("message") public int mMessage;

    @Override
    public void onResponse(T response) {}
}
