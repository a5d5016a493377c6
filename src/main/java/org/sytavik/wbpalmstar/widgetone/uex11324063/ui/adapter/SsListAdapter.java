/*
 * Adapts a list of securities for a drag-and-drop list view, where rows can be reordered, ticked,
 * and tapped on their top icon. The items list itself is never reordered. Instead, the positions
 * array maps each row on screen to an index in items, and every position-taking override
 * translates through it before calling the base adapter. Drops rewrite positions, and
 * getFinalItems reads the items out in row order. notifyDataSetChanged rebuilds positions in
 * identity order, discarding any drag order not yet read.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.SecDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.dlist.DragNDropAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.dlist.DragNDropListView;

public class SsListAdapter extends HolderAdapter<SecDTO, SsListAdapter.Holder> implements
		DragNDropAdapter {

	private View.OnClickListener onClickListener;
	private View.OnClickListener onTopClickListener;
	/**
	 * Row-to-index map: positions[row] is the index in items shown at that row. It stays null
	 * until a non-empty list has been set up.
	 */
	private int[] positions;

	public SsListAdapter(Context context, List<SecDTO> items,
			View.OnClickListener onClickListener,
			View.OnClickListener onTopClickListener) {
		super(context, items);
		this.onClickListener = onClickListener;
		this.onTopClickListener = onTopClickListener;
		setup(items);
	}

	/**
	 * Builds the identity order, e.g. three items give {0, 1, 2}. An empty or null list leaves
	 * positions as it was.
	 */
	private void setup(List<SecDTO> items) {
		if (items != null && items.size() > 0) {
			positions = new int[items.size()];
			for (int i = 0; i < items.size(); i++) {
				positions[i] = i;
			}
		}
	}

	/**
	 * Returns items in the order they currently appear; with positions {2, 0, 1} it yields items
	 * 2, 0, 1. A null or empty items list gives an empty list.
	 */
	public List<SecDTO> getFinalItems() {
		List<SecDTO> finalItems = new ArrayList<SecDTO>();
		if (items != null && items.size() > 0) {
			for (int i = 0; i < positions.length; i++) {
				finalItems.add(items.get(positions[i]));
			}
		}
		return finalItems;
	}

	@Override
	public void refreshList(List<SecDTO> items) {
		super.refreshList(items);
	}

	static class Holder extends ViewHolder {

		public CheckBox checkBox;
		public TextView textViewScName;
		public TextView textViewScCode;
		public ImageView imageViewTop;
		public ImageView imageViewMove;
		public ImageView imageViewType;
		public TextView viewUnderline;

		public Holder(View view) {
			super(view);
			checkBox = (CheckBox) view.findViewById(R.id.check_box_ss_list_item);
			textViewScName = (TextView) view.findViewById(R.id.text_view_ss_list_item_sec_name);
			textViewScCode = (TextView) view.findViewById(R.id.text_view_ss_list_item_sec_code);
			imageViewTop = (ImageView) view.findViewById(R.id.image_view_ss_list_item_top);
			imageViewMove = (ImageView) view.findViewById(R.id.image_view_ss_list_item_move);
			imageViewType = (ImageView) view.findViewById(R.id.image_view_ss_list_item_sec_type);
			viewUnderline = (TextView) view.findViewById(R.id.view_ss_list_item_underline);
		}
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(R.layout.ss_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, final int position) {
		// super.getItem skips this class's getItem override, so position is used directly as an
		// index into items instead of being mapped through positions a second time.
		final SecDTO item = super.getItem(position);

		// 设置股票名称
		holder.textViewScName.setText(item.getSecName());
		// 设置股票代码
		holder.textViewScCode.setText(item.getSecCode());

		// The type icon is shown only for this plate code and hidden otherwise, so a recycled row
		// never keeps a stale icon.
		if (item.getPlateCode().equals("012006")) {
			holder.imageViewType.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewType.setVisibility(View.GONE);
		}

		// A null selection flag counts as unticked.
		if (item.getIsSelected() != null && item.getIsSelected()) {
			holder.checkBox.setChecked(true);
		} else {
			holder.checkBox.setChecked(false);
		}

		holder.checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before the item is updated, so during the call the box already
				// shows the new state while item still holds the old one.
				onClickListener.onClick(v);
				CheckBox checkBox = (CheckBox) v;
				item.setIsSelected(checkBox.isChecked());
			}
		});

		holder.imageViewTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// position is this item's index in items; the tag carries its row on screen, the
				// slot of positions that holds that index.
				for (int i = 0; i < positions.length; i++) {
					if (positions[i] == position) {
						v.setTag(i);
					}
				}
				// If the index is not found in positions, the tag keeps whatever it held before.
				onTopClickListener.onClick(v);
			}
		});
	}

	@Override
	public int getDragHandler() {
		// Only the move icon, identified by this id, acts as the drag handle for a row.
		return R.id.image_view_ss_list_item_move;
	}

	@Override
	public void onItemDrag(DragNDropListView parent, View view, int position, long id) {

	}

	@Override
	public void onItemDrop(DragNDropListView parent, View view, int startPosition, int endPosition,
			long id) {
		// Takes out the dragged entry, shifts the entries between start and end one slot toward
		// start, then puts it back at end. Example: positions {0,1,2,3} dragged from 0 to 2 gives
		// {1,2,0,3}, and dragging from 2 back to 0 restores {0,1,2,3}. Equal start and end leave
		// the array unchanged.
		int movedIndex = positions[startPosition];
		if (startPosition < endPosition) {
			for (int i = startPosition; i < endPosition; i++) {
				positions[i] = positions[i + 1];
			}
		} else if (endPosition < startPosition) {
			for (int i = startPosition; i > endPosition; i--) {
				positions[i] = positions[i - 1];
			}
		}
		positions[endPosition] = movedIndex;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// Each of these overrides takes a row on screen and passes the items index stored at that
		// row to the base adapter.
		return super.getDropDownView(positions[position], convertView, parent);
	}

	@Override
	public SecDTO getItem(int position) {
		return super.getItem(positions[position]);
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(positions[position]);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(positions[position]);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(positions[position], convertView, parent);
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(positions[position]);
	}

	@Override
	public void notifyDataSetChanged() {
		// Resets positions before the base notifies, so the rows redraw in items order.
		setup(items);
		super.notifyDataSetChanged();
	}

}
