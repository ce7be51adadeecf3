/*
 * Response holding a file's id and name.
 */
package net.ixtaren.responses;

import com.google.gson.annotations.SerializedName;

public class FileRes {

    @SerializedName("fileId") public String mFileId;
    @SerializedName("name") public String mName;
}
