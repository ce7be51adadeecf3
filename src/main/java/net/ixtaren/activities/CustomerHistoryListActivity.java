/*
 * Loads the customer history list once when the screen is created and shows it, or an empty-state
 * view when there is nothing to show. getHistoryList fills mPersonList from a successful response,
 * and after a success, a non-success code or a failure it calls displayUpdate. displayUpdate
 * dismisses the progress dialog and switches between the list and the empty view. Tapping a row
 * opens CustomerHistoryDetailActivity with extras chosen by the row's activity type.
 */
package net.ixtaren.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;

import net.ixtaren.R;
import net.ixtaren.adapter.CustomerHistoryListAdapter;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimHistory;
import net.ixtaren.model.CrimActivity;
import net.ixtaren.responses.GetHistoryListRes;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.HttpCodeUtil;

public class CustomerHistoryListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Context mContext;
    private Button mTitleBackButton;
    private TextView mTitleText;
    private ListView mListView;
    /**
     * Rows for mListAdapter; only getHistoryList adds to it, appending without clearing, and
     * onCreate is its one caller here.
     */
    private ArrayList<CrimActivity> mPersonList = new ArrayList<>();
    private RelativeLayout mEmptyView;
    private CustomerHistoryListAdapter mListAdapter;
    private CrimProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is added to actList here and removed from it in onDestroy.
        actList.add(this);
        // requestWindowFeature must come before setContentView, and the custom title layout is
        // installed only after both.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_customer_history_list);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.crim_title_bar);
        mTitleBackButton = (Button) findViewById(R.id.title_back_button);
        mTitleBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleText = (TextView) findViewById(R.id.title_text);
        mTitleText.setText(R.string.customer_history_title);
        mContext = this;
        mListView = (ListView) findViewById(R.id.lv_customer_history_list);
        mListAdapter = new CustomerHistoryListAdapter(mContext, mPersonList);
        mListView.setAdapter(mListAdapter);
        mListView.setOnItemClickListener(this);
        // The list stays hidden and the empty view shown until the first response arrives;
        // displayUpdate then decides which one stays.
        mListView.setVisibility(View.GONE);

        mEmptyView = (RelativeLayout)findViewById(R.id.rl_customer_history_empty);
        mEmptyView.setVisibility(View.VISIBLE);
        mProgressDialog = new CrimProgressDialog(mContext);
        getHistoryList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        actList.remove(this);
    }

    public void getHistoryList(){
        mProgressDialog.show();
        CrimHistory.getHistoryList(new TransactionCallback<GetHistoryListRes>() {
            @Override
            public void onSuccess(GetHistoryListRes response) {
                Gson gson = new Gson();
                Log.d("HistoryListActivity", "response = " + gson.toJson(response));
                // A non-success code adds nothing, so displayUpdate shows the empty view unless
                // rows are already present.
                if(response.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS){
                    Collections.addAll(mPersonList, response.mActivities);
                }
                displayUpdate();
            }

            @Override
            public void onFail(VolleyError error) {
                Log.d("HistoryListActivity", "error = " + error.toString());
                Toast.makeText(mContext,"페이지 로딩 실패", Toast.LENGTH_SHORT).show();
                // A failure also goes through displayUpdate, so the progress dialog is dismissed
                // and the empty view shows.
                displayUpdate();
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        Intent historyDetailIntent = new Intent(mContext, CustomerHistoryDetailActivity.class);
        // Group rows ("MG") pass mSendId as personId and no phone number, so the detail screen
        // hides its SMS and call buttons and loads group pages; other rows pass mCustomerKey and
        // the phone number.
        if(mPersonList.get(position).mActivityType.equals("MG")){
            historyDetailIntent.putExtra("personName",mPersonList.get(position).mName);
            // Ids are sent as strings because the detail screen reads them with getString.
            historyDetailIntent.putExtra("personId",Integer.toString(mPersonList.get(position).mSendId));
            historyDetailIntent.putExtra("actType",mPersonList.get(position).mActivityType);
        }else {
            historyDetailIntent.putExtra("personName",mPersonList.get(position).mName);
            historyDetailIntent.putExtra("personId",Integer.toString(mPersonList.get(position).mCustomerKey));
            historyDetailIntent.putExtra("actType",mPersonList.get(position).mActivityType);
            historyDetailIntent.putExtra("phoneNumber",mPersonList.get(position).mPhoneNumber);
        }
        startActivity(historyDetailIntent);
    }

    public void displayUpdate(){
        mProgressDialog.dismiss();
        // notifyDataSetChanged runs only when there are rows to show; an empty list just swaps in
        // the empty view.
        if(mPersonList.size() > 0){
            mListView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
            mListAdapter.notifyDataSetChanged();
        }else{
            mListView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }
}
