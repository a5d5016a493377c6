/*
 * Lets the user reorder and prune a list of SecDTO entries fetched from SsRemoteService, then
 * saves the final order as one string. initData loads the list and builds an SsListAdapter with
 * two click listeners, one for the selection checkboxes and one that moves a row to the top, then
 * hands the adapter to the drag-and-drop list view. The items field, the adapter's getFinalItems
 * and the toDelete counter are shared by those listeners and by onClick, which handles select all,
 * inverse, delete and finish. Guests keep the saved string locally through App.setSs, while
 * signed-in users send it with the list to SsRemoteService.update.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.SecDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.SsRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter.SsListAdapter;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.dlist.DragNDropListView;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

import roboguice.inject.InjectView;

public class SsListScreen extends StateScreen {

    @InjectView(R.id.list_view_ss_list_screen)
    private DragNDropListView listView;
    @InjectView(R.id.text_view_ss_list_screen_delete)
    private TextView textViewDelete;
    @InjectView(R.id.radio_button_ss_list_screen_select_all)
    private RadioButton radioButtonSelectAll;
    @InjectView(R.id.radio_button_ss_list_screen_inverse_all)
    private RadioButton radioButtonInverseAll;
    private SsListAdapter adapter;
    private List<SecDTO> items;
    /**
     * Count of checked rows, shown on the delete label as 删除(n). The checkbox listener moves it by
     * one per click, while select all, inverse and delete overwrite it.
     */
    private int toDelete = 0;

    @Override
    protected void initView() {
        // The layout is set before super.initView so that StateScreen can find its state layout
        // inside it.
        setContentView(R.layout.ss_list_screen);
        registerTitleBack();
        super.initView();


    }

    @Override
    protected void initData() {
        super.initData();
        UIUtil.showLoadingDialog(this);
        SsRemoteService.getInstance().list(new AsyncCallBack<Response<List<SecDTO>>>() {
            @Override
            public void onSuccess(Response<List<SecDTO>> listResponse) {
                super.onSuccess(listResponse);
                UIUtil.dismissLoadingDialog();
                // items and the adapter are set only here, so until this callback runs the
                // handlers in onClick see null and skip their work.
                items = listResponse.getData();
                adapter = new SsListAdapter(SsListScreen.this, items, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CheckBox checkBox = (CheckBox) view;
                        // The checkbox has already toggled when this runs, so checked means it was
                        // just selected: the count rises and inverse is cleared. Unchecking lowers
                        // the count and clears select all.
                        if (checkBox.isChecked()) {
                            radioButtonInverseAll.setChecked(false);
                            toDelete++;
                        } else {
                            toDelete--;
                            radioButtonSelectAll.setChecked(false);
                        }
                        if (toDelete == 0) {
                            textViewDelete.setText("删除");
                        } else {
                            textViewDelete.setText(String.format("删除(%d)", toDelete));
                        }
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The adapter stores the row position as the view's tag. The row is taken
                        // from the adapter's current order, moved to index 0 and the list is
                        // redrawn, so [A, B, C] with C tapped becomes [C, A, B].
                        Integer position = (Integer) view.getTag();
                        List<SecDTO> finalItems = adapter.getFinalItems();
                        SecDTO sec = finalItems.get(position);
                        finalItems.remove(sec);
                        finalItems.add(0, sec);
                        items = finalItems;
                        adapter.refreshList(items);
                    }
                });
                listView.setDragNDropAdapter(adapter);
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
                UIUtil.dismissLoadingDialog();
                UIUtil.alert(SsListScreen.this, strMsg);
            }
        });
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.text_view_ss_list_screen_finish://完成
                if (adapter == null) {
                    // the list did not load, so there is nothing to save
                    break;
                }
                // Each entry's id is turned into a string, and the ids are joined by
                // StringUtil.listToString in on-screen order, so the saved value records the order
                // the user arranged.
                List<String> ssList = new ArrayList<String>();
                List<SecDTO> finalItems = adapter.getFinalItems();
                for (SecDTO s : finalItems) {
                    ssList.add(s.getId() + "");
                }
                final String ss = StringUtil.listToString(ssList);
                // With no account, the string is stored through App.setSs and the screen closes at
                // once with result code 1.
                if (App.getAccount() == null) {//游客
                    App.setSs(ss);
                    UIUtil.toastLong("保存成功");
                    setResult(1);
                    finish();
                } else {

                    UIUtil.showLoadingDialog(SsListScreen.this);
                    // The screen closes only after the server accepts the update. On failure the
                    // dialog is dismissed, the message is shown and the user stays on this screen.
                    SsRemoteService.getInstance().update(ss, finalItems, new AsyncCallBack<Response<?>>() {
                        @Override
                        public void onSuccess(Response<?> response) {
                            super.onSuccess(response);
                            UIUtil.dismissLoadingDialog();
                            UIUtil.toastLong("保存成功");
                            setResult(1);
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                            super.onFailure(throwable, errorNo, strMsg);
                            UIUtil.dismissLoadingDialog();
                            UIUtil.alert(SsListScreen.this, strMsg);
                        }
                    });
                }
                break;
            case R.id.radio_button_ss_list_screen_select_all://全选
                if (items != null) {
                    // refreshList resets the adapter's order to that of the list, so the list
                    // handed in is the one on screen.
                    items = adapter.getFinalItems();
                    for (SecDTO s : items) {
                        s.setIsSelected(true);
                    }
                    adapter.refreshList(items);
                    // Every row is now selected, so the count is the list size. An empty list
                    // gives 0 and the plain label.
                    toDelete = items.size();
                    if (toDelete == 0) {
                        textViewDelete.setText("删除");
                    } else {
                        textViewDelete.setText(String.format("删除(%d)", toDelete));
                    }
                }
                break;
            case R.id.radio_button_ss_list_screen_inverse_all://反选
                // Each row is flipped, and only rows flipped to selected are counted; a null
                // isSelected counts as unselected. For example, three rows with one selected give
                // a count of 2.
                int selectCount = 0;
                if (items != null) {
                    items = adapter.getFinalItems();
                    for (SecDTO s : items) {
                        if (s.getIsSelected() != null && s.getIsSelected()) {
                            s.setIsSelected(false);
                        } else {
                            s.setIsSelected(true);
                            selectCount++;
                        }
                    }
                    adapter.refreshList(items);
                    toDelete = selectCount;
                    if (toDelete == 0) {
                        textViewDelete.setText("删除");
                    } else {
                        textViewDelete.setText(String.format("删除(%d)", toDelete));
                    }
                }
                break;
            case R.id.text_view_ss_list_screen_delete://删除
                if (items == null) {
                    break;
                }
                // Selected rows are gathered from items first. Removal is then applied to the
                // adapter's current order, so rows dragged to new places stay there.
                List<SecDTO> toRemove = new ArrayList<>();
                for (SecDTO s : items) {
                    if (s.getIsSelected() != null && s.getIsSelected()) {
                        toRemove.add(s);
                    }
                }
                if (toRemove.size() > 0) {
                    items = adapter.getFinalItems();
                    items.removeAll(toRemove);
                    adapter.refreshList(items);
                }
                // The counter and label reset even when nothing was selected.
                toDelete = 0;
                textViewDelete.setText("删除");
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends with result code 1, the same code a save returns.
        setResult(1);
        finish();
    }
}
