/*
 * Binds market quotes to list rows, showing each security's name, code, price and one switchable
 * figure with a coloured triangle. The figure shown depends on valueType, which all rows share: 0
 * is the relative change against last close, 1 the absolute change, 2 the amount. Tapping the
 * figure on any row advances valueType and tells the listener set by setViewListener. It then
 * rebinds every row through refreshList. Colour direction is read from App.getShowSetup at bind
 * time.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.MarketDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment.SsMarketListFragment;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;

public class SsMarketListAdapter extends HolderAdapter<MarketDTO, SsMarketListAdapter.Holder> {

	private SsMarketListFragment.ValueListener onClickListener;
	/**
	 * Chooses the figure for every row; it starts at 0 for a new adapter and cycles 0, 1, 2, 0 on
	 * each tap.
	 */
	private int valueType = 0;

	public SsMarketListAdapter(Context context) {
		super(context);
	}

	public SsMarketListAdapter(Context context, List<MarketDTO> items) {
		super(context, items);
	}
	
	public void setViewListener (SsMarketListFragment.ValueListener onClickListener){
		this.onClickListener = onClickListener;
	}

	@Override
	public void refreshList(List<MarketDTO> items) {
		super.refreshList(items);
	}

	static class Holder extends ViewHolder {

		public TextView textViewSecName;
		public TextView textViewSecCode;
		public TextView textViewNewPrice;
		public TextView textViewValue;
		public ImageView imageViewTriangle;
		public View viewUnderline;

		public Holder(View view) {
			super(view);
			textViewSecName = (TextView) view.findViewById(R.id.text_view_ss_market_list_item_sec_name);
			textViewSecCode = (TextView) view.findViewById(R.id.text_view_ss_market_list_item_sec_code);
			textViewNewPrice = (TextView) view.findViewById(R.id.text_view_ss_market_list_item_new_price);
			textViewValue = (TextView) view.findViewById(R.id.text_view_ss_market_list_item_value);
			imageViewTriangle = (ImageView) view.findViewById(R.id.image_view_ss_market_list_item_triangle);
			viewUnderline = view.findViewById(R.id.view_ss_market_liste_item_underline);
		}
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(R.layout.ss_market_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		MarketDTO item = getItem(position);
		// The underline is hidden only on the last row, so no line closes the list.
		if(position != items.size() - 1){
			holder.viewUnderline.setVisibility(View.VISIBLE);
		}else{
			holder.viewUnderline.setVisibility(View.GONE);
		}

		// 设置股票名称
		holder.textViewSecName.setText(item.getSec().getSecName());
		// 设置股票代码
		holder.textViewSecCode.setText(item.getSec().getSecCode());
		// 设置价格：有成交显示最新价，没有成交显示昨收
		if (item.getNewPrice() == 0) {
			// 没有成交，显示灰色
			holder.textViewNewPrice.setText("" + UIUtil.round(item.getLastPrice()));
			holder.textViewNewPrice.setTextColor(holder.getView().getResources().getColor(R.color.gray));
		} else {
			holder.textViewNewPrice.setText("" + UIUtil.round(item.getNewPrice()));
			holder.textViewNewPrice.setTextColor(holder.getView().getResources().getColor(R.color.black));
		}

		String value = "";
		Float valueNum = 0f;
		switch (valueType) {
		case 0:
			// A newPrice of zero marks no trade, so no change is computed. Otherwise, e.g.
			// newPrice 10.5 and lastPrice 10 give (10.5 - 10) / 10 = 0.05, which DF_PERSENT
			// formats and which gets a leading + because it is positive. Negatives keep the
			// formatter's own sign and zero gets no sign. A lastPrice of zero gives an infinite or
			// NaN float, not an exception.
			if (item.getNewPrice() == 0) {
				// 没有成交，显示--
				value = "--";
			} else {
				// 有成交则封装涨跌幅度
				valueNum = (item.getNewPrice() - item.getLastPrice()) / item.getLastPrice();
				value = StringUtil.DF_PERSENT.format(valueNum);
				if (valueNum > 0) {
					value = "+" + value;
				}
			}
			break;
		case 1:
			if (item.getNewPrice() == 0) {
				// 没有成交，显示--
				value = "--";
			} else {
				// 有成交则封装涨跌值
				valueNum = (item.getNewPrice() - item.getLastPrice());
				// The same example gives 0.5, formatted by DF_PRICE and prefixed with +.
				value = StringUtil.DF_PRICE.format(valueNum);
				if (valueNum > 0) {
					value = "+" + value;
				}
			}
			break;
		case 2:
			// 显示当前成交量
			valueNum = item.getAmount();
			// Concatenating the Float gives its plain toString form, e.g. 1200.0, with no
			// formatter and no sign.
			value = "" + valueNum;
			break;
		}
		// 涨跌颜色
		if(App.getShowSetup() == Constants.Base.SHOW_SET_UP_TYPE_RED){
			// 正常情况下 为0比较
			if (item.getNewPrice() == 0) {
				// 没有成交，显示灰色
				holder.textViewValue.setText(value);
				holder.textViewValue.setTextColor(holder.getView().getResources().getColor(R.color.gray));
				holder.imageViewTriangle.setImageDrawable(holder.getView().getResources().getDrawable(R.drawable.common_triangle_gray));
			} else if (item.getNewPrice() - item.getLastPrice() > 0) {
				// 有成交，涨幅 显示红色
				holder.textViewValue.setText(value);
				// Text colour and triangle follow the sign of newPrice - lastPrice, not valueType,
				// so they stay the same across all three figures; a trade exactly at last close
				// takes the falling colour.
				holder.textViewValue.setTextColor(holder.getView().getResources().getColor(R.color.red));
				holder.imageViewTriangle.setImageDrawable(holder.getView().getResources().getDrawable(R.drawable.common_triangle_red));
			} else {
				// 有成交，跌幅 显示绿色
				holder.textViewValue.setText(value);
				holder.textViewValue.setTextColor(holder.getView().getResources().getColor(R.color.green));
				holder.imageViewTriangle.setImageDrawable(holder.getView().getResources().getDrawable(R.drawable.common_triangle_green));
			}
		}else{
			// 涨幅颜色反向 为0 比较
			if (item.getNewPrice() == 0) {
				// 没有成交，显示灰色
				holder.textViewValue.setText(value);
				holder.textViewValue.setTextColor(holder.getView().getResources().getColor(R.color.gray));
				holder.imageViewTriangle.setImageDrawable(holder.getView().getResources().getDrawable(R.drawable.common_triangle_gray));
			} else if (item.getNewPrice() - item.getLastPrice() > 0) {
				// 有成交，涨幅 显示绿色
				holder.textViewValue.setText(value);
				// This mode swaps the rising and falling colours of the branch above; the no-trade
				// case stays gray.
				holder.textViewValue.setTextColor(holder.getView().getResources().getColor(R.color.green));
				holder.imageViewTriangle.setImageDrawable(holder.getView().getResources().getDrawable(R.drawable.common_triangle_green));
			} else {
				// 有成交，跌幅 显示红色
				holder.textViewValue.setText(value);
				holder.textViewValue.setTextColor(holder.getView().getResources().getColor(R.color.red));
				holder.imageViewTriangle.setImageDrawable(holder.getView().getResources().getDrawable(R.drawable.common_triangle_red));
			}
		}

		holder.textViewValue.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Advances the shared valueType one step, wrapping from 2 back to 0.
				switch (valueType) {
				case 0:
					valueType = 1;
					break;
				case 1:
					valueType = 2;
					break;
				case 2:
					valueType = 0;
					break;
				}
				// The listener learns the new type before its onClick runs; a listener must be set
				// through setViewListener before any tap.
				onClickListener.setValueType(valueType);
				onClickListener.onClick(v);
				// Rebinds all rows so every row switches to the new figure, not just the tapped
				// one.
				refreshList(items);
			}
		});
	}
}
