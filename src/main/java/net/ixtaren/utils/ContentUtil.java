package net.ixtaren.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class ContentUtil
{
    private static final String TAG = "ContentUtil";
    private static final int DEFAULT_WIDTH = 800;
    private static final int DEFAULT_HEIGHT = 600;
    
    /**
     * First pass reads only the bounds; the second decodes using the summed width and height
     * ratios as inSampleSize. For example, 3200x2400 gives 4 + 4 = 8, and values under 1 act as 1.
     */
    public static File resize(Context context, File ori_file, String tempFileName){
        File resultFile = null;
        BitmapFactory.Options options;
        try {
            options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inJustDecodeBounds = true;

            InputStream inStream = new FileInputStream(ori_file);
            BitmapFactory.decodeStream(inStream, null, options);
            inStream.close();

            int width_tmp = options.outWidth;
            int height_tmp = options.outHeight;

            int width_ratio = width_tmp / DEFAULT_WIDTH;
            int height_ratio = height_tmp / DEFAULT_HEIGHT;

            //resize bitmap
            options.inSampleSize = width_ratio + height_ratio;
            options.inJustDecodeBounds = false;

            inStream = new FileInputStream(ori_file);
            Bitmap bmp = BitmapFactory.decodeStream(inStream, null, options);
            inStream.close();

            File tmpFile = new File(tempFileName);
            tmpFile.createNewFile();

            OutputStream out = new FileOutputStream(tmpFile);
            // Full-quality JPEG is written even when the source was another format; bmp is null if
            // decoding failed, and the exception path then returns null.
            try {
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }

            resultFile = tmpFile;
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return resultFile;
    }
    
    /**
     * Null-safe equality: two nulls are equal, and null never equals a non-null value.
     */
    public static boolean isEqual(String comp1, String comp2){
        if(comp1 == null && comp2 == null){
            return true;
        }else if(comp1 == null && comp2 != null){
            return false;
        }else if(comp1 != null && comp2 == null){
            return false;
        }else{
            return comp1.equals(comp2);
        }
    }
}
