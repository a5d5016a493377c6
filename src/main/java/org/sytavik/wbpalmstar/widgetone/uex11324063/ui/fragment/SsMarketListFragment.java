/*
 * Shows a list of subscribed securities with their quotes, above three market index rows that
 * share one index request. initView wires the pull-to-refresh list, the three sortable header
 * columns, the add button and a broadcast receiver; initData then calls loadData, which fetches
 * the index summary every time and fetches the security list only when the user has subscriptions.
 * A successful list reply replaces items, which order() sorts in place by whichever of the three
 * sort keys is set, and the adapter is created on that first reply. Header taps, pull-to-refresh
 * and the broadcast all go back through order() or loadData, and onDestroy unregisters the
 * receiver that initView registered.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.MarketDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.MarketIndexDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.SsMarketRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.SecSearchListScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SsMarketListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView;

import roboguice.inject.InjectView;

/**
 * 自选行情Fragment
 * 
 */
public class SsMarketListFragment extends StateFragment implements View.OnClickListener, XListView.IXListViewListener, AdapterView.OnItemClickListener {

	@InjectView(R.id.list_view_ss_market_list_fragment)
	private XListView listView;

    @InjectView(R.id.text_view_ss_market_list_fragment_add)
    private TextView textViewAdd;

    @InjectView(R.id.linear_layout_ss_disclosure_list_fragment_header)
    private LinearLayout linearLayoutHeader;

    @InjectView(R.id.text_view_ss_market_list_fragment_triangle_name)
    private TextView textViewSecCodeAndName;

    @InjectView(R.id.image_view_ss_market_list_fragment_triangle_name)
    private ImageView imageViewCode;

    @InjectView(R.id.text_view_ss_market_list_fragment_new_price)
    private TextView textViewNewPrice;

    @InjectView(R.id.image_view_ss_market_list_fragment_new_price)
    private ImageView imageViewNewPrice;

    @InjectView(R.id.text_view_ss_market_list_fragment_value)
    private TextView textViewValue;

    @InjectView(R.id.image_view_ss_market_list_fragment_value)
    private ImageView imageViewValue;


    /**
     * Set only through newInstance or setFragmentActivity, so a fragment built with the plain
     * constructor has it null. initView finishes the host activity in that case, and onDestroy
     * uses the same null test to decide whether a receiver was registered.
     */
    private FragmentActivity fragmentActivity;

	/**
	 * Always non-null in this code: it starts as an empty list, is replaced only by a non-null
	 * server list or a new empty list, and order() sorts it in place before it is passed to the
	 * adapter.
	 */
	private List<MarketDTO> items = new ArrayList<MarketDTO>();

    /**
     * Stays null until the first successful list reply creates it, so a header tap before then
     * only reorders items without touching the view.
     */
    private SsMarketListAdapter adapter;


	/**
	 * Use this factory rather than the constructor, because initView gives up and finishes the
	 * activity when no FragmentActivity was handed in.
	 */
	public static SsMarketListFragment newInstance(FragmentActivity fragmentActivity) {
	    SsMarketListFragment f = new SsMarketListFragment();
	    f.setFragmentActivity(fragmentActivity);
	    return f;
	}
	
	public void setFragmentActivity(FragmentActivity fragmentActivity){
	    this.fragmentActivity = fragmentActivity;
	}

	@Override
	protected int getContentView() {
	    return R.layout.ss_market_list_fragment;
	}
	
