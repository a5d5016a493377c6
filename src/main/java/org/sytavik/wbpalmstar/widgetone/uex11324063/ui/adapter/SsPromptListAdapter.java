/*
 * Lists security event prompts grouped by calendar day, with a date header above the first prompt
 * of each day. Grouping compares each item only with its neighbours, formatted through
 * Constants.SDF_YMD. The items must therefore already be ordered with same-day prompts adjacent; a
 * day split across the list gets a header at each run.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.PromptDTO;

public class SsPromptListAdapter extends HolderAdapter<PromptDTO, SsPromptListAdapter.Holder> {

	public SsPromptListAdapter(Context context, List<PromptDTO> items) {
		super(context, items);
	}

	@Override
	public void refreshList(List<PromptDTO> items) {
		super.refreshList(items);
	}

	static class Holder extends ViewHolder {

		public View viewTopLine;
		public TextView textViewSecName;
		public TextView textViewSecCode;
		public TextView textViewEventName;
		public TextView textViewEventContent;
		public TextView textViewTitle;
		public LinearLayout linearLayoutTitle;
		public View viewUnderline;

		public Holder(View view) {
			super(view);

			viewTopLine = view.findViewById(R.id.view_ss_prompt_item_title_top_line);
			textViewSecName = (TextView) view.findViewById(R.id.text_view_ss_prompt_fragment_sec_name);
			textViewSecCode = (TextView) view.findViewById(R.id.text_view_ss_prompt_fragment_sec_code);
			textViewEventName = (TextView) view.findViewById(R.id.text_view_ss_prompt_fragment_event_name);
			textViewEventContent = (TextView) view.findViewById(R.id.text_view_ss_prompt_fragment_event_content);
			textViewTitle = (TextView) view.findViewById(R.id.text_view_ss_prompt_fragment_date);
			linearLayoutTitle = (LinearLayout) view.findViewById(R.id.linear_layout_ss_prompt_item_title);
			viewUnderline = view.findViewById(R.id.view_ss_prompt_underline);
		}
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(R.layout.ss_prompt_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {

		PromptDTO item = getItem(position);



		// 按日期分组：同一天的首条显示日期标题
		if (position == 0) {
			// The first row always opens a group and has no line above its header.
			holder.linearLayoutTitle.setVisibility(View.VISIBLE);
			holder.viewTopLine.setVisibility(View.GONE);
		} else {
			PromptDTO itemPre = getItem(position - 1);
			// Days are compared as formatted strings, so prompts at 09:30 and 15:00 of one date
			// share a header and only the first of them shows it.
			if (Constants.SDF_YMD.format(itemPre.getDate()).equals(Constants.SDF_YMD.format(item.getDate()))) {
				holder.linearLayoutTitle.setVisibility(View.GONE);
			} else {
				holder.linearLayoutTitle.setVisibility(View.VISIBLE);
				// Unlike the first row, later headers get a top line to separate them from the
				// previous day's group.
				holder.viewTopLine.setVisibility(View.VISIBLE);
			}
		}
		// The underline appears only between two prompts of the same day; the last prompt of a day
		// and the last row get none.
		if(position != items.size() - 1){
			PromptDTO itemNext = getItem(position + 1);
			if (Constants.SDF_YMD.format(itemNext.getDate()).equals(Constants.SDF_YMD.format(item.getDate()))) {
				holder.viewUnderline.setVisibility(View.VISIBLE);
			} else {
				holder.viewUnderline.setVisibility(View.GONE);
			}
		}else{
			holder.viewUnderline.setVisibility(View.GONE);
		}

		holder.textViewSecName.setText(item.getSec().getSecName());
		holder.textViewSecCode.setText(item.getSec().getSecCode());
		
		holder.textViewEventName.setText(item.getEventName());
		String eventContent = item.getEventContent();
		holder.textViewEventContent.setText(eventContent);
		// Event text containing the resumption-time phrase is left aligned; all other text is
		// centred.
		if(eventContent.contains("复牌时间")){
			holder.textViewEventContent.setGravity(Gravity.LEFT);
		}else{
			holder.textViewEventContent.setGravity(Gravity.CENTER_HORIZONTAL);
		}
		holder.textViewTitle.setText(Constants.SDF_YMD.format(item.getDate()));
	}
}
