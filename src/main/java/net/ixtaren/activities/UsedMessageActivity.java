/*
 * Shows how many messages were sent today, how many remain under a 500-per-day cap, a monthly-over
 * count in a grid, and a five-day bar graph of daily sent counts. Loading runs as a chain:
 * getMessageCount fetches today's statistics, and its success callback calls
 * getWeeklyMessageCount. That method requests one month's daily usage, plus a second request for
 * the current month when the first days of a month are shown, to fill mCountList. Each of those
 * paths ends in updateDisplay, which draws everything and dismisses the progress dialog. The title
 * bar's refresh button restarts the same chain.
 */
package net.ixtaren.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;

import net.ixtaren.R;
import net.ixtaren.adapter.DailyLimitGridAdapter;
import net.ixtaren.callback.TransactionCallback;
import net.ixtaren.crim.Log;
import net.ixtaren.data.CrimUsedMessageInfo;
import net.ixtaren.requests.GetDailyStatisticReq;
import net.ixtaren.responses.GetDailyStatisticRes;
import net.ixtaren.responses.GetMessageStatisticRes;
import net.ixtaren.utils.CrimAppPref;
import net.ixtaren.utils.CrimProgressDialog;
import net.ixtaren.utils.HttpCodeUtil;
import net.ixtaren.utils.TimeUtil;

public class UsedMessageActivity extends BaseActivity {

	/**
	 * Daily cap: the remaining count is this minus today's sent count, and a bar for this many
	 * messages is as wide as the graph frame.
	 */
	public final int DAY_SENT_MAX_COUNT = 500;
	/**
	 * Number of days in the graph; sizes mCountList and must match the five graph rows built in
	 * onCreate.
	 */
	public final int DAY_SENT_COUNT = 5;
	
	private Context mContext;
	
	private CrimProgressDialog mProgress;
	
	// display 
	private TextView mTodayDate;
	private TextView mUsedCount;
	private TextView mRemainCount;
	
	private GridView mDayLimitGrid;
	private DailyLimitGridAdapter mDayLimitAdapter;
	
	/**
	 * Day of month (1 to 31), read once in onCreate; values below DAY_SENT_COUNT mean some shown
	 * days fall in the previous month.
	 */
	private int mToday;
	
	private FrameLayout mGraphFrame;
	/**
	 * Graph rows in layout order one to five; row i shows the day i days before today.
	 */
	private ArrayList<SentMessageGraphView> mGraphView;
	
	/**
	 * Oldest day first: index 0 is four days ago, index DAY_SENT_COUNT - 1 is today; starts as all
	 * zeros until a response fills it.
	 */
	private int[] mCountList = new int[DAY_SENT_COUNT];
	private int mAllCount = 0;
	
	/**
	 * Both are only updated by a successful today-statistic response; otherwise the previous
	 * values (initially 0) are shown.
	 */
	private int mTodaySentMessage = 0;
	private int mMonthlyOverCount = 0;
	