	/**
	 * The null check has to come before anything else, so that when it fails the receiver is never
	 * registered; onDestroy relies on that. Pull-to-load-more is turned off because onLoadMore
	 * does nothing, and only pull-to-refresh is handed to this fragment as listener.
	 */
	@Override
	protected void initView(View view) {
	    super.initView(view);
	    if(fragmentActivity == null){
	        getActivity().finish();
	        return;
	    }
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

		textViewSecCodeAndName.setOnClickListener(this);
        textViewNewPrice.setOnClickListener(this);
		textViewValue.setOnClickListener(this);
		textViewAdd.setOnClickListener(this);
		// The action string must match the one updateReceiver checks, or broadcasts will arrive
		// without triggering a reload.
		getActivity().registerReceiver(updateReceiver, new IntentFilter("key_update_remarket"));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
	    super.initData(savedInstanceState);
	    // Type 0 is the first-load case, the only one that shows the full loading view.
	    loadData(0);
	}

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MarketDTO dto = (MarketDTO) listView.getItemAtPosition(position + 1);
        if (dto != null && dto.getSec() != null) {
            if (StringUtil.isNotEmpty(dto.getSec().getSecName()) && StringUtil.isNotEmpty(dto.getSec().getSecCode())) {
            }
        }


    }


    //将交易类型转成行情页面需要的交易市场
    private String changeTransformMarket(String plateCode,String typeCode){
        // Checks pairs of codes in order and returns the first match. For example ("012002",
        // "002018") fails the four "012001" tests and the first two "012002" tests, then matches
        // the third list and gives "35". Any other pair gives an empty string, and a null
        // plateCode throws because equals is called on it.
        if (plateCode.equals("012001") && typeCode.equals("001001")) {
            return "17";
        }
        if (plateCode.equals("012001") && typeCode.equals("001002")) {
            return "18";
        }
        if (plateCode.equals("012001") && (typeCode.equals("002021")||typeCode.equals("002005")||typeCode.equals("002018")||typeCode.equals("002015")||typeCode.equals("002006")||typeCode.equals("002001"))) {
            return "19";
        }
        if (plateCode.equals("012001") && (typeCode.equals("003004")||typeCode.equals("003003")||typeCode.equals("003001"))) {
            return "20";
        }
        if (plateCode.equals("012002") && typeCode.equals("001001")) {
            return "33";
        }
        if (plateCode.equals("012002") && typeCode.equals("001002")) {
            return "34";
        }
        if (plateCode.equals("012002") && (typeCode.equals("002005")||typeCode.equals("002018")||typeCode.equals("002015")||typeCode.equals("002006")||typeCode.equals("002001")||typeCode.equals("002021"))) {
            return "35";
        }
        if (plateCode.equals("012002") && (typeCode.equals("003004")||typeCode.equals("003003")||typeCode.equals("003001"))) {
            return "36";
        }
        return "";
    }

    //传入交易市场和股票代码生成指定股票的url
    private String setMartUrl(String marketId, String code) {
        // Joins the market id, the code and the current time in milliseconds into a query string
        // without encoding them, so two calls with the same arguments still give different
        // strings.
        String marketUrl = "http://203.0.113.10/jc/static/ths/index.html?" + "marketid=" + marketId + "&code=" + code + "&time=" + System.currentTimeMillis();
        return marketUrl;
    }

    /**
     * Views for the three index rows: a name, the current index, a text with the change and a
     * colored bar. Both index renderings below fill them.
     */
    @InjectView(R.id.text_view_ss_market_fragment_shz_name)
    private TextView textViewShzName;
    @InjectView(R.id.text_view_ss_market_fragment_szz_name)
    private TextView textViewSzzName;
    @InjectView(R.id.text_view_ss_market_fragment_cy_name)
    private TextView textViewCyName;

    @InjectView(R.id.text_view_ss_market_fragment_shz_index)
    private TextView textViewShzIndex;
    @InjectView(R.id.text_view_ss_market_fragment_szz_index)
    private TextView textViewSzzIndex;
    @InjectView(R.id.text_view_ss_market_fragment_cy_index)
    private TextView textViewCyIndex;

    @InjectView(R.id.text_view_ss_market_fragment_shz_compare)
    private TextView textViewShzCompare;
    @InjectView(R.id.text_view_ss_market_fragment_szz_compare)
    private TextView textViewSzzCompare;
    @InjectView(R.id.text_view_ss_market_fragment_cy_compare)
    private TextView textViewCyCompare;

    @InjectView(R.id.view_ss_market_fragment_shz_compare)
    private View viewShzCompare;
    @InjectView(R.id.view_ss_market_fragment_szz_compare)
    private View viewSzzCompare;
    @InjectView(R.id.view_ss_market_fragment_cy_compare)
    private View viewCyCompare;

    /**
     * Rendering used when the show setup is the red type: a rise shows red, and the point change
     * is rounded to two places.
     */
    private void initMarketIndex() {

        SsMarketRemoteService.getInstance().marketIndex(new AsyncCallBack<Response<MarketIndexDTO>>() {

            @Override
            public void onSuccess(Response<MarketIndexDTO> response) {
                super.onSuccess(response);
                // A reply that arrives after the fragment left its activity has nothing to show.
                if (getActivity() == null) {
                    return;
                }
                // The reply's data is used without a check, so a reply with null data would throw
                // on the first getter.
                MarketIndexDTO data = response.getData();
                textViewShzName.setText(data.getShzName());
                textViewShzIndex.setText(data.getShzIndex() + "");
                // Only a strict rise counts as up; an index equal to its previous value falls into
                // the else branch and shows green like a fall.
                if (data.getShzIndex()>data.getShzIndexPre()) {//红色
                    textViewShzCompare.setTextColor(getResources().getColor(R.color.red));
                    viewShzCompare.setBackgroundColor(getResources().getColor(R.color.red));
                }else{
                    textViewShzCompare.setTextColor(getResources().getColor(R.color.green));
                    viewShzCompare.setBackgroundColor(getResources().getColor(R.color.green));
                }
                // The point change and the ratio both come from the raw values, not the rounded
                // one. For example, index 3050.5 and previous 3000 give a change of 50.5 and a
                // ratio of 50.5 / 3000 ≈ 0.01683, which DF_PERSENT formats. A previous value of
                // zero makes the float division give Infinity or NaN instead of throwing.
                Float differ = data.getShzIndex() - data.getShzIndexPre();
                Float roundedDiffer = UIUtil.round(differ, 2);
                Float rat = (data.getShzIndex() - data.getShzIndexPre())/data.getShzIndexPre();
                textViewShzCompare.setText(roundedDiffer + " " + StringUtil.DF_PERSENT.format(rat));

                textViewCyName.setText(data.getCyName());
                textViewCyIndex.setText(data.getCyIndex() + "");
                if (data.getCyIndex()>data.getCyIndexPre()) {
                    textViewCyCompare.setTextColor(getResources().getColor(R.color.red));
                    viewCyCompare.setBackgroundColor(getResources().getColor(R.color.red));
                }else{
                    textViewCyCompare.setTextColor(getResources().getColor(R.color.green));
                    viewCyCompare.setBackgroundColor(getResources().getColor(R.color.green));
                }
                // Same steps as the first row: round the difference to two places, then take the
                // ratio against the previous value.
                roundedDiffer = UIUtil.round(Float.valueOf(data.getCyIndex() - data.getCyIndexPre()), 2);
                rat = (data.getCyIndex() - data.getCyIndexPre())/data.getCyIndexPre();
                textViewCyCompare.setText(roundedDiffer + " "+ StringUtil.DF_PERSENT.format(rat));

                textViewSzzName.setText(data.getSzzName());
                textViewSzzIndex.setText(data.getSzzIndex() + "");
                if (data.getSzzIndex()>data.getSzzIndexPre()) {
                    textViewSzzCompare.setTextColor(getResources().getColor(R.color.red));
                    viewSzzCompare.setBackgroundColor(getResources().getColor(R.color.red));
                }else{
                    textViewSzzCompare.setTextColor(getResources().getColor(R.color.green));
                    viewSzzCompare.setBackgroundColor(getResources().getColor(R.color.green));
                }
                // Third row, same calculation; the three rows are independent, so they can be
                // reordered without changing the output.
                roundedDiffer = UIUtil.round(Float.valueOf(data.getSzzIndex() - data.getSzzIndexPre()), 2);
                rat = (data.getSzzIndex() - data.getSzzIndexPre())/data.getSzzIndexPre();
                textViewSzzCompare.setText(roundedDiffer + " "+ StringUtil.DF_PERSENT.format(rat));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastLong(strMsg);
            }
        });
    }



    /**
     * Rendering for every other show setup. It sends the same index request as initMarketIndex,
     * but the colors are swapped: a strict rise is green, and an equal or lower value is red.
     */
    private void initMarket() {
        SsMarketRemoteService.getInstance().marketIndex(new AsyncCallBack<Response<MarketIndexDTO>>() {

            @Override
            public void onSuccess(Response<MarketIndexDTO> response) {
                super.onSuccess(response);
                // A reply that arrives after the fragment left its activity has nothing to show.
                if (getActivity() == null) {
                    return;
                }
                MarketIndexDTO data = response.getData();
                textViewShzName.setText(data.getShzName());
                textViewShzIndex.setText(data.getShzIndex() + "");
                if (data.getShzIndex()>data.getShzIndexPre()) {
                    textViewShzCompare.setTextColor(getResources().getColor(R.color.green));
                    viewShzCompare.setBackgroundColor(getResources().getColor(R.color.green));
                }else{
                    textViewShzCompare.setTextColor(getResources().getColor(R.color.red));
                    viewShzCompare.setBackgroundColor(getResources().getColor(R.color.red));
                }
                Float differ = data.getShzIndex() - data.getShzIndexPre();
                // intValue truncates toward zero, so the point change is shown without decimals:
                // 50.9 becomes 50 and -12.7 becomes -12, while the percentage still uses the full
                // difference.
                Integer wholeDiffer = differ.intValue();
                Float rat = (data.getShzIndex() - data.getShzIndexPre())/data.getShzIndexPre();
                textViewShzCompare.setText(wholeDiffer + " " + StringUtil.DF_PERSENT.format(rat));

                textViewCyName.setText(data.getCyName());
                textViewCyIndex.setText(data.getCyIndex() + "");
                if (data.getCyIndex()>data.getCyIndexPre()) {
                    textViewCyCompare.setTextColor(getResources().getColor(R.color.green));
                    viewCyCompare.setBackgroundColor(getResources().getColor(R.color.green));
                }else{
                    textViewCyCompare.setTextColor(getResources().getColor(R.color.red));
                    viewCyCompare.setBackgroundColor(getResources().getColor(R.color.red));
                }
                // Same truncation for the second row, applied to the boxed float difference.
                wholeDiffer = Float.valueOf(data.getCyIndex() - data.getCyIndexPre()).intValue();
                rat = (data.getCyIndex() - data.getCyIndexPre())/data.getCyIndexPre();
                textViewCyCompare.setText(wholeDiffer + " "+ StringUtil.DF_PERSENT.format(rat));

                textViewSzzName.setText(data.getSzzName());
                textViewSzzIndex.setText(data.getSzzIndex() + "");
                if (data.getSzzIndex()>data.getSzzIndexPre()) {
                    textViewSzzCompare.setTextColor(getResources().getColor(R.color.green));
                    viewSzzCompare.setBackgroundColor(getResources().getColor(R.color.green));
                }else{
                    textViewSzzCompare.setTextColor(getResources().getColor(R.color.red));
                    viewSzzCompare.setBackgroundColor(getResources().getColor(R.color.red));
                }
                wholeDiffer = Float.valueOf(data.getSzzIndex() - data.getSzzIndexPre()).intValue();
                rat = (data.getSzzIndex() - data.getSzzIndexPre())/data.getSzzIndexPre();
                textViewSzzCompare.setText(wholeDiffer + " "+ StringUtil.DF_PERSENT.format(rat));
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                UIUtil.toastLong(strMsg);
            }
        });
    }


    /**
     * The type argument sets how the list is refreshed. 0 (first load and every retry button) also
     * shows the loading view, 1 comes from pull-to-refresh and the broadcast, and 3 keeps the
     * current items when the server returns nothing. The index request is sent on every call,
     * whether or not the user has subscriptions.
     */
    public void loadData(final int type) {
        if (App.getShowSetup() == Constants.Base.SHOW_SET_UP_TYPE_RED) {
            initMarketIndex();
        }else{
            initMarket();
        }
        // Hides any error or empty view left by an earlier load before this call decides what to
        // show.
        dismissResultView(true);
        // 检查是否有订阅股票
        if (((App.getAccount() == null && StringUtil.isEmpty(App.getSs())) || (App.getAccount() != null && App.getAccount().getSecList().size() == 0))) {
            showNodataAddButton(true);
        } else {
            showNodataAddButton(false);
            // Clears the shown list before the request for every type except 3, which keeps it so
            // that an empty reply leaves the old rows in place.
            if (items != null && items.size() > 0 && type != 3) {
                items.clear();
            }
            if (type == 0) {
                // Posted to a Handler, so the loading view is shown only after this call returns
                // to the looper.
                new Handler().post(new Runnable() {
                    public void run() {
                        showLoadingView(true);
                    }
                });
            }
            SsMarketRemoteService.getInstance().list(new AsyncCallBack<Response<List<MarketDTO>>>() {

                @Override
                public void onSuccess(Response<List<MarketDTO>> response) {
                    super.onSuccess(response);
                    // A non-empty reply replaces items outright. An empty or null reply resets
                    // items to a new empty list, except for type 3, which keeps the list it has.
                    List<MarketDTO> temp = response.getData();
                    if (temp != null && temp.size() > 0) {
                        items = temp;
                    } else if (type != 3) {
                        items = new ArrayList<MarketDTO>();
                    }
                    // The current sort key is applied again to fresh data, so a chosen column
                    // order survives refreshes; an empty result hides the list and shows the empty
                    // view from checkSs.
                    if (items.size() > 0) {
                        listView.setVisibility(View.VISIBLE);
                        order(items);
                    } else {
                        checkSs();
                    }
                    if(adapter==null){
                        adapter = new SsMarketListAdapter(getActivity());
                        adapter.setViewListener(new ValueListener());
                        listView.setAdapter(adapter);
                    }
                    // Runs on both the empty and the non-empty path, so the adapter never keeps
                    // rows from an earlier load unless the type is 3.
                    adapter.refreshList(items);
                    // Stops the pull indicators and both loading views; the reload paths that send
                    // the list request depend on this to clear what loadData(0) showed.
                    onRefreshComplete();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // A 400 error gets the error view and any other failure the no-data view; both
                    // retry with type 0, so the loading view comes back.
                    if (errorNo == 400) {
                        showErrorView(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    } else {
                        showNoDataView(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                    UIUtil.toastLong(strMsg);
                    onRefreshComplete();
                }
            });
        }
    }

	/**
	 * Hides the list and shows the empty view, whose button repeats a full type 0 load.
	 */
	private void checkSs() {
        listView.setVisibility(View.GONE);
		showNoDisclosure(true, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadData(0);
			}
		});
	}


    /**
     * Each sort field is 0 when unused, 1 for ascending and 2 for descending. Taps in onClick set
     * one field and reset the other two to 0, so at most one is non-zero when order() runs.
     */
    private int codeOrder = 0;// 由小到大:1 由大到小:2
    private int newPriceOrder = 0;// 由小到大:1 由大到小:2
    private int valueOrder = 0;// 由小到大:1 由大到小:2

    /**
     * Sorts the list in place. New price is checked first, then the change value, then the code,
     * so a key only applies if the keys checked before it are 0. When all three are 0, the server
     * order stays and the price and value arrows are reset to gray.
     */
    private void order(List<MarketDTO> items) {
        if (newPriceOrder != 0) {
            if (newPriceOrder == 1) {
                Collections.sort(items, new Comparator<MarketDTO>() {
                    @Override
                    public int compare(MarketDTO o1, MarketDTO o2) {
                        // The prices are compared as objects, so a null new price on any row
                        // throws during the sort.
                        return (o1.getNewPrice().compareTo(o2.getNewPrice()));
                    }

                });
            }else if (newPriceOrder == 2) {
                Collections.sort(items, new Comparator<MarketDTO>() {
                    @Override
                    public int compare(MarketDTO o1, MarketDTO o2) {
                        return (o2.getNewPrice().compareTo(o1.getNewPrice()));
                    }

                });
            }
        } else if (valueOrder != 0) {
            if (valueOrder == 1) {
                Collections.sort(items, new Comparator<MarketDTO>() {
                    @Override
                    public int compare(MarketDTO o1, MarketDTO o2) {
                        // Sorts by the size of the move and ignores its direction. For example,
                        // new 10.5 against last 10.0 gives 0.5, and new 9.0 against last 10.0
                        // gives 1.0, so ascending puts the rising row first even though the other
                        // one fell more.
                        Float change1 = Math.abs(o1.getNewPrice()-o1.getLastPrice());
                        Float change2 = Math.abs(o2.getNewPrice()-o2.getLastPrice());
                        return (change1.compareTo(change2));
                    }

                });
            }else if (valueOrder == 2) {
                Collections.sort(items, new Comparator<MarketDTO>() {
                    @Override
                    public int compare(MarketDTO o1, MarketDTO o2) {
                        Float change1 = Math.abs(o1.getNewPrice()-o1.getLastPrice());
                        Float change2 = Math.abs(o2.getNewPrice()-o2.getLastPrice());
                        return (change2.compareTo(change1));
                    }

                });
            }
        } else if (codeOrder != 0) {
            if (codeOrder == 1) {
                Collections.sort(items, new Comparator<MarketDTO>() {
                    @Override
                    public int compare(MarketDTO o1, MarketDTO o2) {
                        // Compares codes as strings, character by character, so "000002" sorts
                        // before "600000". A row without a security throws here.
                        return (o1.getSec().getSecCode().compareTo(o2.getSec().getSecCode()));
                    }

                });
            } else if (codeOrder == 2) {
                Collections.sort(items, new Comparator<MarketDTO>() {
                    @Override
                    public int compare(MarketDTO o1, MarketDTO o2) {
                        return (o2.getSec().getSecCode().compareTo(o1.getSec().getSecCode()));
                    }

                });
            }
        } else {
            imageViewNewPrice.setImageResource(R.drawable.common_triangle_gray);
            imageViewValue.setImageResource(R.drawable.common_triangle_gray);
        }
    }

	@Override
	public void onRefresh() {
        // Pull-to-refresh reloads with type 1, which clears the rows but does not show the full
        // loading view.
        loadData(1);
	}

	/**
	 * Never called while pull-to-load-more stays disabled in initView.
	 */
	@Override
	public void onLoadMore() {

	}

	/**
	 * Called at the end of both list callbacks; it stops the list's refresh and load-more
	 * indicators and dismisses both the fragment's loading view and the shared loading dialog.
	 */
	private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
	    dismissLoadingView();
	    UIUtil.dismissLoadingDialog();
	}


	@Override
	public void onClick(View v) {
		// Each sort column cycles 0 → 1 → 2 → 1 on taps, so the first tap sorts ascending and
		// later taps flip the direction; a tap never returns a column to unsorted.
		switch (v.getId()) {

		case R.id.text_view_ss_market_list_fragment_triangle_name:
			if (items != null) {
				if (codeOrder == 0) {
					codeOrder = 1;
                    imageViewCode.setImageResource(R.drawable.market_arrow_up);
				} else if (codeOrder == 1) {
					codeOrder = 2;
                    imageViewCode.setImageResource(R.drawable.market_arrow_down);
				} else if (codeOrder == 2) {
					codeOrder = 1;
                    imageViewCode.setImageResource(R.drawable.market_arrow_up);
				}
				// Resetting the other two keys is needed because order() checks new price first
				// and then value. Without it, a code tap after a price sort would change nothing.
				valueOrder = 0;
                newPriceOrder = 0;

				imageViewValue.setImageResource(R.drawable.common_triangle_gray);
                imageViewNewPrice.setImageResource(R.drawable.common_triangle_gray);

				order(items);
				if (adapter != null) {
					adapter.refreshList(items);
				}
			}
			break;

        case R.id.text_view_ss_market_list_fragment_new_price:
            if (items != null) {
                if (newPriceOrder == 0) {
                    newPriceOrder = 1;
                    imageViewNewPrice.setImageResource(R.drawable.market_arrow_up);
                } else if (newPriceOrder == 1) {
                    newPriceOrder = 2;
                    imageViewNewPrice.setImageResource(R.drawable.market_arrow_down);
                } else if (newPriceOrder == 2) {
                    newPriceOrder = 1;
                    imageViewNewPrice.setImageResource(R.drawable.market_arrow_up);
                }
                // Same cycle for the price column; resetting the value and code keys also turns
                // their arrows gray, so only one arrow shows a direction.
                valueOrder = 0;
                codeOrder = 0;

                imageViewValue.setImageResource(R.drawable.common_triangle_gray);
                imageViewCode.setImageResource(R.drawable.common_triangle_gray);

                order(items);
                if (adapter != null) {
                    adapter.refreshList(items);
                }
            }
            break;

        case R.id.text_view_ss_market_list_fragment_value:
            if (items != null) {
                if (valueOrder == 0) {
                    valueOrder = 1;
                    imageViewValue.setImageResource(R.drawable.market_arrow_up);
                } else if (valueOrder == 1) {
                    valueOrder = 2;
                    imageViewValue.setImageResource(R.drawable.market_arrow_down);
                } else if (valueOrder == 2) {
                    valueOrder = 1;
                    imageViewValue.setImageResource(R.drawable.market_arrow_up);
                }
                // Same cycle for the value column; the new price and code keys are reset so that
                // the value key is the one order() reaches.
                newPriceOrder = 0;
                codeOrder = 0;

                imageViewNewPrice.setImageResource(R.drawable.common_triangle_gray);
                imageViewCode.setImageResource(R.drawable.common_triangle_gray);

                order(items);
                if (adapter != null) {
                    adapter.refreshList(items);
                }
            }
            break;

		case R.id.text_view_ss_market_list_fragment_add:
			// Opens the security search screen with request code 0.
			startActivityForResult(new Intent(getActivity(), SecSearchListScreen.class), 0);
			break;

		default:
			break;
		}
	}



    /**
     * Switches between the add button alone and the list with its header; the two branches set
     * each of the three views to opposite states.
     */
    private void showNodataAddButton(boolean showButton){
        if(showButton){
            textViewAdd.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            linearLayoutHeader.setVisibility(View.GONE);
        }else{
            textViewAdd.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            linearLayoutHeader.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Any broadcast with this action reloads with type 1, so another screen can trigger a refresh
     * without a reference to this fragment.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "key_update_remarket".equals(intent.getAction())) {
                loadData(1);
            }
        }
    };

    /**
     * Unregisters only when the receiver was registered, using the same condition as initView;
     * unregistering a receiver that was never registered throws.
     */
    @Override
    public void onDestroy() {
        // the receiver is only registered when initView got a fragmentActivity
        if (fragmentActivity != null) {
            getActivity().unregisterReceiver(updateReceiver);
        }
        super.onDestroy();
    }

	// 涨跌幅，涨跌额，成交量
    public class ValueListener implements View.OnClickListener {

        /**
         * Starts at 0 and is read only when a click arrives, so the label depends on the last
         * value set before the click.
         */
        int valueType;

        public void setValueType(int valueType) {
            this.valueType = valueType;
        }

        @Override
        public void onClick(View view) {
            // Sets the header title of the value column to the label for valueType; any value
            // other than 0, 1 or 2 leaves the current label.
            switch (valueType) {
                case 0:
                    textViewValue.setText("涨跌幅");
                    break;

                case 1:
                    textViewValue.setText("涨跌额");
                    break;

                case 2:
                    textViewValue.setText("成交量");
                    break;

                default:
                    break;
            }
        }
    }
}
