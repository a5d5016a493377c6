/*
 * Shows a paged list of the user's favorited disclosures of one `disclosureType`, fetched from
 * `DisclosureRemoteService.favoriteList` and bound through `MyFvDisclosureListAdapter`. `initData`
 * starts the first load, and the list view's pull-to-refresh and load-more callbacks drive
 * `loadData` after that. The shared `items` list, the `adapter` and the `nextPage` counter carry
 * state from one response to the next. Every response, success or failure, ends in
 * `onRefreshComplete` so that the loading indicators are cleared.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Page;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.DisclosureRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.MyFvDisclosureListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView;

import roboguice.inject.InjectView;

public class MyFvDisclosureListFragment extends StateFragment implements XListView.IXListViewListener,
        View.OnClickListener {

    @InjectView(R.id.list_view_my_fv_disclosure_fragment)
    private XListView listView;
    @InjectView(R.id.text_view_my_fv_disclosure_fragment_add)
    private TextView textViewAdd;
    private MyFvDisclosureListAdapter adapter;
    private int PAGE_SIZE = 20;
    /**
     * Number of the next page to request on load-more; it starts at 1 and only advances when a
     * response brings back a non-empty page.
     */
    private int nextPage = 1;

    private Integer disclosureType;

    /**
     * Rows currently shown. It stays null until the first non-empty response arrives, so every
     * check below also handles null.
     */
    private List<DisclosureDTO> items;
    private FragmentActivity fragmentActivity;

    public MyFvDisclosureListFragment() {
    }

    /**
     * Use this factory rather than the empty constructor, because `initView` finishes the host
     * activity when `fragmentActivity` was never set.
     */
    public static MyFvDisclosureListFragment newInstance(FragmentActivity fragmentActivity,
                                                         Integer disclosureType) {
        MyFvDisclosureListFragment f = new MyFvDisclosureListFragment();
        f.setFragmentActivity(fragmentActivity);
        f.setDisclosureType(disclosureType);
        return f;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    public void setDisclosureType(Integer disclosureType) {
        this.disclosureType = disclosureType;
    }

    @Override
    protected int getContentView() {
        return R.layout.my_fv_disclosure_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // A fragment created through the empty constructor, such as one the framework re-creates,
        // has no activity set, so the host is closed instead of wiring up the list.
        if (fragmentActivity == null)
            getActivity().finish();
        else {
            textViewAdd.setOnClickListener(this);
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(this);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        loadData(0);
    }

    /**
     * `type` 0 means a first load or retry that shows the loading view and restarts at page 1;
     * `type` 2 means load-more, which requests `nextPage` and appends.
     */
    private void loadData(final int type) {
        // The loading view is queued on the calling thread's looper, so it is shown after the
        // current pass returns rather than immediately.
        if (type == 0)
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    dismissResultView(true);
                    showLoadingView(true);
                }
            });
        // For example, after the first load `nextPage` is 2, so a load-more asks for page 2; any
        // other type resets to page 1.
        int page = 1;
        if (type == 2)
            page = nextPage;
        else
            nextPage = 1;
        DisclosureRemoteService.getInstance().favoriteList(disclosureType, page, PAGE_SIZE,
                new AsyncCallBack<Response<Page<DisclosureDTO>>>() {
                    @Override
                    public void onSuccess(Response<Page<DisclosureDTO>> response) {
                        super.onSuccess(response);
                        if (response.getData() != null && response.getData().getData().size() > 0) {
                            // On an empty page the counter does not advance, so the next load-more
                            // asks for the same page again.
                            nextPage += 1;
                            List<DisclosureDTO> list = response.getData().getData();
                            if (type == 2) {
                                if (items == null) {
                                    items = list;
                                } else {
                                    items.addAll(list);
                                }
                            } else {
                                items = list;
                            }
                            // The adapter is created once, on the first non-empty page; later
                            // pages only push the list into it.
                            if (adapter == null) {
                                adapter = new MyFvDisclosureListAdapter(getActivity(), items,
                                        getOnClickListener());
                                adapter.setDisclosureType(disclosureType);
                                listView.setAdapter(adapter);
                            } else {
                                adapter.refreshList(items);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // An empty page shows the "no favorites" view only if nothing is
                            // displayed yet; rows loaded earlier stay visible.
                            if (items == null || items.size() == 0) {
                                showNoDataView(true, "暂无收藏", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadData(0);
                                    }
                                });
                            }
                            if (adapter != null) {
                                adapter.refreshList(items);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        onRefreshComplete();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        onRefreshComplete();
                        UIUtil.toastLong(strMsg);
                        // A failure shows a toast and an error view whose retry restarts from page
                        // 1.
                        showErrorView(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData(0);
                            }
                        });
                    }
                });
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Resetting here is repeated inside `loadData(0)`, so the refresh always requests page 1.
        nextPage = 1;
        loadData(0);
    }

    @Override
    public void onLoadMore() {
        loadData(2);
    }

    /**
     * Both the refresh and the load-more indicators are stopped, because one callback serves both
     * gestures.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
    }

    /**
     * This listener is handed to the adapter. When it fires, it re-checks the shared `items`,
     * shows the empty view if no rows remain, and redraws the adapter.
     */
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items == null || items.size() == 0) {
                    showNoDataView(true, "暂无收藏", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData(0);
                        }
                    });
                }
                if (adapter != null) {
                    adapter.refreshList(items);
                    adapter.notifyDataSetChanged();
                }
            }
        };
    }

}
