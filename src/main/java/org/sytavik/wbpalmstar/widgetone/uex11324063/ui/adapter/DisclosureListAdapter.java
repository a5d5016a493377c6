/*
 * Shows disclosures in an expandable list, grouping them so that each group holds one security's
 * disclosures from one day. The constructor and refreshList pass the raw list to buildItems, which
 * fills groupItems. getGroupView and getChildView then bind rows through a Holder and the shared
 * initDisclosureInfo, which wires the download, favorite, bravo, share and ask actions. The
 * listeners call remote services, then update both the DTO and the row's views, so a row rebound
 * later shows the same state. Whether App.getAccount() is null decides between server-side and
 * locally stored behaviour, and plate must be set before any row is bound.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.SecDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.DisclosureRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.SsRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.DisclosureSummaryDetailScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.InteractAddScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.LoginScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.FileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.RedFileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.XExpandableListView;

/**
 * @ClassName DisclosureListAdapter
 */
public class DisclosureListAdapter extends BaseExpandableListAdapter {

	/**
	 * One entry per security-and-day key: the first disclosure met for that key acts as the group
	 * head, and its getList() holds the later disclosures, which become the group's children.
	 */
	private List<DisclosureDTO> groupItems;
	private Activity context;
	private LayoutInflater mLayoutInflater;
	/**
	 * Used only by the quantity badge to expand or collapse a group.
	 */
	private XExpandableListView listView;
	/**
	 * Compared with equals on every bind, so setPlate must be given a non-null value before the
	 * list draws. It decides which rows get the security link, the ask button and the summary
	 * icon.
	 */
	private String plate;

	public void setPlate(String plate) {
		this.plate = plate;
	}

	/**
	 * The incoming list is grouped at once, and group heads have their own lists appended to, so
	 * the DTOs passed in are changed in place.
	 */
	public DisclosureListAdapter(Activity context, List<DisclosureDTO> childItems, XExpandableListView listView) {
		this.context = context;
		buildItems(childItems);
		this.listView = listView;
		mLayoutInflater = LayoutInflater.from(this.context);
	}

