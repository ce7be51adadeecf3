/*
 * Static wrappers for the history endpoints: the overall history list, the detail for one
 * customer, a group of entries by numeric key, and deletion of memos by key. When Crim's
 * application context is missing, every method returns a VolleyError through onFail. Otherwise it
 * fills a request from its arguments, constructs the transaction and forwards the transaction's
 * success or failure to the caller unchanged. Paging arguments are copied only when positive. The
 * list and delete transactions are constructed without a context, and the others get the
 * application context.
 */
package net.ixtaren.data;

import android.content.Context;

import com.android.volley.VolleyError;

import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.requests.GetHistoryDetailReq;
import net.ixtaren.requests.GetHistoryGroupReq;
import net.ixtaren.requests.GetHistoryListReq;
import net.ixtaren.requests.SetDeleteHistoryMemoReq;
import net.ixtaren.responses.GetHistoryDetailRes;
import net.ixtaren.responses.GetHistoryGroupRes;
import net.ixtaren.responses.GetHistoryListRes;
import net.ixtaren.responses.SetDeleteHistoryMemoRes;
import net.ixtaren.transactions.GetHistoryDetailTransaction;
import net.ixtaren.transactions.GetHistoryGroupTransaction;
import net.ixtaren.transactions.GetHistoryListTransaction;
import net.ixtaren.transactions.SetDeleteHistoryMemoTransaction;

public class CrimHistory {
    
    //***********************************************************************************************************************************************
    //************************************                 public  methods                     *****************************************
    //***********************************************************************************************************************************************
    
    public static void getHistoryList(final TransactionCallback<GetHistoryListRes> callback) {
        // Here the context is used only for the availability check, since the request takes
        // nothing from arguments and its transaction gets no context.
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            GetHistoryListReq req = new GetHistoryListReq();
            new GetHistoryListTransaction(req, new TransactionCallback<GetHistoryListRes>() {

                @Override
                public void onSuccess(GetHistoryListRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }
                
            });
        }
    }
    
    public static void getHistoryDetail(String customerId, int page, int size, final TransactionCallback<GetHistoryDetailRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            GetHistoryDetailReq req = new GetHistoryDetailReq();
            // customerId is copied as given, null included.
            req.setCustomerId(customerId);
            // A page or size of 0 or less is left unset on the request, e.g. page 0 with size 20
            // sets only the size.
            if(page > 0) {
                req.setPage(page);
            }
            if(size > 0) {
                req.setSize(size);
            }
            
            new GetHistoryDetailTransaction(getContext(), req, new TransactionCallback<GetHistoryDetailRes>() {

                @Override
                public void onSuccess(GetHistoryDetailRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }

                
            });
        }
    }
    
    public static void getHistoryGroup(String key, int page, int size, final TransactionCallback<GetHistoryGroupRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            GetHistoryGroupReq req = new GetHistoryGroupReq();
            // The key is parsed after the context check, so "15" becomes 15, while null or a
            // non-numeric string throws NumberFormatException to the caller instead of reaching
            // onFail.
            req.setActKey( Integer.valueOf(key) );
            if(page > 0) {
                req.setPage(page);
            }
            if(size > 0) {
                req.setSize(size);
            }
            
            new GetHistoryGroupTransaction(getContext(), req, new TransactionCallback<GetHistoryGroupRes>() {

                @Override
                public void onSuccess(GetHistoryGroupRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }

                
            });
        }
    }
    public static void deleteMemo(String[] keys, final TransactionCallback<SetDeleteHistoryMemoRes> callback) {
        if(getException() != null) {
            callback.onFail( getException() );
        } else {
            SetDeleteHistoryMemoReq req = new SetDeleteHistoryMemoReq();
            // The keys array is handed to the request as is, and an empty or null array is not
            // rejected here.
            req.setKeys(keys);
            // Built without a context, like getHistoryList.
            new SetDeleteHistoryMemoTransaction(req, new TransactionCallback<SetDeleteHistoryMemoRes>() {

                @Override
                public void onSuccess(SetDeleteHistoryMemoRes response) {
                    callback.onSuccess(response);
                }

                @Override
                public void onFail(VolleyError e) {
                    callback.onFail(e);
                }

                
            });
        }
    }
    
    
    //***********************************************************************************************************************************************
    //************************************                protected methods                     *****************************************
    //***********************************************************************************************************************************************

     
    protected static VolleyError getException() {
        // Null when the application context is available; otherwise a new error for onFail.
        return (getContext() == null) ? new VolleyError("Context is NULL!!") : null;
    }
    
    protected static Context getContext() {
        return Crim.getInstance().getApplicationContext();
    }
}
