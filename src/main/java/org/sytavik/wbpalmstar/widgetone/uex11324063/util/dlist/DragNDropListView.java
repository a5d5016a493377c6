package org.sytavik.wbpalmstar.widgetone.uex11324063.util.dlist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging their handle (the child with the adapter's
 * getDragHandler id). While dragging, the row is hidden and a picture of it follows the finger;
 * on release the adapter gets onItemDrop(start, end) for the row under the finger, and the rows
 * are rebuilt with invalidateViews (not notifyDataSetChanged, which the adapter may use to reset
 * its order).
 */
public class DragNDropListView extends ListView {

	private DragNDropAdapter adapter;

	private boolean dragging;
	private int startPosition;
	private View dragView;
	private Bitmap dragBitmap;
	/**
	 * Distance from the top of the dragged row to the finger, and the top of its picture.
	 */
	private int dragOffsetY;
	private int dragY;
	private Paint dragPaint = new Paint();

	public DragNDropListView(Context context) {
		super(context);
		dragPaint.setAlpha(200);
	}

	public DragNDropListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		dragPaint.setAlpha(200);
	}

	public DragNDropListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		dragPaint.setAlpha(200);
	}

	/**
	 * Also installs the adapter on the list.
	 */
	public void setDragNDropAdapter(DragNDropAdapter adapter) {
		this.adapter = adapter;
		setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && startDrag(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!dragging && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startDrag(ev);
		}
		if (dragging) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				drag((int) ev.getY());
				break;
			case MotionEvent.ACTION_UP:
				stopDrag((int) ev.getY(), true);
				break;
			case MotionEvent.ACTION_CANCEL:
				stopDrag((int) ev.getY(), false);
				break;
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Starts a drag when the touch is on a row's handle.
	 */
	private boolean startDrag(MotionEvent ev) {
		if (adapter == null) {
			return false;
		}
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(adapter.getDragHandler());
		if (handle == null || !handle.isShown()) {
			return false;
		}
		Rect rect = new Rect();
		handle.getDrawingRect(rect);
		if (handle != row) {
			((ViewGroup) row).offsetDescendantRectToMyCoords(handle, rect);
		}
		if (!rect.contains(x - row.getLeft(), y - row.getTop())) {
			return false;
		}

		dragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(dragBitmap));
		dragOffsetY = y - row.getTop();
		dragY = row.getTop();
		startPosition = position;
		dragView = row;
		dragging = true;
		row.setVisibility(View.INVISIBLE);
		getParent().requestDisallowInterceptTouchEvent(true);
		adapter.onItemDrag(this, row, position, adapter.getItemId(position));
		invalidate();
		return true;
	}

	private void drag(int y) {
		dragY = Math.max(0, Math.min(y - dragOffsetY, getHeight() - dragBitmap.getHeight()));
		invalidate();
	}

	/**
	 * With drop false (gesture cancelled) the order stays as it was.
	 */
	private void stopDrag(int y, boolean drop) {
		dragging = false;
		dragView.setVisibility(View.VISIBLE);
		dragBitmap.recycle();
		dragBitmap = null;
		if (drop) {
			int endPosition = positionForY(y);
			if (endPosition != startPosition) {
				adapter.onItemDrop(this, dragView, startPosition, endPosition, adapter.getItemId(startPosition));
			}
		}
		dragView = null;
		invalidateViews();
	}

	/**
	 * The row under y; a point on a divider counts for the row below it, a point above or below
	 * all rows for the first or last row shown.
	 */
	private int positionForY(int y) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return getFirstVisiblePosition() + i;
			}
		}
		return getLastVisiblePosition();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (dragging && dragBitmap != null) {
			canvas.drawBitmap(dragBitmap, dragView.getLeft(), dragY, dragPaint);
		}
	}
}
