package org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;

import java.util.Calendar;
import java.util.Date;

import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SectionedBaseAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment.DisclosureListFragment;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.DateUtil;

/**
 * XListView for a SectionedBaseAdapter whose topmost section keeps its header pinned at the top
 * of the list while its rows scroll under it; the next section's header pushes it out. The
 * pinned header is the adapter's own header view and takes touches like the real one.
 * <p>
 * Once the user has touched the list (the host forwards its touches through addTouch), the date
 * of the topmost section goes to the DisclosureListFragment.TitleTimeListener whenever that
 * section changes, formatted as the fragment's own title.
 */
public class PinnedXListView extends XListView {

	public interface IXListViewListener extends XListView.IXListViewListener {
	}

	private DisclosureListFragment.TitleTimeListener titleTimeListener;
	private boolean showPlate;
	/**
	 * Set by a touch, cleared when the data is reloaded.
	 */
	private boolean touched;
	/**
	 * Section header item whose date was reported last.
	 */
	private Object titleItem;

	private SectionedBaseAdapter sectionedAdapter;
	private View pinnedHeader;
	/**
	 * Section bound into pinnedHeader, -1 when it must be bound again.
	 */
	private int pinnedSection = -1;
	private boolean pinnedTouch;
	private float pinnedDownY;
	private int touchSlop;
	private Rect pinnedClip = new Rect();

	private DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			pinnedSection = -1;
			touched = false;
		}

		@Override
		public void onInvalidated() {
			pinnedSection = -1;
			touched = false;
		}
	};

	public PinnedXListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PinnedXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public PinnedXListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setDisclosureTitleListener(DisclosureListFragment.TitleTimeListener titleTimeListener) {
		this.titleTimeListener = titleTimeListener;
	}

	/**
	 * In plate mode the reported date is followed by its time band (早间/午间/盘后披露).
	 */
	public void setPlate(boolean showPlate) {
		this.showPlate = showPlate;
	}

	public boolean isShowPlate() {
		return showPlate;
	}

	/**
	 * The host's touch listener forwards this list's touches: from a touch down on, the list
	 * reports the title time (again) as it scrolls.
	 */
	public void addTouch(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			touched = true;
			titleItem = null;
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (sectionedAdapter != null) {
			sectionedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		sectionedAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		if (sectionedAdapter != null) {
			sectionedAdapter.registerDataSetObserver(dataSetObserver);
		}
		pinnedSection = -1;
		super.setAdapter(adapter);
	}

	@Override
	protected void updateOverlays() {
		super.updateOverlays();
		updatePinnedHeader();
	}

	private void updatePinnedHeader() {
		int first = getFirstVisiblePosition();
		if (sectionedAdapter == null || getChildCount() == 0 || first >= sectionedAdapter.getCount()) {
			hidePinnedHeader();
			return;
		}
		int section = sectionedAdapter.getSectionForPosition(first);
		reportTitle(section);

		int listTop = getListPaddingTop();
		// No pinned header while pulling, nor while the section's own header is fully shown on top.
		if (isHeaderShown() || (sectionedAdapter.isSectionHeader(first) && getChildAt(0).getTop() >= listTop)) {
			hidePinnedHeader();
			return;
		}
		if (pinnedHeader == null || section != pinnedSection) {
			View view = sectionedAdapter.getSectionHeaderView(section, pinnedHeader, this);
			if (view != pinnedHeader) {
				if (pinnedHeader != null) {
					getOverlay().remove(pinnedHeader);
				}
				pinnedHeader = view;
				getOverlay().add(pinnedHeader);
			}
			pinnedSection = section;
		}

		layoutOverlay(pinnedHeader, listTop);
		int height = pinnedHeader.getHeight();
		// The next section's header pushes the pinned one up.
		if (section + 1 < sectionedAdapter.getSectionCount()) {
			int nextIndex = sectionedAdapter.getHeaderIndexForAll(section + 1) - first;
			if (nextIndex < getChildCount()) {
				int nextTop = getChildAt(nextIndex).getTop();
				if (nextTop < listTop + height) {
					layoutOverlay(pinnedHeader, nextTop - height);
				}
			}
		}
		pinnedClip.set(0, Math.max(0, listTop - pinnedHeader.getTop()), getWidth(), height);
		pinnedHeader.setClipBounds(pinnedClip);
		pinnedHeader.setVisibility(View.VISIBLE);
	}

	private void hidePinnedHeader() {
		if (pinnedHeader != null) {
			pinnedHeader.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Same text as DisclosureListFragment's title: the day, and in plate mode a non-empty time
	 * band after it.
	 */
	private void reportTitle(int section) {
		if (titleTimeListener == null || !touched) {
			return;
		}
		Object item = sectionedAdapter.getItem(section, -1);
		if (item == titleItem || !(item instanceof DisclosureDTO)) {
			return;
		}
		titleItem = item;
		Date pubTime = ((DisclosureDTO) item).getPubTime();
		String title = Constants.SDF_YMD.format(pubTime);
		if (showPlate) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(pubTime);
			String timeQuantum = DateUtil.getTimeQuantum(calendar.get(Calendar.HOUR_OF_DAY),
					calendar.get(Calendar.MINUTE));
			if (!timeQuantum.equals("")) {
				title = title + " " + timeQuantum;
			}
		}
		titleTimeListener.setTitleTime(title);
	}

	/**
	 * A gesture that starts on the pinned header goes to it (its check boxes work as on the real
	 * header) until it turns into a scroll, which the list then takes over.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			pinnedTouch = pinnedHeader != null && pinnedHeader.getVisibility() == View.VISIBLE
					&& ev.getY() >= Math.max(pinnedHeader.getTop(), getListPaddingTop())
					&& ev.getY() < pinnedHeader.getBottom();
			pinnedDownY = ev.getY();
		}
		if (pinnedTouch) {
			if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - pinnedDownY) > touchSlop) {
				pinnedTouch = false;
				dispatchToPinnedHeader(ev, MotionEvent.ACTION_CANCEL);
				MotionEvent down = MotionEvent.obtain(ev);
				down.setAction(MotionEvent.ACTION_DOWN);
				super.dispatchTouchEvent(down);
				down.recycle();
				return super.dispatchTouchEvent(ev);
			}
			dispatchToPinnedHeader(ev, ev.getAction());
			if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
				pinnedTouch = false;
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void dispatchToPinnedHeader(MotionEvent ev, int action) {
		MotionEvent event = MotionEvent.obtain(ev);
		event.setAction(action);
		event.offsetLocation(-pinnedHeader.getLeft(), -pinnedHeader.getTop());
		pinnedHeader.dispatchTouchEvent(event);
		event.recycle();
	}
}
