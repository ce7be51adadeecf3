package net.ixtaren.pageindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Shows the titles of the pager's pages, the current one in the middle and its neighbours on
 * either side, and passes the pager's page events on to its own listener.
 */
public class TitlePageIndicator extends View implements PageIndicator {

	/**
	 * The selected title's colour; TEXT_COLOR is used for the others.
	 */
	private static final int SELECTED_COLOR = Color.rgb(0x6d, 0xc4, 0xbb);
	private static final int TEXT_COLOR = Color.rgb(0x9a, 0x9a, 0x9a);

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	private float mPageOffset;

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 16 sp is converted to pixels for this display, so the titles follow the user's font
		// scale.
		mPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// The indicator takes the pager's single listener slot. Others get the events through
		// setOnPageChangeListener on this view.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void notifyDataSetChanged() {
		invalidate();
	}

	@Override
	public void setCurrentItem(int item) {
		// Needs setViewPager to have been called first.
		mViewPager.setCurrentItem(item);
		mCurrentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// position is the page on the left while scrolling. positionOffset runs from 0 to 1 toward
		// the next page.
		mCurrentPage = position;
		mPageOffset = positionOffset;
		invalidate();
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		mPageOffset = 0;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		Paint.FontMetrics fm = mPaint.getFontMetrics();
		// One line of text plus vertical padding. resolveSize keeps it within the parent's height
		// spec.
		int height = (int) (fm.descent - fm.ascent) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		PagerAdapter adapter = mViewPager == null ? null : mViewPager.getAdapter();
		if (adapter == null) {
			return;
		}
		// Each neighbouring title sits one third of the width from the centre.
		float third = getWidth() / 3f;
		float baseline = getPaddingTop() - mPaint.getFontMetrics().ascent;
		// The highlight moves to the next page once it is more than half scrolled in. For example,
		// page 2 at offset 0.6 highlights page 3.
		int selected = mPageOffset > 0.5f ? mCurrentPage + 1 : mCurrentPage;
		// Page current+2 is included because it slides in from the right edge as the offset nears
		// 1. Indexes outside the adapter are skipped.
		for (int i = mCurrentPage - 1; i <= mCurrentPage + 2; i++) {
			if (i < 0 || i >= adapter.getCount()) {
				continue;
			}
			CharSequence title = adapter.getPageTitle(i);
			mPaint.setColor(i == selected ? SELECTED_COLOR : TEXT_COLOR);
			mPaint.setFakeBoldText(i == selected);
			// Example: width 300 (third 100) on page 1 at offset 0.25 puts page 0 at x 25, page 1
			// at 125 and page 2 at 225.
			float x = getWidth() / 2f + (i - mCurrentPage - mPageOffset) * third;
			// A page without a title is drawn as empty text.
			canvas.drawText(title == null ? "" : title.toString(), x, baseline, mPaint);
		}
	}
}
