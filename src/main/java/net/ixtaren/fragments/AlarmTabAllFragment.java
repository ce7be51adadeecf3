/*
 * Shows the full alarm list. onCreateView inflates the layout and attaches a list adapter over an
 * initially empty list. It also fills a category spinner whose names and AlarmCategory objects are
 * kept in two parallel lists. Selecting a spinner row looks up the category at the same position
 * and calls getAlarmList. On creation the fragment also requests the category list and the full
 * alarm list from CrimAlarm, and the alarm-list callbacks log the server responses as JSON.
 */
package net.ixtaren.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

import net.ixtaren.R;
import net.ixtaren.adapter.AlarmAllListAdapter;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Crim;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimAlarm;
import net.ixtaren.model.AlarmCategory;
import net.ixtaren.model.AlarmModel;
import net.ixtaren.responses.GetAlarmCategoryRes;
import net.ixtaren.responses.GetAlarmListRes;
import net.ixtaren.utils.TimeUtil;

/**
 * Alarm Tab 중 '전체' Fragment
 *
 */
public class AlarmTabAllFragment extends Fragment{
    private ListView mAlarmAllListView;
    private AlarmAllListAdapter mAlarmListAdapter;
    private ArrayList<AlarmModel> mPersonList;
    private Spinner mCategorySpinner;
    /**
     * mCategoryList and mCategoryNameList run in parallel: index i of one matches index i of the
     * other, and the spinner listener relies on this.
     */
    private ArrayList<AlarmCategory> mCategoryList;
    private ArrayList<String> mCategoryNameList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_alarm_tab_all, container, false);

        mAlarmAllListView = (ListView) v.findViewById(R.id.lv_alarm_all_list);

        mPersonList = new ArrayList<>();

        // The adapter is built with the application context from Crim rather than with the
        // fragment's activity.
        mAlarmListAdapter = new AlarmAllListAdapter(Crim.getInstance().getApplicationContext(), R.layout.adapter_alarm_all_list, mPersonList);
        mAlarmAllListView.setAdapter(mAlarmListAdapter);

        mCategoryNameList = new ArrayList<>();

        mCategoryNameList.add("전체"); //테스트용 스피너에 일단 전체만 넣어놓음
        // "전체" has no category of its own; its empty entry keeps the two lists in step.
        mCategoryList = new ArrayList<>();
        mCategoryList.add(new AlarmCategory());

        mCategorySpinner = (Spinner) v.findViewById(R.id.spinner_alarm_fragment);

        // getActivity() must be non-null here, which holds while onCreateView runs for an attached
        // fragment.
        ArrayAdapter<String> mSpinnerAdapter = new ArrayAdapter<>(getActivity().getApplicationContext(), android.R.layout.simple_spinner_item, mCategoryNameList);

        mCategorySpinner.setAdapter(mSpinnerAdapter);

        // A Spinner normally reports its initial selection once it is laid out, so row 0 usually
        // triggers getAlarmList soon after creation too.
        mCategorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedView, int position, long id) {

                // The position indexes mCategoryList, so that list needs an entry for every
                // spinner row. For the default row 0 the entry is the empty AlarmCategory, and its
                // mCategoryId is whatever a fresh AlarmCategory holds.
                int categoryId = mCategoryList.get(position).mCategoryId;

                getAlarmList(categoryId);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Both requests are issued one after the other here, and neither waits for the other's
        // callback.
        getAlarmCategoryList(); //카테고리 리스트 요청

        getAlarmAllList(); //전체 알람 리스트 갱신

        return v;
    }

    /**
     * Alarm 카테고리 목록을 불려오는 메소드.
     */
    public void getAlarmCategoryList() {

        CrimAlarm.getAlarmCatrgory(new TransactionCallback<GetAlarmCategoryRes>() {
            @Override
            public void onSuccess(GetAlarmCategoryRes returnbject) {

                // The status code sits one level down, inside the response's mResponseCode object.
                int mResponseCode = returnbject.mResponseCode.mResponseCode;
            }

            @Override
            public void onFail(VolleyError e) {
            }
        });
    }

    /**
     * Alarm List를 서버로부터 나와서 가져온다.
     * 해당 회원의 경우 '전체' 리스트가 나온다.
     */
    public void getAlarmAllList(){

        // The date for index 0 comes from TimeUtil.getIndexedDate, and getTime turns it into the
        // long the request needs.
        long sendDate = TimeUtil.getIndexedDate(0).getTime();

        // The literal "ALL" is passed here where getAlarmList passes "A"; the date and 0L
        // arguments are the same.
        CrimAlarm.getAlarm("ALL", sendDate, 0L, new TransactionCallback<GetAlarmListRes>() {
            @Override
            public void onSuccess(GetAlarmListRes returnObject) {
                // The status object and the alarm list are serialized separately, so each appears
                // on its own log line.
                Gson gson = new Gson();
                String responseString = gson.toJson(returnObject.mResponseCode);
                String alarmString = gson.toJson(returnObject.mAlarmList);

                Log.d("TabAlarmAllFragment", "response = " + responseString);
                Log.d("TabAlarmAllFragment", "alarm =  " + alarmString);

            }

            @Override
            public void onFail(VolleyError e) {

                // A failure is only logged, and the list and spinner stay as they were.
                Log.d("TabAlarmAllFragment", "error" + e.toString());
            }
        });
    }

    /**
     * 선택된 카테고리의 알림 List를 서버로부터 가져온다.
     */

    public void getAlarmList(int categoryId) {

        long sendDate = TimeUtil.getIndexedDate(0).getTime();

        CrimAlarm.getAlarm("A", sendDate, 0L, new TransactionCallback<GetAlarmListRes>() {
            @Override
            public void onSuccess(GetAlarmListRes returnObject) {
                //Convert response to JSON String
                Gson gson = new Gson();
                // The whole response is serialized into one string here, unlike getAlarmAllList,
                // which logs its parts separately.
                String responseString = gson.toJson(returnObject);

                Log.d("TabAlarmAllFragment", "get alarm response = " + responseString);
            }

            @Override
            public void onFail(VolleyError e) {

                Log.d("TabAlarmAllFragment", "error" + e.toString());
            }
        });
    }



} //fragment class