	// Groups disclosures by security code and publication day
	private void buildItems(List<DisclosureDTO> childItems) {
		groupItems = new ArrayList<DisclosureDTO>();
		Map<String, DisclosureDTO> map = new HashMap<String, DisclosureDTO>();
		for (DisclosureDTO disclosure : childItems) {
			// Key is the security code followed by the SDF_YMD text of pubTime. Two disclosures
			// for the same code on the same day share a key whatever their time of day, and
			// whichever comes first in the input becomes the head.
			String key = disclosure.getSec().getSecCode() + Constants.SDF_YMD.format(disclosure.getPubTime());
			DisclosureDTO group = map.get(key);
			if (group == null) {
				group = disclosure;
				map.put(key, group);
				groupItems.add(group);
			} else {
				// Children keep input order, and the head itself is never among them.
				group.getList().add(disclosure);
			}
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
							 boolean isLastChild, View convertView, ViewGroup parent) {
		final DisclosureDTO item = getChild(groupPosition,
				childPosition);
		Holder holder;
		// A recycled view is expected to carry its Holder as tag, which the else branch casts
		// back.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.disclosure_list_item, null);
			holder = new Holder(convertView);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// The last child of a group hides its underline, and every other child shows it; both
		// cases are set because recycled rows keep old visibility.
		if (childPosition == getChildrenCount(groupPosition) -1) {
			holder.viewUnderline.setVisibility(View.GONE);
		}else {
			holder.viewUnderline.setVisibility(View.VISIBLE);

		}

		initDisclosureInfo(holder, item);

		return convertView;
	}

	@Override
	public View getGroupView(final int groupPosition, final boolean isExpanded,
							 View convertView, ViewGroup parent) {

		Holder holder;
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.disclosure_list_group_item, null);
			holder = new Holder(convertView);
		} else {
			holder = (Holder) convertView.getTag();
		}
		final DisclosureDTO item = getGroup(groupPosition);
		// These views are looked up on every bind rather than kept in the Holder.
		TextView textViewSec = (TextView) convertView
				.findViewById(R.id.text_view_disclosure_list_group_item_fragment_sec);
		CheckBox checkBoxAddSs = (CheckBox) convertView
				.findViewById(R.id.check_box_disclosure_list_group_item_ss_add);
		final CheckBox checkBoxQuantity = (CheckBox) convertView
				.findViewById(R.id.text_view_disclosure_list_group_item_fragment_quantity);
		textViewSec.setText(item.getSec().getSecCode() + "  "
				+ item.getSec().getSecName());
		// Only the two summary plates make the security label open the detail screen. On other
		// plates a recycled label may keep an earlier listener.
		if (plate.equals("SUMMARY_SZ") || plate.equals("SUMMARY_SH")) {
			textViewSec.setClickable(true);
			textViewSec.setOnClickListener(new SecListener(item));
		}
		checkIsAdd(checkBoxAddSs, item);
		// list.size() counts only the extra disclosures, so the badge adds one for the head: a
		// head with 2 children shows "3". A one-disclosure group hides the badge.
		if (item.getList().size() > 0) {
			checkBoxQuantity.setVisibility(View.VISIBLE);
			checkBoxQuantity.setText((item.getList().size() + 1)+ "");
			checkBoxQuantity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The badge toggles this group's expansion directly on the list view instead
					// of relying on the group row's own click.
					if (listView.isGroupExpanded(groupPosition)) {
						listView.collapseGroup(groupPosition);
					} else {
						listView.expandGroup(groupPosition);
					}
				}
			});
		} else {
			checkBoxQuantity.setVisibility(View.GONE);
		}
		// The head's underline shows only when the group is open and has children, separating it
		// from the first child.
		if (isExpanded && item.getList().size() > 0) {
			holder.viewUnderline.setVisibility(View.VISIBLE);
		} else {
			holder.viewUnderline.setVisibility(View.GONE);
		}

		initDisclosureInfo(holder, item);
		// Only the first group hides its top line. viewTopLine is read nowhere but here, so child
		// rows never need it.
		if (groupPosition==0) {
			holder.viewTopLine.setVisibility(View.GONE);
		}else {
			holder.viewTopLine.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Opens DisclosureSummaryDetailScreen with the head disclosure serialized into the bundle and
	 * the current plate alongside it.
	 */
	private class SecListener implements View.OnClickListener {
		DisclosureDTO item;

		SecListener(DisclosureDTO item) {
			this.item = item;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context,
					DisclosureSummaryDetailScreen.class);
			Bundle b = new Bundle();
			b.putSerializable("key_disclosure_detail_detail", item);
			b.putString("key_disclosure_detail_plate_type", plate);
			intent.putExtras(b);
			context.startActivity(intent);
		}
	}

	/**
	 * Sets the add-to-list checkbox from the user's saved securities. With an account, the
	 * account's sec map is keyed by the security id as a string; without one, App.getSs() holds a
	 * comma-separated id list.
	 */
	private void checkIsAdd(CheckBox checkBoxAddSs, DisclosureDTO item) {
		if (App.getAccount() != null) {
			if (App.getAccount().getSecMap().containsKey(item.getSec().getId() + "")) {
				checkBoxAddSs.setChecked(true);
			} else {
				checkBoxAddSs.setChecked(false);
			}
		} else {
			String ss = App.getSs();
			// Wrapping both sides in commas matches whole ids only: ss "12,345" becomes
			// ",12,345,", which contains ",345," but not ",34,". A null ss yields ",null,", which
			// matches no numeric id.
			if (("," + ss + ",").contains("," + item.getSec().getId() + ",")) {
				checkBoxAddSs.setChecked(true);
			} else {
				checkBoxAddSs.setChecked(false);
			}
		}
		// A fresh listener is set on each bind so it refers to this row's current DTO, not one
		// from an earlier use of the view.
		checkBoxAddSs.setOnClickListener(new AddOrDeleteDisclosure(
				checkBoxAddSs, item));
	}

	/**
	 * A CheckBox has already flipped its state when onClick runs, so isChecked gives the wanted
	 * state: checked means add, unchecked means remove. Logged-in users go through
	 * SsRemoteService, and others edit the local id string.
	 */
	private class AddOrDeleteDisclosure implements View.OnClickListener {
		private CheckBox checkBoxAddSs;
		private DisclosureDTO disclosureDTO;

		AddOrDeleteDisclosure(CheckBox checkBoxAddSs, DisclosureDTO item) {
			this.checkBoxAddSs = checkBoxAddSs;
			this.disclosureDTO = item;
		}

		@Override
		public void onClick(View v) {
			final SecDTO item = disclosureDTO.getSec();
			if (App.getAccount() != null) {
				if (checkBoxAddSs.isChecked()) {
					SsRemoteService.getInstance().add(item, new AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> t) {
							super.onSuccess(t);
							// The security is marked selected and appended to the account's list
							// only after the server confirms.
							item.setIsSelected(true);
							List<SecDTO> list = App.getAccount().getSecList();
							if (App.getAccount() != null && list != null) {
								list.add(item);
								// Stores the account back through App after its list changed, so
								// the change goes through App's setter.
								App.setAccount(App.getAccount());
							}
							UIUtil.toastLong("增加自选股成功");
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Failure undoes the user's tick so the checkbox matches the server
							// again.
							checkBoxAddSs.setChecked(false);
							UIUtil.toastLong("增加自选股失败");
						}
					});
				} else {
					SsRemoteService.getInstance().delete(item.getId(), new AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> t) {
							super.onSuccess(t);
							List<SecDTO> list = App.getAccount().getSecList();
							if (App.getAccount() != null && list != null && list.size() > 0) {
								// Ids are compared by int value and only the first match is
								// removed. The loop breaks right after remove, since advancing a
								// for-each iterator after removing from the list would throw
								// ConcurrentModificationException.
								for (SecDTO sec : list) {
									if (sec.getId().intValue() == item.getId().intValue()) {
										list.remove(sec);
										App.setAccount(App.getAccount());
										break;
									}
								}
							}
							item.setIsSelected(false);
							UIUtil.toastLong("删除自选股成功");
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Failure restores the tick because the security is still saved on the
							// server.
							checkBoxAddSs.setChecked(true);
							UIUtil.toastLong("删除自选股失败");
						}
					});
				}
			} else {
				Long secId = item.getId();
				String ss = App.getSs();
				if (checkBoxAddSs.isChecked()) {
					if (StringUtil.isNotEmpty(ss)) {
						String[] ids = ss.split(",");
						// Logged-out users may keep at most ten ids: "1,2,3,4,5,6,7,8,9,10" splits
						// into 10 parts, so the new tick is undone and the login prompt shown.
						if (ids.length >= 10) {
							checkBoxAddSs.setChecked(false);
							showConfim();
						} else {
							// An id already in the list is neither added again nor toasted.
							if (!("," + ss + ",").contains("," + secId + ",")) {
								ss += "," + secId;
								App.setSs(ss);
								UIUtil.toastLong("增加自选股成功");
							}
						}

					} else {
						// An empty list becomes the id alone, with no leading comma.
						App.setSs(secId + "");
						UIUtil.toastLong("增加自选股成功");
					}
				} else {
					// The substring test is only a quick check. The split and filter below keep
					// every part that is not an exact match, so with ss "12,345" and id 34 the
					// test passes yet no part is dropped. The success toast shows in every case.
					if (StringUtil.isNotEmpty(ss) && ss.contains(secId + "")) {
						String[] ids = ss.split(",");
						List<String> list = new ArrayList<String>();
						for (String id : ids) {
							if (!id.equals(secId + "")) {
								list.add(id);
							}
						}
						ss = StringUtil.listToString(list);
						App.setSs(ss);
					}
					UIUtil.toastLong("删除自选股成功");
				}

			}
		}

	}

	/**
	 * Shared by group and child rows. Every per-disclosure view state is set on each call, because
	 * a recycled row would otherwise keep the previous disclosure's icon, listeners or bar.
	 */
	private void initDisclosureInfo(final Holder holder,
									final DisclosureDTO item) {
		holder.textViewTitle.setText(item.getTitle());
		if (StringUtil.isNotEmpty(item.getSummary())) {
			holder.imageViewHasSummary.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewHasSummary.setVisibility(View.GONE);
		}
		// The row's disclosure id: a download still running checks it before it writes to the row.
		holder.linearLayoutBarLayout.setTag(item.getId());
		// A file link needs both a type and a positive size. Otherwise the file label, download
		// bar and title click are all switched off.
		if (StringUtil.isNotEmpty(item.getFileType()) && item.getFileSize() > 0) {
			holder.textViewFIle.setVisibility(View.VISIBLE);
			holder.textViewFIle.setText(UIUtil.formatFileSize(item.getFileSize()));
			// The icon is cleared first, so a type other than PDF, DOCX or DOC shows no icon
			// instead of a stale one. The type is matched case-insensitively.
			holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (item.getFileType().toUpperCase().equals("PDF")) {
				holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_file_pdf, 0, 0, 0);
			} else if (item.getFileType().toUpperCase().equals("DOCX")) {
				holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_file_docx, 0, 0, 0);
			}
			if (item.getFileType().toUpperCase().equals("DOC")) {
				holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_file_doc, 0, 0, 0);
			}
			// Sets the download bar and the title's click action from what is already on disk.
			checkFileExist(holder, item);
		} else {
			holder.textViewFIle.setVisibility(View.GONE);
			holder.linearLayoutBarLayout.setVisibility(View.GONE);
			holder.textViewTitle.setOnClickListener(null);
		}
		checkBravoState(holder, item);
		checkFavoriteState(holder, item);
		setShareListener(holder, item);
		// The plate check below sets the final visibility of the ask layout.
		if (item.getType() == Constants.Base.DISCLOSURE_TYPE_DISCLOSURE) {
			holder.linearLayoutAsk.setVisibility(View.VISIBLE);
		} else {
			holder.linearLayoutAsk.setVisibility(View.GONE);
		}
		// Only these four plates show the ask button and attach its listener. Every other plate
		// hides it.
		if (plate.equals("DISCLOSURE_SZ")
				|| plate.equals("012002")
				|| plate.equals("012015")
				|| plate.equals("012003")
				) {
			holder.linearLayoutAsk.setVisibility(View.VISIBLE);
			setAskListener(holder, item);
		} else {
			holder.linearLayoutAsk.setVisibility(View.GONE);
		}
		// The summary plates always hide the summary icon, and all other plates always show it,
		// whatever the summary check above set.
		if (plate.equals("SUMMARY_SZ")
				|| plate.equals("SUMMARY_SH")
				) {
			holder.imageViewHasSummary.setVisibility(View.GONE);
		} else {
			holder.imageViewHasSummary.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sharing sends only the disclosure title, with fixed heading and source strings.
	 */
	private void setShareListener(final Holder holder, final DisclosureDTO item) {
		holder.textViewShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UIUtil.shareMsg(context, "分享提示", "巨潮资讯", item.getTitle());
			}
		});
	}

	/**
	 * Logged-in users reach InteractAddScreen prefilled with the title, security name and code,
	 * and the disclosure id. Others are sent to LoginScreen.
	 */
	private void setAskListener(final Holder holder, final DisclosureDTO item) {
		holder.textViewAsk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (App.getAccount() != null) {
					Intent intent = new Intent(context, InteractAddScreen.class);
					Bundle bundle = new Bundle();
					bundle.putString("key_interact_add_content", item.getTitle());
					bundle.putString("key_interact_add_sec_name", item.getSec().getSecName());
					bundle.putString("key_interact_add_sec_code", item.getSec().getSecCode());
					bundle.putLong("key_interact_add_disclosure_id", item.getId());
					intent.putExtras(bundle);
					context.startActivity(intent);
				} else {
					context.startActivity(new Intent(context, LoginScreen.class));
				}
			}
		});
	}

	/**
	 * Regroups from scratch and redraws. Group and child ids are positions, so they follow the new
	 * grouping.
	 */
	public void refreshList(List<DisclosureDTO > list) {
		buildItems(list);
		notifyDataSetChanged();
	}

	/**
	 * Picks the title's click action from the local copy. A complete file opens on tap; a partial
	 * file shows its progress and downloads again on tap; a missing or empty file downloads on tap
	 * with the bar hidden.
	 */
	private void checkFileExist(final Holder holder, final DisclosureDTO disclosure) {
		// Slashes are stripped from the relative url to form a flat file name in the download
		// folder: "docs/x.pdf" becomes DOWN_FILE_PATH + "/docsx.pdf".
		String fileName = Constants.DOWN_FILE_PATH + "/" + disclosure.getUrl().replace("/", "");
		int serviceFileSize = disclosure.getFileSize();
		double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);
		if (FileUtil.isExists(fileName)) {
			//如果本地的大小小于服务器端的大小，则认为是不完整的文件
			double missingSize = serviceFileSize - localFileSize;
			// Partial case: with server size 2000 and local size 500, missingSize is 1500 and
			// progress is 500 / 2000 * 100 = 25, shown as "下载25%".
			if (missingSize > 1 && localFileSize > 0) {
				int mProgress = (int) ((localFileSize) / serviceFileSize * 100);
				holder.linearLayoutBarLayout. setVisibility(View.VISIBLE);
				holder.seekBar.setProgress(mProgress);
				holder.textViewPercent.setText("下载" + mProgress + "%");
				holder.textViewTitle.setOnClickListener(new DownFileListener(holder, disclosure));
			} else {
				// Complete when the rounded gap is under 2: server 1000 and local 999.4 give
				// round(0.6) = 1. A local copy larger than the server size also counts as
				// complete. An existing but empty file (local 0, gap 1000) falls to the else
				// branch and downloads again.
				if (Math.round(serviceFileSize - localFileSize) < 2) {
					holder.textViewTitle.setOnClickListener(new OpenLocalFileListener(fileName));
					holder.linearLayoutBarLayout.setVisibility(View.GONE);
				} else {
					holder.linearLayoutBarLayout.setVisibility(View.GONE);
					holder.textViewTitle.setOnClickListener(new DownFileListener(holder, disclosure));
				}
			}
		} else {
			holder.linearLayoutBarLayout.setVisibility(View.GONE);
			holder.textViewTitle.setOnClickListener(new DownFileListener(holder, disclosure));
		}
	}

	/**
	 * Opens an already complete local file through openDownFile.
	 */
	private class OpenLocalFileListener implements View.OnClickListener {
		String fileName ;
		OpenLocalFileListener(String fileName){
			this.fileName = fileName;
		}
		@Override
		public void onClick(View view) {
			openDownFile(fileName);
		}
	}

	/**
	 * Asks before downloading unless the user chose not to be asked again in the hint dialog.
	 */
	private class DownFileListener implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;
		DownFileListener(Holder holder, DisclosureDTO disclosure) {
			this.holder = holder;
			this.disclosure = disclosure;
		}
		@Override
		public void onClick(View v) {
			if (!App.getDownNoHint()) {
				showDownHintDialog(context, holder, disclosure);
			} else {
				downFile(holder, disclosure);
			}
		}
	}

	/**
	 * Repeats the completeness test from checkFileExist at click time, since the file may have
	 * finished or been removed after the row was bound.
	 */
	private void downFile(final Holder holder, final DisclosureDTO disclosure) {
		final String fileName = Constants.DOWN_FILE_PATH + "/" + disclosure.getUrl().replace("/", "");
		int serviceFileSize = disclosure.getFileSize();
		double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);
		if (FileUtil.isExists(fileName) && Math.round(serviceFileSize - localFileSize) < 2) {
			openDownFile(fileName);
		} else {
			// The remote url is appended to a fixed host, and the body is written to the same flat
			// file name the existence check uses.
			DisclosureRemoteService.getInstance().
					downPdfFile("http://www.cninfo.com.cn/" + disclosure.getUrl(),
							fileName,
							true, new AsyncCallBack<File>() {
						@Override
						public void onStart() {
							super.onStart();
							progress(true, 1000);
							// If the folder cannot be created the error is only printed, and the
							// download still goes ahead.
							try {
								File dir = new File(Constants.DOWN_FILE_PATH);
								if (!dir.exists()) {
									if (!dir.mkdirs()) {
										throw new Exception(Constants.DOWN_FILE_PATH
												+ "创建失败");
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
							// While it runs, a tap on the title starts no second download of the
							// file.
							holder.textViewTitle.setOnClickListener(null);
						}

						@Override
						public void onLoading(long count, long current) {
							super.onLoading(count, current);
							// A row that shows another disclosure by now is left alone.
							if (!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
								return;
							}
							// Example: 300 of 1200 bytes gives 0.25 * 100 = 25. With count 0 the
							// double division yields NaN or infinity, which the int cast turns
							// into 0 or Integer.MAX_VALUE.
							int mProgress = (int) ((current / (double) count) * 100);
							holder.seekBar.setProgress(mProgress);
							holder.textViewPercent.setText("下载" + mProgress + "%");
						}

						@Override
						public void onSuccess(File t) {
							super.onSuccess(t);
							// openDownFile opens the file only when an app can view its type. The
							// completion toast is shown either way.
							openDownFile(fileName);
							UIUtil.toastShort(context, "下载完成");
							// The title is switched to open the file only if the row still shows
							// this disclosure.
							if (disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
								holder.textViewTitle.setOnClickListener(new OpenLocalFileListener(fileName));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							XLog.d("down_pdf_flied" + strMsg);
							UIUtil.toastShort(context, "下载失败");
							// On failure the row, if it still shows this disclosure, gets its
							// download click back, since onStart removed it.
							if (disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())) {
								holder.textViewTitle.setOnClickListener(new DownFileListener(holder, disclosure));
							}
						}
					});
		}
	}

	/**
	 * The viewer intent is chosen by file-name suffix, case-insensitively. Any suffix other than
	 * PDF, DOC, DOCX or HTML leaves intent null, and nothing is opened; nor is it when no installed
	 * app can view the type.
	 */
	private void openDownFile(String fileName) {
		Intent intent = null;
		String fileTypeUp = fileName.toUpperCase();
		if (fileTypeUp.endsWith(".PDF")) {
			intent = RedFileUtil.getPdfFileIntent(fileName);
		} else if (fileTypeUp.endsWith(".DOC")) {
			intent = RedFileUtil.getWordDocFileIntent(fileName);
		} else if (fileTypeUp.endsWith(".DOCX")) {
			intent = RedFileUtil.getWordDocxFileIntent(fileName);
		} else if (fileTypeUp.endsWith(".HTML")) {
			intent = RedFileUtil.getHtmlFileIntent(fileName);
		}
		if (intent != null && UIUtil.isIntentAvailable(context, intent)) {
			context.startActivity(intent);
		}
	}

	/**
	 * Shows a confirm dialog with a "don't ask again" checkbox. OK starts the download, and Cancel
	 * only closes the dialog.
	 */
	private void showDownHintDialog(Context context, final Holder holder, final DisclosureDTO disclosure) {
		final LinearLayout layout = (LinearLayout) mLayoutInflater.inflate(R.layout.common_no_more_hit_dialog, null);
		final CheckBox checkBox = (CheckBox)layout.findViewById(R.id.checkBox_common_no_more_hit_dialog_btn);
		UIUtil.confirmAndContentLayout(context, "提示", null, layout,
				"确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downFile(holder, disclosure);
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		// The preference is written on every tap of the checkbox, so it takes effect even if the
		// user then presses Cancel.
		checkBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (checkBox.isChecked()) {
					App.setDownNoHint(true);
				} else {
					App.setDownNoHint(false);
				}
			}
		});
	}

	/**
	 * A null favoriteTime means not yet favorited. Logged-in users get the add or remove action
	 * with a matching icon and colour, while logged-out users get a login prompt instead.
	 */
	private void checkFavoriteState(final Holder holder, final DisclosureDTO disclosure) {
		if (App.getAccount() != null) {
			if (disclosure.getFavoriteTime() == null) {
				holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, disclosure));
				holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_button_favorite, 0, 0, 0);
				holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.text_grey_second));
			} else {
				holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_button_favorite_s, 0, 0, 0);
				holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, disclosure));
				holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));
			}
		} else {
			holder.textViewFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDailog("收藏需要您先登录");
				}
			});
		}
	}

	/**
	 * Favorites the disclosure on the server, and on success switches the row to the favorited
	 * look and to RemoveFavorite.
	 */
	private class AddFavoriteListener implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;
		AddFavoriteListener(Holder holder, DisclosureDTO disclosure){
			this.holder = holder;
			this.disclosure = disclosure;
		}
		@Override
		public void onClick(View view) {
			DisclosureRemoteService.getInstance().favoriteAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
				@Override
				public void onSuccess(Response<?> t) {
					super.onSuccess(t);
					UIUtil.toastShort(context, "成功收藏");
					// Setting favoriteTime keeps the DTO in step, so checkFavoriteState shows the
					// favorited state when the row is rebound.
					disclosure.setFavoriteTime(new Date(System.currentTimeMillis()));
					holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.common_button_favorite_s, 0, 0, 0);
					holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));
					holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, disclosure));
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the row is left as it was and the server's message is shown.
					UIUtil.toastShort(context, strMsg);
				}
			});
		}
	}

	/**
	 * Removes the favorite on the server, and on success clears favoriteTime and switches the row
	 * back to AddFavoriteListener.
	 */
	private class RemoveFavorite implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;
		RemoveFavorite(Holder holder, DisclosureDTO disclosure){
			this.holder = holder;
			this.disclosure = disclosure;
		}
		@Override
		public void onClick(View view) {
			DisclosureRemoteService.getInstance().favoriteRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {
				@Override
				public void onSuccess(Response<?> t) {
					super.onSuccess(t);
					UIUtil.toastShort(context, "取消成功");
					disclosure.setFavoriteTime(null);
					holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, disclosure));
					holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.text_grey_second));
					holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.common_button_favorite, 0, 0, 0);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastShort(context, strMsg);
				}
			});
		}
	}

	/**
	 * Shows the bravo count, or empty text when it is null. A null bravoTime means the user has
	 * not yet given a bravo, so the click adds one; otherwise it removes one.
	 */
	private void checkBravoState(final Holder holder, final DisclosureDTO disclosure) {
		if (disclosure.getBravo() != null) {
			holder.textViewBravo.setText(disclosure.getBravo() + "");
		} else {
			holder.textViewBravo.setText("");
		}
		if (App.getAccount() != null) {
			if (disclosure.getBravoTime() == null) {
				holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, disclosure));
				holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
				holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_button_bravo, 0, 0, 0);
			} else {
				holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.common_button_bravo_s, 0, 0, 0);
				holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
				//此时如果点击，为删除点赞
				holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, disclosure));
			}
		} else {
			holder.textViewBravo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					showDailog("点赞需要您先登录");
				}
			});
		}
	}

	/**
	 * Prompts a logged-out user to log in, opening LoginScreen on confirm.
	 */
	private void showDailog(String msg) {
		UIUtil.confirm(context, "提示", msg,
				"登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(context, LoginScreen.class));
					}
				}, "取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Shown when a logged-out user tries to save an eleventh security; confirming opens
	 * LoginScreen.
	 */
	private void showConfim() {
		UIUtil.confirm(context, "提示",
				"未登录用户只能添加10个自选股，是否登录？", "登录",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						context.startActivity(new Intent(context, LoginScreen.class));
					}
				}, "取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * 添加点赞监听器
	 */
	private class AddBravoListener implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;
		AddBravoListener(Holder holder, DisclosureDTO disclosure){
			this.holder = holder;
			this.disclosure = disclosure;
		}
		@Override
		public void onClick(View view) {
			// On success the DTO's bravo time and count are updated first, so later rebinds show
			// the same state as the views set here.
			DisclosureRemoteService.getInstance().bravoAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
				@Override
				public void onSuccess(Response<?> t) {
					super.onSuccess(t);
					UIUtil.toastShort(context, "点赞成功");
					disclosure.setBravoTime(new Date(System.currentTimeMillis()));
					// A null count counts as 0, so the first bravo shows "1".
					int bravo = disclosure.getBravo() == null? 0 : disclosure.getBravo();
					disclosure.setBravo(bravo + 1);
					holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, disclosure));
					holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
					holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
					holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.common_button_bravo_s, 0, 0, 0);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastShort(context, strMsg);
				}
			});
		}
	}

	/**
	 * 移除点赞监听器
	 */
	private class RemoveBravoListener implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;
		RemoveBravoListener(Holder holder, DisclosureDTO disclosure){
			this.holder = holder;
			this.disclosure = disclosure;
		}
		@Override
		public void onClick(View view) {
			DisclosureRemoteService.getInstance().bravoRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {
				@Override
				public void onSuccess(Response<?> t) {
					super.onSuccess(t);
					UIUtil.toastShort(context, "取消成功");
					disclosure.setBravoTime(null);
					int bravo = disclosure.getBravo() == null? 0:disclosure.getBravo();
					// The count never drops below 0, and zero shows as empty text: 1 becomes 0 and
					// displays "", while 5 becomes 4 and displays "4".
					if (bravo - 1 <= 0) {
						disclosure.setBravo(0);
						holder.textViewBravo.setText("");
					} else {
						disclosure.setBravo(bravo - 1);
						holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
					}
					holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, disclosure));
					holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
					holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.common_button_bravo, 0, 0, 0);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastShort(context, strMsg);
				}
			});
		}
	}

	/**
	 * Child positions index the head's extra list, so child 0 is the group's second disclosure.
	 */
	@Override
	public DisclosureDTO getChild(int groupPosition, int childPosition) {
		return groupItems.get(groupPosition).getList().get(childPosition);
	}

	/**
	 * Ids are plain positions. hasStableIds returns false to match, since refreshList can move
	 * items.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return groupItems.get(groupPosition).getList().size();
	}

	@Override
	public DisclosureDTO getGroup(int groupPosition) {
		return groupItems.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupItems.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * One holder type serves both the group and the child layouts. An id missing from a layout
	 * yields a null field, and the group-only viewTopLine is touched only in getGroupView.
	 */
	static class Holder extends ViewHolder {
		public View viewUnderline;
		public View viewTopLine;
		public TextView textViewTitle;
		public ImageView imageViewHasSummary;
		public TextView textViewFIle;
		public TextView textViewBravo;
		public TextView textViewShare;
		public TextView textViewFavorite;
		public TextView textViewAsk;
		public ProgressBar seekBar;
		public TextView textViewPercent;
		public LinearLayout linearLayoutBarLayout;
		public LinearLayout linearLayoutAsk;

		public Holder(View view) {
			super(view);
			viewTopLine = view.findViewById(R.id.view_disclosure_list_group_item_top_line);
			textViewTitle = (TextView) view
					.findViewById(R.id.text_view_disclosure_list_item_fragment_title);
			linearLayoutAsk = (LinearLayout) view.findViewById(
					R.id.linear_layout_disclosure_list_item_ask);
			viewUnderline = view.findViewById(
					R.id.view_disclosure_list_item_underline);
			imageViewHasSummary = (ImageView) view.findViewById(R.id.image_view_disclosure_list_item_has_summary);
			textViewFIle = (TextView) view
					.findViewById(R.id.text_view_disclosure_list_item_fragment_file);
			textViewBravo = (TextView) view
					.findViewById(R.id.text_view_disclosure_list_item_fragment_bravo);
			textViewShare = (TextView) view
					.findViewById(R.id.text_view_disclosure_list_item_fragment_share);
			textViewFavorite = (TextView) view
					.findViewById(R.id.text_view_disclosure_list_item_fragment_favorite);
			textViewAsk = (TextView) view
					.findViewById(R.id.text_view_disclosure_list_item_fragment_ask);
			seekBar = (ProgressBar)view.findViewById(R.id.progress_bar_disclosure_list_item);
			textViewPercent = (TextView)view.findViewById(R.id.text_view_disclosure_list_item_percent);
			linearLayoutBarLayout = (LinearLayout)view.findViewById(R.id.linear_layout_disclosure_list_item_layout);
		}
	}
}
