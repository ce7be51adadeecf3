package net.ixtaren.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A list that keeps the section header of its first visible row pinned at its top. When the next
 * row starts a new section, the pinned header is pushed up by it.
 */
public class PinnedHeaderListView extends ListView {

	/** What the adapter tells the list about the header of a row. */
	public interface PinnedHeaderInterface {
		/** 2 when the row after this one starts a new section, otherwise 0. */
		int getPinnedHeaderState(int position);

		/** The header of the section this row belongs to, with its text set. */
		View getPinnedHeaderView(int position);
	}

	private PinnedHeaderInterface mHeaderAdapter;

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// An adapter without PinnedHeaderInterface turns pinning off.
		mHeaderAdapter = adapter instanceof PinnedHeaderInterface ? (PinnedHeaderInterface) adapter : null;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The header is drawn after the rows, so it lies over them.
		super.dispatchDraw(canvas);
		// An empty list has no first row to pin a header for.
		if (mHeaderAdapter == null || getChildCount() == 0) {
			return;
		}
		int position = getFirstVisiblePosition();
		View header = mHeaderAdapter.getPinnedHeaderView(position);
		// The width is the list's exact width. The height is left unbounded so the header takes
		// its natural height.
		header.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = header.getMeasuredHeight();
		header.layout(0, 0, getWidth(), height);

		int top = 0;
		int firstBottom = getChildAt(0).getBottom();
		// Example: with a 40 px header and the first row ending at 25 px, top is -15. The header
		// is then drawn 15 px above the list top, as if pushed by the next section.
		if (mHeaderAdapter.getPinnedHeaderState(position) == 2 && firstBottom < height) {
			top = firstBottom - height;
		}
		// Save and restore keep the translation from shifting anything drawn later.
		canvas.save();
		canvas.translate(0, top);
		header.draw(canvas);
		canvas.restore();
	}
}
