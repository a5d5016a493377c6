/*
 * Shows securities as rows with a name, a code and a checkbox, and lets the checkbox add or remove
 * each one from a watch list. Binding sets the checkbox from the account's security map when an
 * account exists, or otherwise from a comma-separated id string read through App.getSs. Each click
 * first moves the security to the front of a five-entry search history kept in App. For an account
 * it then calls SsRemoteService and updates the account's list on success or reverts the checkbox
 * on failure; without one it edits the id string directly.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.SecDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.SsRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.LoginScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;

public class SecSearchListAdapter extends HolderAdapter<SecDTO, SecSearchListAdapter.Holder> {

	private View.OnClickListener onClickListener;
	/**
	 * Read once when the adapter is built; onClick replaces it with an empty list if App returned
	 * null.
	 */
	ArrayList<SecDTO> searchHistory = App.getSecSearchHistory();

	public SecSearchListAdapter(Context context) {
		super(context);
	}

	public SecSearchListAdapter(Context context,
									   List<SecDTO> data) {
		super(context, data);
	}

	public SecSearchListAdapter(Context context,
									   List<SecDTO> data, View.OnClickListener onClickListener) {
		super(context, data);
		this.onClickListener = onClickListener;
	}

	@Override
	public void refreshList(List<SecDTO> list) {
		super.refreshList(list);
	}

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(inflater.inflate(
				R.layout.sec_search_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		SecDTO sec = getItem(position);
		holder.textViewSecName.setText(sec.getSecName());
		holder.textViewSecCode.setText(sec.getSecCode());
		// The last row hides its underline; other rows must set it visible again because recycled
		// holders keep their old visibility.
		if(position==getCount()-1){
			holder.viewUnderline.setVisibility(View.GONE);
		}else{
			holder.viewUnderline.setVisibility(View.VISIBLE);
		}
		checkBoxState(holder,sec);
	}

	private void checkBoxState(final Holder holder,final SecDTO item){

		if(App.getAccount()!=null){
			if(App.getAccount().getSecMap().containsKey(""+item.getId())){
				//已经登录的用户
				holder.checkBox.setChecked(true);
			}else{
				//已经登录的用户
				holder.checkBox.setChecked(false);
			}
		}else{
			//未登录用户
			String secSS=App.getSs();
			// Wrapping both sides in commas matches whole ids only: for secSS "12,345" and id 34,
			// ",12,345," does not contain ",34,".
			if((","+secSS+",").contains(","+item.getId()+",")){
				holder.checkBox.setChecked(true);
			}else{
				holder.checkBox.setChecked(false);
			}
		}
		// A new listener is set on every bind because the holder is reused across rows and must
		// point at the row's current item.
		holder.checkBox.setOnClickListener(new AddListener(holder,item));

	}

	private class AddListener implements View.OnClickListener{
		Holder holder;
		SecDTO item;
		AddListener(Holder holder,SecDTO item){
				this.holder=holder;
				this.item=item;
		}
		@Override
		public void onClick(View v) {
			//保存到查询历史
			if(searchHistory==null){
				searchHistory=new ArrayList<>();
			}
			// Drops every entry with the same sec code, so the item is re-added at the front
			// without duplicates.
			Iterator<SecDTO> iterator=searchHistory.iterator();
			while (iterator.hasNext()) {
				SecDTO secDTO = iterator.next();
				if(secDTO.getSecCode().equals(item.getSecCode())){
					iterator.remove();
				}
			}
			// By the time onClick runs, the click has already toggled the checkbox, so isChecked
			// is the state the user asked for.
			if (holder.checkBox.isChecked()) {
				item.setIsSelected(true);
			} else {
				item.setIsSelected(false);
			}
			searchHistory.add(0, item);
			// The history keeps the five most recent picks: a sixth insert at index 0 drops the
			// oldest entry at the end.
			if (searchHistory.size() > 5) {
				searchHistory.remove(searchHistory.size() - 1);
			}
			App.setSecSearchHistory(searchHistory);
			//添加删除股票逻辑
			if(App.getAccount()!=null){
				if(holder.checkBox.isChecked()){
					//添加至自选股
					SsRemoteService.getInstance().add(item, new AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							item.setIsSelected(true);
							List<SecDTO> secDTOList=App.getAccount()==null?null:App.getAccount().getSecList();
							if(App.getAccount()!=null){
								if(secDTOList!=null){
									secDTOList.add(item);
									// Stores the same account object through App again after its
									// list was changed.
									App.setAccount(App.getAccount());
								}
							}
							UIUtil.toastLong("增加自选股成功");
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// The add failed, so the checkbox goes back to unchecked to match the
							// server.
							holder.checkBox.setChecked(false);
							UIUtil.toastLong("增加自选股失败");
						}
					});
				}else{
					//删除自选股
					SsRemoteService.getInstance().delete(item.getId(), new AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							//删除自选股
							List<SecDTO> secDTOList=App.getAccount()==null?null:App.getAccount().getSecList();
							if(App.getAccount()!=null){
								if(secDTOList!=null&&secDTOList.size()>0){
									Iterator<SecDTO> iterator=secDTOList.iterator();
									while (iterator.hasNext()) {
										SecDTO sec = iterator.next();
										// Ids are compared as int values, not as Long objects.
										if(sec.getId().intValue()==item.getId().intValue()){
											secDTOList.remove(sec);
											App.setAccount(App.getAccount());
											break;
										}
									}
								}
							}
							item.setIsSelected(false);
							UIUtil.toastLong("删除自选股成功");
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							holder.checkBox.setChecked(true);
							UIUtil.toastLong("删除自选股失败");
						}
					});
				}
				return;
			}
			//添加删除股票逻辑
			Long secId=item.getId();
			String secSS=App.getSs();
			if(holder.checkBox.isChecked()){
				//增加自选股
				if(StringUtil.isNotEmpty(secSS)){
					String[] secSSArray=secSS.split(",");
					// 未登录用户最多只能添加10个自选股
					if(secSSArray.length<10){
						// An id already in the string leaves it unchanged and shows no toast.
						if(!(","+secSS+",").contains(","+secId+",")){
							secSS=secSS+","+secId;
							App.setSs(secSS);
							UIUtil.toastLong("增加自选股成功");
						}
					}else{
						holder.checkBox.setChecked(false);
						showConfim();
					}
				}else{
					// An empty or missing string becomes just this id.
					App.setSs(secId+"");
					UIUtil.toastLong("增加自选股成功");
				}
			}else{
				//删除自选股
				if(StringUtil.isNotEmpty(secSS)){
						// Rebuilds the list from every part except the exact id: for "3,7,9" and
						// id 7, the list is [3, 9].
						if(secSS.contains(""+secId)){
							String[] secSSArray=secSS.split(",");
							List<String> secSSList=new ArrayList<>();
							for(String secStr:secSSArray){
								if(!secStr.equals(""+secId)){
									secSSList.add(secStr);
								}
							}
							secSS=StringUtil.listToString(secSSList);
							App.setSs(secSS);
						}
				}
				// The toast is shown even when the id was not in the string.
				UIUtil.toastLong("删除自选股成功");
			}
		}
	}

	/**
	 * Asks whether to log in; confirming opens LoginScreen, and cancelling only closes the dialog.
	 */
	private void showConfim(){

		UIUtil.confirm(context, "提示", "未登录用户只能添加10个自选股，是否登录？", "登录",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(context, LoginScreen.class));
			}
		},"取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});


	}
	/**
	 * Looks up the row's four views once when the row is inflated, so binding needs no further
	 * lookups.
	 */
	static class Holder extends ViewHolder {

		public TextView textViewSecName;
		public TextView textViewSecCode;
		public CheckBox checkBox;
		public View viewUnderline;

		public Holder(View view) {
			super(view);

			textViewSecName = (TextView) view
					.findViewById(R.id.text_view_sec_search_list_item_name);
			textViewSecCode = (TextView) view
					.findViewById(R.id.text_view_sec_search_list_item_code);
			checkBox=(CheckBox)view.findViewById(R.id.check_box_sec_search_list_item);
			viewUnderline=view.findViewById(R.id.view_sec_search_list_item_underline);
		}
	}
}
