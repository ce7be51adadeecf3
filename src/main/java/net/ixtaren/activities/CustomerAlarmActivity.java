/*
 * Shows alarms one day per page in a three-page ViewPager that scrolls without end: the left,
 * middle and right fragments stand for the day before, the current day and the day after an offset
 * held by the adapter. When a swipe settles, the offset moves by one and all three fragments get
 * new page numbers. The pager then jumps back to the middle without animation, and a handler
 * message makes the middle fragment refresh. Page titles are built from the same offset. If a
 * message-sending service is running on resume, a dialog asks the user to wait and then finishes
 * every registered activity.
 */
package net.ixtaren.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.ixtaren.R;
import net.ixtaren.fragments.CustomerAlarmFragment;
import net.ixtaren.pageindicator.TitlePageIndicator;
import net.ixtaren.services.CrimSendMessageService;
import net.ixtaren.utils.TimeUtil;

public class CustomerAlarmActivity extends FragmentActivity {

	
	private static final int PAGE_LEFT = 0;
	private static final int PAGE_MIDDLE = 1;
	private static final int PAGE_RIGHT = 2;
	
	private TitlePageIndicator mPageIndicator;
	private ViewPager mViewPager;
	private Context mContext;
	private Button mTitleBackButton;
	private TextView mTitleText;
	
	private PagerAdapter mPagerAdapter;
	/**
	 * Index of the most recently selected page, starting at the middle; it is read once scrolling
	 * becomes idle.
	 */
	private int mSelectedPageIndex = 1;
	/**
	 * The three fragments are created once and reused; the adapter hands out these instances
	 * instead of creating new ones.
	 */
	private CustomerAlarmFragment[] mAlarmFragment = new CustomerAlarmFragment[3];
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BaseActivity.actList.add(this);
		
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_customer_alarm);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.crim_title_bar);
		
		mTitleBackButton = (Button) findViewById(R.id.title_back_button);
		mTitleBackButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		mTitleText = (TextView) findViewById(R.id.title_text);
		mTitleText.setText(R.string.customer_alarm_title);
		
		
		// Arguments are each fragment's starting page number, -1, 0 and 1, and whether it is the
		// current page; only the middle one is.
		mAlarmFragment[PAGE_LEFT] = CustomerAlarmFragment.create(-1, false);
		mAlarmFragment[PAGE_MIDDLE] = CustomerAlarmFragment.create(0, true);
		mAlarmFragment[PAGE_RIGHT] = CustomerAlarmFragment.create(1, false);
		
		mPageIndicator = (TitlePageIndicator) findViewById(R.id.indicator);
		mViewPager = (ViewPager) findViewById(R.id.customer_alarm_pager);
		mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
		mViewPager.setAdapter(mPagerAdapter);
		// Starts on the middle page so the user can swipe in either direction.
		mViewPager.setCurrentItem(PAGE_MIDDLE);
		mPageIndicator.setViewPager(mViewPager);
		mPageIndicator.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {		
				mSelectedPageIndex = index;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {		
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				// Acts only when scrolling stops. Example: with offset 0, a swipe to the right
				// page sets the offset to 1, renumbers the pages to 0, 1 and 2, and returns to the
				// middle page. If the middle page stayed selected, the offset is unchanged and the
				// same numbers are set again.
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					CustomerAlarmFragment left = mPagerAdapter.getItem(PAGE_LEFT);
					CustomerAlarmFragment middle = mPagerAdapter.getItem(PAGE_MIDDLE);
					CustomerAlarmFragment right = mPagerAdapter.getItem(PAGE_RIGHT);
					
					if (mSelectedPageIndex == PAGE_LEFT) {
						mPagerAdapter.setCurrentIndex(false);
					} else if(mSelectedPageIndex == PAGE_RIGHT) {
						mPagerAdapter.setCurrentIndex(true);
					}
					
					left.setPageNumber(mPagerAdapter.getCurrentIndex() - 1);
					middle.setPageNumber(mPagerAdapter.getCurrentIndex());
					middle.setCurrentPage(true);
					right.setPageNumber(mPagerAdapter.getCurrentIndex() + 1);
					
					// False skips the animation, so the jump back to the middle page is not
					// visible.
					mViewPager.setCurrentItem(PAGE_MIDDLE, false);
					
					
					// The refresh is posted as message 999, so it runs after this callback has
					// returned.
					Message msg = handler.obtainMessage();
					msg.what = 999;
					handler.sendMessage(msg);
					
				}
			}
		});

		
	}
	
	/**
	 * Handles only message 999, which refreshes the middle fragment; other codes are ignored.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 999:
				
				mPagerAdapter.getItem(PAGE_MIDDLE).refreshAllPage();
				
				break;
				
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// A non-null CrimSendMessageService.mServiceRunning blocks this screen with a wait
		// message.
		if (CrimSendMessageService.mServiceRunning != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Pressing the button finishes every activity in the shared list, including
					// this one.
					destroy_2();
				}
			});
			alert.setMessage("메시지 전송 중입니다.\n잠시 후 앱을 실행시켜주세요.");
			alert.show();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseActivity.actList.remove(this);
	}
	
	private void destroy_2() {
		for (Activity activity : BaseActivity.actList) {
			activity.finish();
		}
	}
	
	private class PagerAdapter extends FragmentStatePagerAdapter {
		
		/**
		 * Day offset of the middle page; 0 is the value it starts from, and each settled swipe
		 * changes it by one.
		 */
		private int mIndex = 0;
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public CustomerAlarmFragment getItem(int position) {
			return mAlarmFragment[position];
		}

		@Override
		public int getCount() {
			// Always three pages; the endless effect comes from renumbering, not from more pages.
			return 3;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			CharSequence titleString = null;
			// Titles follow the offset, e.g. an offset of -2 titles the pages with offsets -3, -2
			// and -1.
			int dateOffset = getCurrentIndex();
			
			
			switch(position) {
			
				case PAGE_LEFT : 
					titleString = TimeUtil.getDateTitleString(getApplicationContext(), dateOffset-1);
					break;
					
				case PAGE_MIDDLE : 
					titleString = TimeUtil.getDateTitleString(getApplicationContext(), dateOffset); 
					break;
					
				case PAGE_RIGHT : 
					titleString = TimeUtil.getDateTitleString(getApplicationContext(), dateOffset+1); 
					break;
			}
			return titleString;
		}
		
		@Override
		public void destroyItem(View container, int position, Object object) {
			
		}
		
		public int getCurrentIndex() {
			return this.mIndex;
		}
		
		/**
		 * True moves one day forward and false one day back; there is no limit in either
		 * direction.
		 */
		public void setCurrentIndex(boolean wichIsForward) {
			if (wichIsForward) {
				mIndex++;
			} else {
				mIndex--;
			}
		}
	}
	
}
