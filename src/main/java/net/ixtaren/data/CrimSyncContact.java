/*
 * Sends a list of contacts to the server for synchronization. When Crim's application context is
 * missing, the caller's onFail receives a VolleyError at once and nothing is sent. Otherwise the
 * request is built with the application context, given the list and passed to a transaction whose
 * callback forwards the result unchanged.
 */
package net.ixtaren.data;

import android.content.Context;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.model.CrimContactModel;
import net.ixtaren.requests.SyncContactReq;
import net.ixtaren.responses.SyncContactRes;
import net.ixtaren.transactions.SyncContactTransaction;

public class CrimSyncContact {
    public static void syncContact(ArrayList<CrimContactModel> _contactList, final TransactionCallback<SyncContactRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            SyncContactReq req = new SyncContactReq(getContext());
            // The list is handed over as given, and a null or empty list is not rejected here.
            req.setContactList(_contactList);
            new SyncContactTransaction(getContext(), req, new TransactionCallback<SyncContactRes>() {
                
                @Override
                public void onSuccess(SyncContactRes response) {
                    callback.onSuccess(response);
                }
                
                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }
            });
        }
    }

    protected static VolleyError getException() {
        // Null when Crim's application context is available; otherwise a new error that
        // syncContact passes to onFail.
        return (getContext() == null) ? new VolleyError("Context is NULL!!") : null;
    }
    
    protected static Context getContext() {
        return Crim.getInstance().getApplicationContext();
    }
}