	// head component
	private Button mTitleBackButton;
	private TextView mTitleText;
	private Button mOptionButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		actList.add(this);
	    // requestWindowFeature has to come before setContentView, and setFeatureInt after it, or
	    // the custom title bar layout is not applied.
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		setContentView(R.layout.activity_used_message);
		
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.crim_title_bar);
		
		// Button setting: back button
		mTitleBackButton = (Button) findViewById(R.id.title_back_button);
		mTitleBackButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// TextView setting
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.used_message_title);
		
		// Option Button
		mOptionButton = (Button) findViewById(R.id.title_option_button);
		mOptionButton.setBackgroundResource(R.drawable.selector_refresh_button);
		// Refresh reruns the whole request chain, which shows the progress dialog again and ends
		// in updateDisplay.
		mOptionButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				getMessageCount();
			}
		});
		mOptionButton.setVisibility(View.VISIBLE);
		
		mContext = this;
		
		mTodayDate = (TextView) findViewById(R.id.tv_used_message_date);
		mTodayDate.setText(TimeUtil.getCurrentDateForMessage(mContext));
		
		mUsedCount = (TextView) findViewById(R.id.tv_used_message_used);
		mRemainCount = (TextView) findViewById(R.id.tv_used_message_remain);
		
		mDayLimitGrid = (GridView) findViewById(R.id.gv_used_message_day_limit);
		mDayLimitAdapter = new DailyLimitGridAdapter(mContext);
		
		mDayLimitGrid.setAdapter(mDayLimitAdapter);
		
		
		mGraphFrame = (FrameLayout) findViewById(R.id.fl_daily_sent_layout);
		
		mGraphView = new ArrayList<SentMessageGraphView>();
		
		SentMessageGraphView sentGraph = new SentMessageGraphView();
		sentGraph.mGraphImage = (ImageView) findViewById(R.id.iv_daily_used_graph_one);
		sentGraph.mMessageCount = (TextView)findViewById(R.id.tv_daily_used_count_one);
		sentGraph.mMessageSentDate = (TextView) findViewById(R.id.tv_daily_used_date_one);
		
		mGraphView.add(sentGraph);
		
		sentGraph = new SentMessageGraphView();
		
		sentGraph.mGraphImage = (ImageView) findViewById(R.id.iv_daily_used_graph_two);
		sentGraph.mMessageCount = (TextView)findViewById(R.id.tv_daily_used_count_two);
		sentGraph.mMessageSentDate = (TextView) findViewById(R.id.tv_daily_used_date_two);
		
		mGraphView.add(sentGraph);
		
		sentGraph = new SentMessageGraphView();
		
		sentGraph.mGraphImage = (ImageView) findViewById(R.id.iv_daily_used_graph_three);
		sentGraph.mMessageCount = (TextView)findViewById(R.id.tv_daily_used_count_three);
		sentGraph.mMessageSentDate = (TextView) findViewById(R.id.tv_daily_used_date_three);
		
		mGraphView.add(sentGraph);
		
		sentGraph = new SentMessageGraphView();
		
		sentGraph.mGraphImage = (ImageView) findViewById(R.id.iv_daily_used_graph_four);
		sentGraph.mMessageCount = (TextView)findViewById(R.id.tv_daily_used_count_four);
		sentGraph.mMessageSentDate = (TextView) findViewById(R.id.tv_daily_used_date_four);
		
		mGraphView.add(sentGraph);
		
		sentGraph = new SentMessageGraphView();
		
		sentGraph.mGraphImage = (ImageView) findViewById(R.id.iv_daily_used_graph_five);
		sentGraph.mMessageCount = (TextView)findViewById(R.id.tv_daily_used_count_five);
		sentGraph.mMessageSentDate = (TextView) findViewById(R.id.tv_daily_used_date_five);
		
		mGraphView.add(sentGraph);
		
		mProgress = new CrimProgressDialog(mContext);
		// The chain started here reads mToday inside its callbacks, which is set a few lines
		// below.
		getMessageCount();
		
		mToday = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}
	
	/**
	 * Removes the entry added to actList in onCreate.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		actList.remove(this);
	}
	
	/**
	 * Redraws every view from the fields filled by the request callbacks; it is also where the
	 * progress dialog shown in getMessageCount is dismissed.
	 */
	public void updateDisplay(){
		
		mTodayDate.setText(TimeUtil.getCurrentDateForMessage(mContext));
		mUsedCount.setText(String.valueOf(mTodaySentMessage));
		mRemainCount.setText(String.valueOf(DAY_SENT_MAX_COUNT - mTodaySentMessage));
		
		mDayLimitAdapter.setDailyLimitCount(mMonthlyOverCount);
		mDayLimitAdapter.notifyDataSetChanged();
		
		int overColor = getResources().getColor(R.color.monthly_limit_over);
		
		for(int i = 0; i < DAY_SENT_COUNT; i++){

			// Rows run newest first while mCountList runs oldest first, so row i reads index
			// DAY_SENT_COUNT - i - 1; row 0 shows today's count from index 4.
			int graphWidth = getGraphWidth(mCountList[DAY_SENT_COUNT - i - 1]);	
						
			// Keeps the image's current height and only changes its width to the scaled count.
			mGraphView.get(i).mGraphImage.setLayoutParams(new FrameLayout.LayoutParams(graphWidth, mGraphView.get(i).mGraphImage.getHeight()));				
			mGraphView.get(i).mMessageCount.setText(String.valueOf(mCountList[DAY_SENT_COUNT - i - 1]));
			mGraphView.get(i).mMessageSentDate.setText(TimeUtil.getDateForDayLimitGraph(-i));

			// A day with 200 or more sent messages is drawn in the over-limit color.
			if(mCountList[DAY_SENT_COUNT - i - 1] >= 200){
				mGraphView.get(i).mGraphImage.setBackgroundColor(overColor);
			}
		}
		
		mProgress.dismiss();
		
	}
	
	
	/**
	 * Shows the progress dialog and asks for today's statistics; on success it stores the counts
	 * and moves on to the daily statistics, and on failure it stops with a toast.
	 */
	public void getMessageCount(){

		mProgress.show();
		
		CrimUsedMessageInfo.getTodayUsedMessageStatistic(new TransactionCallback<GetMessageStatisticRes>(){

			@Override
			public void onSuccess(GetMessageStatisticRes item) {
				
				Gson gson = new Gson();
				String test = gson.toJson(item);
				
				Log.d("UsedMessageActivity", "today response = " + test);
				
				if(item != null){
										
					// Counts are saved to preferences and fields only for a success code; any
					// other code keeps the previous values.
					if(item.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS){
						
						CrimAppPref.setValue(mContext, "today_message_count", item.mTodaySentCount);
						
						mTodaySentMessage = item.mTodaySentCount;
						mMonthlyOverCount = item.mMonthlyOverCount;
					}
				}
				
				// Runs even when the response is null or not successful, so the graph is still
				// requested.
				getWeeklyMessageCount();
				
			}
			

			@Override
			public void onFail(VolleyError error) {
				Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
				mProgress.dismiss();
			}
		});
		
		
		
	}
	
	/**
	 * Builds a yyyyMM month key and requests daily usage. Only five days are shown, so when today
	 * is day 1 to 4 the first request is for the previous month.
	 */
	public void getWeeklyMessageCount(){
		
		GetDailyStatisticReq getDailyStatic = new GetDailyStatisticReq();
		
		Calendar cal = Calendar.getInstance();
		String temp = "";
		
		String year = String.valueOf(cal.get(Calendar.YEAR));
		String month = "";
		
		if(mToday < DAY_SENT_COUNT){
			// the shown days start in the previous month
			int prevMonth = cal.get(Calendar.MONTH);
			// Calendar.MONTH is zero-based, so the current month's index equals the previous
			// month's number, e.g. index 2 gives "02". Index 0 means the previous month is
			// December of the previous year.
			if(prevMonth == 0){
				year = String.valueOf(cal.get(Calendar.YEAR) - 1);
				prevMonth = 12;
			}
			month = String.valueOf(prevMonth);
			
			if(Integer.valueOf(month) < 10){
				month = "0" + month;
			}
			
			temp = year + month;
			
			getDailyStatic.setYearMonth(temp);					
		}
		else{
			
			// Adds one to the zero-based month and pads it to two digits, e.g. index 8 becomes
			// "09".
			month = String.valueOf(cal.get(Calendar.MONTH) + 1);
			
			if(Integer.valueOf(month) < 10){
				month = "0" + month;
			}
			
			temp = year + month;
			
			getDailyStatic.setYearMonth(temp);		
		}
		
		
		
		CrimUsedMessageInfo.getDailyStatistic(getDailyStatic, new TransactionCallback<GetDailyStatisticRes>(){

			@Override
			public void onSuccess(GetDailyStatisticRes item) {
				
				Gson gson = new Gson();
				String test = gson.toJson(item);
				
				Log.d("UsedMessageActivity", "daily response = " + test);
				
				if(item.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS){
					
					// Split case, e.g. day 3: the last 2 entries of the previous month go into
					// slots 0 and 1, then a second request for the current month fills slots 2 to
					// 4.
					if(mToday < DAY_SENT_COUNT){
						int temp = DAY_SENT_COUNT - mToday;
						int last_idx = item.mDailyUsage.length - temp;
						
						for(int i =0; i < DAY_SENT_COUNT - mToday; i++){
							mCountList[i] = item.mDailyUsage[last_idx].count;
							last_idx++;
						}
						
						// Same yyyyMM construction as in the else branch above, now always for the
						// current month.
						GetDailyStatisticReq getDailyStatic = new GetDailyStatisticReq();
						
						Calendar cal = Calendar.getInstance();
						String temp2 = "";
						
						String year = String.valueOf(cal.get(Calendar.YEAR));
						String month = String.valueOf(cal.get(Calendar.MONTH) + 1);
						
						if(Integer.valueOf(month) < 10){
							month = "0" + month;
						}
						
						temp2 = year + month;
						
						getDailyStatic.setYearMonth(temp2);		
						
						CrimUsedMessageInfo.getDailyStatistic(getDailyStatic, new TransactionCallback<GetDailyStatisticRes>(){

							@Override
							public void onSuccess(GetDailyStatisticRes item) {
								
								Gson gson = new Gson();
								String test = gson.toJson(item);
								
								Log.d("UsedMessageActivity", "daily response = " + test);
								
								if(item.mResponseCode.mResponseCode == HttpCodeUtil.RESPONSE_SUCCESS){
									
									// Copies entries from the start of the current month's array
									// into the slots after the previous-month days; otherwise
									// those slots are set to 0.
									if(item.mDailyUsage != null && item.mDailyUsage.length >= DAY_SENT_COUNT - mToday){
										int last_idx = 0;

										for(int i =DAY_SENT_COUNT - mToday; i < DAY_SENT_COUNT; i++){
											mCountList[i] = item.mDailyUsage[last_idx].count;
											last_idx++;
										}									
									}
									else{
										for(int i =DAY_SENT_COUNT - mToday; i < DAY_SENT_COUNT; i++){
											mCountList[i] = 0;
										}									
									}
								}
								else{
									for(int i =DAY_SENT_COUNT - mToday; i < DAY_SENT_COUNT; i++){
										mCountList[i] = 0;
									}									
								}
								
								updateDisplay();
								
							}
							

							// A failed second request still draws the graph, with zeros for the
							// current-month days and the previous-month days already filled.
							@Override
							public void onFail(VolleyError error) {
								
								
								for(int i =DAY_SENT_COUNT - mToday; i < DAY_SENT_COUNT; i++){
									mCountList[i] = 0;
								}									

								updateDisplay();
							}
						});						
						
					}
					else{
						// Whole range in the current month, assuming entry 0 is day 1. For
						// example, on day 10 it copies entries 5 to 9 (days 6 to 10), so slot 4
						// holds today.
						int last_idx = mToday - DAY_SENT_COUNT;
						
						for(int i =0; i < DAY_SENT_COUNT; i++){
							mCountList[i] = item.mDailyUsage[last_idx].count;
							last_idx++;
						}
						
						updateDisplay();
					}
				}
				else{
					// On a non-success code the graph is drawn with whatever mCountList already
					// holds.
					updateDisplay();
				}
				
			}
			

			@Override
			public void onFail(VolleyError error) {
				Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
				mProgress.dismiss();
			}
		});
		
	}
	
	/**
	 * Scales a count to the frame width, e.g. a frame 1000 px wide and 200 messages give 200 *
	 * 1000 / 500 = 400 px. Multiplying before dividing keeps small counts from truncating to 0.
	 * The frame's width is 0 until it has been laid out, and counts above 500 give a bar wider
	 * than the frame.
	 */
	public int getGraphWidth(int count){
		
		int totalWidth = mGraphFrame.getWidth();
		
		int width = (count * totalWidth) / DAY_SENT_MAX_COUNT;
		
		return width;
	}
	
	/**
	 * Holds the bar image, count label and date label of one graph row, so updateDisplay can
	 * address a row by index.
	 */
	private class SentMessageGraphView{
		public ImageView mGraphImage;
		public TextView mMessageCount;
		public TextView mMessageSentDate;		
	}
}
