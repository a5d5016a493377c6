/*
 * Lists the user's favorited interactions from `InteractRemoteService.favoriteList` in one unpaged
 * request, shown through `SsInteractListAdapter` in favorite mode. `initData` asks a logged-out
 * user to log in instead of loading, and pull-to-refresh reloads the whole list. The single
 * `items` list is cleared and refilled in place on each non-empty response and is shared with the
 * adapter and the adapter's click listener. Every response ends in `onRefreshComplete`.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.InteractDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.InteractRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.LoginScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SsInteractListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XListView;

import roboguice.inject.InjectView;

public class MyFvInteractListFragment extends StateFragment
        implements XListView.IXListViewListener {

    @InjectView(R.id.list_view_my_fv_interact_fragment)
    private XListView listView;
    private SsInteractListAdapter adapter;
    /**
     * Created eagerly and never replaced, so the null checks on it below never match.
     */
    private List<InteractDTO> items = new ArrayList<InteractDTO>();
    private FragmentActivity fragmentActivity;

    public MyFvInteractListFragment() {
    }

    public static MyFvInteractListFragment newInstance(FragmentActivity fragmentActivity) {
        MyFvInteractListFragment f = new MyFvInteractListFragment();
        f.setFragmentActivity(fragmentActivity);
        return f;
    }

    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    protected int getContentView() {
        return R.layout.my_fv_interact_list_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Without an activity set through `newInstance`, the host is finished. Load-more is turned
        // off because the service returns everything at once.
        if (fragmentActivity == null) {
            getActivity().finish();
        } else {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
            listView.setXListViewListener(this);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                }
            });
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // When no account is present, no request is made; the empty view's button opens
        // `LoginScreen` instead of retrying.
        if (App.getAccount() == null) {
            showNoDataView(true, "暂无收藏", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(getActivity(), LoginScreen.class));
                }
            });
        } else {
            loadData();
        }

    }

    /**
     * The loading view is queued on the calling thread's looper, so it appears after the current
     * pass returns. Every call fetches the full list.
     */
    private void loadData() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                dismissResultView(true);
                showLoadingView(true);
            }
        });
        InteractRemoteService.getInstance().favoriteList(
                new AsyncCallBack<Response<List<InteractDTO>>>() {
                    @Override
                    public void onSuccess(Response<List<InteractDTO>> response) {
                        super.onSuccess(response);
                        // Only a non-empty response replaces the contents: the old rows are
                        // cleared and the new ones appended to the same list object.
                        if (response.getData() != null && response.getData().size() > 0) {
                            List<InteractDTO> list = response.getData();
                            if (items.size() > 0)
                                items.clear();
                            items.addAll(list);
                            // The adapter is built on the first non-empty response, detected by
                            // the list view having no adapter yet, and then reused.
                            if (listView.getAdapter() == null) {
                                adapter = new SsInteractListAdapter(getActivity(), getOnClickListener());
                                adapter.setFromType(Constants.Base.INTERACTION_TYPE_FAVORITE);
                                adapter.setList(items);
                                listView.setAdapter(adapter);
                            } else {
                                if (items.size() > 0) {
                                    adapter.setList(items);
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // An empty response keeps any rows already shown and shows the "no
                            // favorites" view with a retry only when none exist.
                            if (items == null || items.size() == 0) {
                                showNoDataView(true, "暂无收藏", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadData();
                                    }
                                });
                            }
                        }
                        onRefreshComplete();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        onRefreshComplete();
                        UIUtil.toastLong(strMsg);
                        // On failure the message is shown as a toast, and the error view's retry
                        // reloads the full list.
                        showErrorView(true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadData();
                            }
                        });
                    }
                });
    }

    /**
     * Refresh uses the same full reload as the first load, including the loading view.
     */
    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
    }

    /**
     * Both list indicators are stopped, because the single callback does not know which gesture
     * started the request.
     */
    private void onRefreshComplete() {
        listView.stopRefresh();
        listView.stopLoadMore();
        dismissLoadingView();
        UIUtil.dismissLoadingDialog();
    }

    /**
     * This listener is passed to the adapter. When it fires, it shows the empty view if `items`
     * has become empty, then redraws the adapter.
     */
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (items == null || items.size() == 0) {
                    showNoDataView(true, "暂无收藏", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loadData();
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
