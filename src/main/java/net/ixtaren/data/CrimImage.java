/*
 * Uploads a file through a transaction and downloads images by file id with Volley's shared
 * ImageLoader. The upload follows the same context check and forwarding callback as the other data
 * classes. The two download methods skip that check and build the URL from Crim's server URL, so
 * they need only the loader from VolleyHelper. Downloaded images reach either the caller's
 * ImageListener or an ImageView directly.
 */
package net.ixtaren.data;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

import java.io.File;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.responses.FileRes;
import net.ixtaren.transactions.ImageUploadTransaction;
import net.ixtaren.utils.VolleyHelper;

public class CrimImage {
    
    public static void uploadImage(File file, final TransactionCallback<FileRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            // The file object is passed to the transaction as given, without checking that it
            // exists.
            new ImageUploadTransaction(getContext(), file, new TransactionCallback<FileRes>() {

                @Override
                public void onSuccess(FileRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }

            });
        }
    }
    
    public static void downloadImage(String fileId, final ImageListener listener) {
        ImageLoader imageLoader = VolleyHelper.getImageLoader();
        // fileId is appended without URL encoding, e.g. id "42" gives the server URL followed by
        // /file/download/42.
        String request_url = Crim.getInstance().getServerUrl()+"/file/download/"+fileId;
        // Volley may call onResponse at once with isImmediate true, carrying a cached bitmap or a
        // null one while the network request is still pending, and the wrapper forwards both kinds
        // of call.
        imageLoader.get(request_url, new ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onErrorResponse(error);
            }

            @Override
            public void onResponse(ImageContainer response, boolean isImmediate) {
                listener.onResponse(response, isImmediate);
            }
        });
    }
    
    public static void downloadImageToImageView(String fileId, final ImageView targetImageView) {
        ImageLoader imageLoader = VolleyHelper.getImageLoader();
        String request_url = Crim.getInstance().getServerUrl()+"/file/download/"+fileId;
        
        // With zero resource ids Volley sets no placeholder or error image, so the view keeps its
        // current image until a bitmap arrives.
        ImageListener listener = ImageLoader.getImageListener(targetImageView, 0, 0);
        
        // The returned ImageContainer is not kept, so nothing here can cancel the request.
        imageLoader.get(request_url, listener);
    }
    
    
    //***********************************************************************************************************************************************
    //************************************                protected methods                     *****************************************
    //***********************************************************************************************************************************************

     
    protected static VolleyError getException() {
        return (getContext() == null) ? new VolleyError("Context is NULL!!") : null;
    }
    
    protected static Context getContext() {
        return Crim.getInstance().getApplicationContext();
    }
}
