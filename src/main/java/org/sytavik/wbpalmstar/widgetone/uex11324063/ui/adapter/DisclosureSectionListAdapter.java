/*
 * Groups disclosures into list sections, one per security code and publish day, and binds the
 * header and row views of a pinned-section list. buildItems turns the flat input into groupItems,
 * which the count, item and view methods then read; refreshList rebuilds it and collapses every
 * section. A header shows the security, a watch-list check box kept either in the logged-in
 * account or in App's comma-separated guest list, and a count toggle that expands or collapses the
 * section through its children's showAll flags. Each row wires its own controls (file download
 * with progress and cancel, opening the local file, favorite, bravo, share and ask), mostly
 * through remote calls whose callbacks update the DTO and the row. setPlate must be called before
 * rows are bound, and setHandler before a section is collapsed.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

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
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.fragment.DisclosureListFragment;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.FileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.RedFileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AscHttp;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.HttpHandler;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.xlist.PinnedXListView;

public class DisclosureSectionListAdapter extends SectionedBaseAdapter {
    private LayoutInflater mLayoutInflater;
    /**
     * One DTO per section, in order of first appearance; its getList() holds the section's
     * disclosures and is never empty.
     */
    private List<DisclosureDTO> groupItems;
    private Activity context;
    /**
     * Plate code that decides title behaviour, file display and the ask link; it is compared with
     * equals without a null check, so it must be set before the first row is bound.
     */
    private String plate;
	/**
	 * Receives the SCROLL_TO message when a section is collapsed; used without a null check.
	 */
	private Handler handler;
	private PinnedXListView listView;

	/**
	 * context is stored before buildItems runs, and the inflater is built from it afterwards.
	 */
	public DisclosureSectionListAdapter(Activity context, List<DisclosureDTO> childItems) {
        super(context);
        this.context=context;
        buildItems(childItems);
        mLayoutInflater = LayoutInflater.from(this.context);
    }

    public void setPlate(String plate){
        this.plate=plate;
    }
    
    public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setListView(PinnedXListView listView) {
		this.listView = listView;
	}

    /**
     * Rebuilding resets every showAll flag, so all sections come back collapsed after a refresh.
     */
    public void refreshList(List<DisclosureDTO> childItems) {
        buildItems(childItems);
        this.notifyDataSetChanged();
    }

    /**
     * The key joins the security code with the publish day formatted by SDF_YMD, so two
     * disclosures of one security on the same day share a section while the same security on
     * another day gets its own. The group DTO copies sec, pubTime and id from the first disclosure
     * seen for its key, and each child is added right after its group exists, which keeps every
     * list non-empty.
     */
    private void buildItems(List<DisclosureDTO> childItems) {
        groupItems=new ArrayList<DisclosureDTO>();
        Map<String,DisclosureDTO> map=new HashMap<String, DisclosureDTO>();
        for(DisclosureDTO disclosure:childItems){
            String key=disclosure.getSec().getSecCode() + Constants.SDF_YMD.format(disclosure.getPubTime());
            DisclosureDTO group = map.get(key);
            if(group==null){
                group=new DisclosureDTO();
                group.setSec(new SecDTO());
                group.getSec().setSecCode(disclosure.getSec().getSecCode());
                group.getSec().setSecName(disclosure.getSec().getSecName());
                group.getSec().setId(disclosure.getSec().getId());
                group.setPubTime(disclosure.getPubTime());
                group.setId(disclosure.getId());
                map.put(key,group);
                groupItems.add(group);
            }
            // Every child starts collapsed; the header toggle later sets the flag on all children
            // of a section together.
            disclosure.setShowAll(false);
            group.getList().add(disclosure);
        }

    }

    /**
     * position -1 asks for the section's group DTO, which the header view uses; any other negative
     * value, or a negative section, gives null.
     */
    public Object getItem(int section, int position) {
        if(section>=0 && position>=0){
            return groupItems.get(section).getList().get(position);
        }else if(section>=0 && position==-1){
            return groupItems.get(section);
        }else{
            return null;
        }
    }

    /**
     * Same cases as getItem: a child's id, the group's id for position -1 (the id of the section's
     * first disclosure), and 0 otherwise.
     */
    public long getItemId(int section, int position) {
        if(section>=0 && position>=0){
            return groupItems.get(section).getList().get(position).getId();
        }else if(section>=0 && position==-1){
            return groupItems.get(section).getId();
        }else{
            return 0;
        }
    }

    public int getSectionCount() {
        return groupItems.size();
    }

    /**
     * Reads the flag from the first child only, which works because the header toggle sets it on
     * all children alike. Example: a section of three disclosures reports 1 row while collapsed
     * and 3 once expanded.
     */
    public int getCountForSection(int section) {
    	List<DisclosureDTO> list = groupItems.get(section).getList();
    	DisclosureDTO item = list.get(0);
    	if(item.getShowAll()){
    		return list.size();
    	} else {
    		return 1;
    	}
    }

    public View getSectionHeaderView(final int section, View convertView, ViewGroup parent) {
    	final HeadHolder headHolder;
        // A recycled header view's tag is expected to be the HeadHolder made for it when it was
        // inflated.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.disclosure_list_group_item, parent,false);
            headHolder = new HeadHolder(convertView);
        } else {
            headHolder = (HeadHolder) convertView.getTag();
        }
        
        final DisclosureDTO item = (DisclosureDTO)getItem(section, -1);
        // Runs on every bind, so the check state and its listener always follow this section's
        // security, not the one the recycled view showed before.
        checkIsAdd(headHolder.checkBoxAddSs, item);
        // The top separator is hidden only above the first section.
        if(section == 0){
        	headHolder.viewTopLine.setVisibility(View.GONE);
        } else {
        	headHolder.viewTopLine.setVisibility(View.VISIBLE);
        }
        headHolder.textViewSec.setText(item.getSec().getSecCode()+"  "+ item.getSec().getSecName());
        final List<DisclosureDTO> list = item.getList();
        
        // The count toggle appears only for sections with more than one disclosure; its checked
        // state mirrors the first child's showAll.
        if(list.size()>1){
        	headHolder.checkBoxQuantity.setVisibility(View.VISIBLE);
        	DisclosureDTO info = list.get(0);
        	if(info.getShowAll()){
        		headHolder.checkBoxQuantity.setChecked(true);
        	} else {
        		headHolder.checkBoxQuantity.setChecked(false);
        	}
            headHolder.checkBoxQuantity.setText(""+list.size());
            headHolder.checkBoxQuantity.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The flag is read again at click time, since the state may have changed after
					// this view was bound.
					DisclosureDTO info = list.get(0);
					if(info.getShowAll()){
		        		for (DisclosureDTO disclosure:list){
		                    disclosure.setShowAll(false);
		                }
		        		headHolder.checkBoxQuantity.setChecked(false);
		        		// Only collapsing asks the fragment to scroll, passing the value
		        		// getHeaderIndexForAll gives for this section so the list can move back to
		        		// the header after its rows disappear; expanding sends nothing.
		        		Message msg = handler.obtainMessage();
		        		msg.what = DisclosureListFragment.SCROLL_TO;
		        		msg.obj = getHeaderIndexForAll(section);
		        		handler.sendMessage(msg);
		        	} else {
		        		for (DisclosureDTO disclosure:list){
		                    disclosure.setShowAll(true);
		                }
		        		headHolder.checkBoxQuantity.setChecked(true);
		        	}
		            // The new showAll values change getCountForSection, so the list must reload
		            // its counts and views.
		            notifyDataSetChanged();
				}});
        } else {
        	headHolder.checkBoxQuantity.setVisibility(View.GONE);
        }
        
        return convertView;
    }

    
    public View getItemView(final int section, final int position, View convertView, final ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.disclosure_list_item, parent,false);
            holder = new Holder(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }
        
        // Every row is rebound in full, so all its controls reflect this disclosure even on a
        // recycled view.
        DisclosureDTO item = (DisclosureDTO)getItem(section, position);
        initDisclosureInfo(holder, item);
        
        // The first row of a section is always visible and has no top spacer; later rows show only
        // while the section is expanded.
        if(position == 0){
        	convertView.setVisibility(View.VISIBLE);
        	holder.viewTopSpace.setVisibility(View.GONE);
        } else {
        	if(item.getShowAll()){
                convertView.setVisibility(View.VISIBLE);
            } else {
                convertView.setVisibility(View.GONE);
            }
        	holder.viewTopSpace.setVisibility(View.VISIBLE);
        }
        
        // Within one section all items share the formatted day, so the underline shows between
        // rows of an expanded section. For the last row, getItem(section, position+1) reads past
        // the end of the list and throws; the catch hides the underline there.
        try{
        	DisclosureDTO itemNext = (DisclosureDTO)getItem(section, position+1);
        	if(Constants.SDF_YMD.format(itemNext.getPubTime()).equals(Constants.SDF_YMD.format(item.getPubTime())) && item.getShowAll()){
        		holder.viewUnderline.setVisibility(View.VISIBLE);
        	} else {
        		holder.viewUnderline.setVisibility(View.GONE);
        	}
        } catch(Exception e){
        	holder.viewUnderline.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Logged in, membership is looked up in the account's secMap by the id as a string. As guest,
     * App.getSs() is a comma-separated id list; wrapping both sides in commas matches whole ids
     * only, so with "12,345" an id of 34 is not found because ",12,345," has no ",34,".
     */
    private void checkIsAdd(CheckBox checkBoxAddSs, DisclosureDTO item) {
		if(App.getAccount() != null){
            if(App.getAccount().getSecMap().containsKey(""+item.getSec().getId())){
            	checkBoxAddSs.setChecked(true);
            }else {
            	checkBoxAddSs.setChecked(false);
            }
        } else {
        	String ss = App.getSs();
            if((","+ss+",").contains(","+item.getSec().getId()+",")){
            	checkBoxAddSs.setChecked(true);
            } else {
            	checkBoxAddSs.setChecked(false);
            }
        }
        // A fresh listener per bind binds the click to this section's item.
        checkBoxAddSs.setOnClickListener(new AddOrDeleteDisclosure(checkBoxAddSs, item));
    }
    
	/**
	 * Handles a tap on the watch-list check box; the box has already toggled when onClick runs, so
	 * checked means add and unchecked means remove.
	 */
	private class AddOrDeleteDisclosure implements View.OnClickListener {
		private CheckBox checkBoxAddSs;
		private DisclosureDTO disclosureDTO;

		AddOrDeleteDisclosure(CheckBox checkBoxAddSs, DisclosureDTO item) {
			this.checkBoxAddSs = checkBoxAddSs;
			disclosureDTO = item;
		}
		@Override
		public void onClick(View v) {
			final SecDTO item = disclosureDTO.getSec();
			// With an account the change goes to the server, and each failure callback puts the
			// check box back to its state before the tap.
			if(App.getAccount() != null){
				if(checkBoxAddSs.isChecked()){
					SsRemoteService.getInstance().add(item, new org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							item.setIsSelected(true);
							List<SecDTO> list = App.getAccount().getSecList();
							if (App.getAccount() != null && list != null) {
								// The account's own list is edited and the account handed back to
								// App, so the local copy matches the server.
								list.add(item);
								App.setAccount(App.getAccount());
							}
							UIUtil.toastLong("增加自选股成功");
							// The broadcast lets receivers of this action reload after the watch
							// list changes.
							context.sendBroadcast(new Intent("key_update_remarket"));
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							checkBoxAddSs.setChecked(false);
							UIUtil.toastLong("增加自选股失败");
						}
					});
				} else {
					SsRemoteService.getInstance().delete(item.getId(), new AsyncCallBack<Response<?>>(){
	    				@Override
	    				public void onSuccess(Response<?> response) {
	    					super.onSuccess(response);
	    					List<SecDTO> list = App.getAccount().getSecList();
							if (App.getAccount() != null && list != null && list.size() > 0) {
								// The loop breaks right after removing, so the list is never
								// iterated again after it was modified.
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
	    					context.sendBroadcast(new Intent("key_update_remarket"));
	    				}
	    				@Override
	    				public void onFailure(Throwable t, int errorNo, String strMsg) {
	    					super.onFailure(t, errorNo, strMsg);
	    					checkBoxAddSs.setChecked(true);
	    					UIUtil.toastLong("删除自选股失败");
	    				}
	    			});
				}
			} else {
				// Guest mode keeps the watch list only in App.getSs().
				Long secId = item.getId();
				String ss = App.getSs();
				if(checkBoxAddSs.isChecked()){
					if(StringUtil.isNotEmpty(ss)){
						String[] ids = ss.split(",");
						// Adding is allowed while fewer than ten ids are stored, so the tenth id
						// is the last accepted. With ten ids already stored, the box is unchecked
						// again and the login prompt explains the limit.
						if(ids.length<10){
							// An id already in the list is neither added again nor toasted.
							if(!(","+ss+",").contains(","+secId+",")){
								App.setSs(ss + ","+secId);
								UIUtil.toastLong("增加自选股成功");
							}
						} else {
							checkBoxAddSs.setChecked(false);
							showConfim();
						}
					} else {
						// An empty list becomes the single id with no leading comma.
						App.setSs(""+secId);
						UIUtil.toastLong("增加自选股成功");
					}
				} else {
					// Removal keeps every id that is not exactly this one and rebuilds the string
					// with StringUtil.listToString; the toast shows even when nothing was removed.
					if(StringUtil.isNotEmpty(ss) && ss.contains(""+secId)){
						String[] ids = ss.split(",");
						List<String> list = new ArrayList<String>();
						for(String id:ids){
							if(!id.equals(""+secId)){
								list.add(id);
							}
						}
						App.setSs(StringUtil.listToString(list));
					}
					UIUtil.toastLong("删除自选股成功");
				}
			}
		}
	}
    
    /**
     * Binds the title, summary icon, file indicator, ask link and the share, favorite and bravo
     * controls of one row.
     */
    private void initDisclosureInfo(final Holder holder, final DisclosureDTO item) {
	holder.textViewTitle.setText(item.getTitle());
        // On the two summary plates the title opens the summary detail screen instead of a file.
        if(plate.equals("SUMMARY_SZ")||plate.equals("SUMMARY_SH")){
        	holder.textViewTitle.setClickable(true);
        	holder.textViewTitle.setOnClickListener(new SecListener(item));
	}
		if(StringUtil.isNotEmpty(item.getSummary())){
			holder.imageViewHasSummary.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewHasSummary.setVisibility(View.GONE);
		}
		// The row's disclosure id: a download still running checks it before it writes to the row.
		holder.linearLayoutBarLayout.setTag(item.getId());
		// A file indicator needs a file type, a positive size and a plate other than the two
		// summary plates.
		if(StringUtil.isNotEmpty(item.getFileType()) && item.getFileSize().intValue()>0 && !plate.equals("SUMMARY_SZ") && !plate.equals("SUMMARY_SH")){
        	holder.textViewFIle.setVisibility(View.VISIBLE);
        	holder.textViewFIle.setText(UIUtil.formatFileSize(item.getFileSize().intValue()));
        	// Clears the icon first so a recycled row does not keep the previous file's icon;
        	// types other than PDF, DOCX and DOC show no icon.
        	holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        	if(item.getFileType().toUpperCase().equals("PDF")){
        		holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_pdf,0,0,0);
        	} else if(item.getFileType().toUpperCase().equals("DOCX")){
        		holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_docx,0,0,0);
        	}

        	if(item.getFileType().toUpperCase().equals("DOC")){
            		holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_doc,0,0,0);
        	}

        	// Decides whether the title tap opens the local copy or downloads it, and whether a
        	// progress bar shows.
        	checkFileExist(holder,item);
        } else {
        	// Without a file the bar is hidden and the title click is removed, so a recycled row
        	// cannot start the last row's download.
        	holder.textViewFIle.setVisibility(View.GONE);
        	holder.linearLayoutBarLayout.setVisibility(View.GONE);
        	holder.frameLayoutTitle.setOnClickListener(null);
        	if(plate.equals("SUMMARY_SZ")||plate.equals("SUMMARY_SH")){
            		holder.textViewFIle.setVisibility(View.GONE);
		}
        }

		final String typeCode = item.getSec().getTypeCode();
		// The ask link needs a disclosure of type DISCLOSURE_TYPE_DISCLOSURE, a security type code
		// starting with "001", and one of four plate codes.
		if(item.getType()==Constants.Base.DISCLOSURE_TYPE_DISCLOSURE && StringUtil.isNotEmpty(plate) && StringUtil.isNotEmpty(typeCode) && typeCode.startsWith("001") && (plate.equals("012002") || plate.equals("DISCLOSURE_SZ") || plate.equals("012015") || plate.equals("012003"))){
			holder.linearLayoutAsk.setVisibility(View.VISIBLE);
            setAskListener(holder,item);
		} else {
			holder.linearLayoutAsk.setVisibility(View.GONE);
		}

		setTextViewSpace(holder);
		checkBravoState(holder, item);
        checkFavoriteState(holder, item);
        setShareListener(holder, item);
    }

    /**
     * Places the summary block either at the end of the title's last line or on a line of its own
     * below the title.
     */
    private void setTextViewSpace(final Holder holder) {
		// Posted to run after layout, when the title has a Layout and the views have real widths
		// and heights.
		holder.linearLayoutSummary.post(new Runnable() {
			@Override
			public void run() {
				//计算标题最后一行的宽度
				int titleBottomWidth = (int) holder.textViewTitle.getLayout().getLineWidth(holder.textViewTitle.getLineCount() - 1);
				//计算数据的宽度
				int summaryWidth = holder.linearLayoutSummary.getWidth();
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Example: with a 1080 px screen and 25 dp worth 75 px, the limit is 1005; a last
				// line of 900 px plus a 150 px summary gives 1050, so the block drops below the
				// title by a top margin equal to the title's height.
				if(titleBottomWidth + summaryWidth > App.getApp().screenWidth - UIUtil.dipToPixels(context, 25)){
					lp.setMargins(0, holder.textViewTitle.getHeight(), 0, 0);
					lp.gravity= Gravity.RIGHT;
				} else {
					lp.setMargins(0, 0, 0, 0);
					lp.gravity= Gravity.BOTTOM|Gravity.RIGHT;
				}
				holder.linearLayoutSummary.setLayoutParams(lp);
			}
		});
	}

    /**
     * Fills the shared social service with content for this item on each tap, replacing whatever
     * an earlier tap set.
     */
    private void setShareListener(Holder holder, final DisclosureDTO item) {
		holder.textViewShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//设置微信
				WeiXinShareContent weixinShareContent = new WeiXinShareContent();
				weixinShareContent.setShareContent(item.getTitle());
				weixinShareContent.setShareMedia(new UMImage(context
						, "http://www.disclosure.example/"+item.getUrl()));
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(weixinShareContent);

				//设置朋友圈
				CircleShareContent circleMedia = new CircleShareContent();
				// The moments content carries the link inside its text, while the other three
				// platforms get the title as text and the URL as their media.
				circleMedia.setShareContent(item.getTitle() + "\nhttp://www.disclosure.example/"+item.getUrl());
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(circleMedia);

				//设置QQ
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent(item.getTitle());
				qqShareContent.setShareMedia(new UMImage(context
						, "http://www.disclosure.example/"+item.getUrl()));
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(qqShareContent);

				//设置新浪微博
				SinaShareContent sinaShareContent = new SinaShareContent();
				sinaShareContent.setShareContent(item.getTitle());
				sinaShareContent.setShareMedia(new UMImage(context
						, "http://www.disclosure.example/"+item.getUrl()));
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(sinaShareContent);

				//打开分享控件
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.getConfig().removePlatform(SHARE_MEDIA.QZONE,SHARE_MEDIA.TENCENT);
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.openShare(context, false);
			}
		});
	}

	private void setAskListener(Holder holder,final DisclosureDTO item) {
		holder.textViewAsk.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Asking needs an account; the extras pass the title, security name and code and
				// the disclosure id to InteractAddScreen. Guests get the login prompt instead.
				if(App.getAccount() != null){
                    Intent intent = new Intent(context, InteractAddScreen.class);
                    Bundle b = new Bundle();
                    b.putString("key_interact_add_content",item.getTitle());
                    b.putString("key_interact_add_sec_name",item.getSec().getSecName());
                    b.putString("key_interact_add_sec_code",item.getSec().getSecCode());
                    b.putLong("key_interact_add_disclosure_id",item.getId());
                    intent.putExtras(b);
                    context.startActivity(intent);
                } else {
                    showDailog("提问需要您先登录");
                }
			}
		});
	}

	/**
	 * The local name is the download folder plus the URL with every "/" removed, so "a/b/c.pdf"
	 * becomes "abc.pdf". The code compares local and remote sizes as if they share a unit.
	 */
	private void checkFileExist(final Holder holder, final DisclosureDTO disclosure) {

    	final String localFilePath = Constants.DOWN_FILE_PATH +"/"+ disclosure.getUrl().replace("/","");
		final int serviceFileSize = disclosure.getFileSize();
    	final double localFileSize = FileUtil.getAutoFileOrFilesSize(localFilePath);
    	if(FileUtil.isExists(localFilePath)){
			// A partial file whose down flag is false is being downloaded, so the bar shows its
			// share. Example: remote 2000 and local 500 give 25%. Tapping in that state starts a
			// download again.
			if(serviceFileSize - localFileSize>1 && localFileSize>0 && disclosure.getDown()!=null && !disclosure.getDown()){
				int mProgress = (int)((localFileSize/serviceFileSize)*100);
				holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
				holder.seekBar.setProgress(mProgress);
				holder.textViewPercent.setText("下载"+mProgress+"%");
				holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
			} else if(Math.round(serviceFileSize - localFileSize)<2){
				holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(localFilePath));
				holder.linearLayoutBarLayout.setVisibility(View.GONE);
			} else {
				holder.linearLayoutBarLayout.setVisibility(View.GONE);
				holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
			}
		} else {
    		holder.linearLayoutBarLayout.setVisibility(View.GONE);
    		holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
		}
	}

	/**
	 * Opens the file if it is already complete, checked as in checkFileExist; otherwise downloads
	 * it to the same path and opens it when done.
	 */
	private void downFile(final Holder holder, final DisclosureDTO disclosure) {
		final String fileName = Constants.DOWN_FILE_PATH + "/"+disclosure.getUrl().replace("/","");
    	final int serviceFileSize = disclosure.getFileSize();
    	final double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);
		if(FileUtil.isExists(fileName) && Math.round(serviceFileSize - localFileSize)<2){
			openDownFile(fileName);
		} else {
			String url = "http://www.disclosure.example/" + disclosure.getUrl();
			AscHttp ascHttp = new AscHttp();
			final HttpHandler<File> client = ascHttp.download(url, fileName, true, new org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack<File>() {
				@Override
				public void onStart() {
					super.onStart();
					progress(true,1000);
					try {
						// A failure to create the folder is only logged; the download still goes
						// ahead.
						File dir = new File(Constants.DOWN_FILE_PATH);
						if (!dir.exists()) {
							if(!dir.mkdirs()){
								throw new Exception(Constants.DOWN_FILE_PATH+"创建失败");
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// False marks a download in progress, so checkFileExist shows the bar when a
					// row for this disclosure is rebound.
					disclosure.setDown(false);
					holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
					// While it runs, a tap on the title starts no second download of the file.
					holder.frameLayoutTitle.setOnClickListener(null);
				}

				@Override
				public void onLoading(long count, long current) {
					super.onLoading(count, current);
					disclosure.setDown(false);
					// A row that shows another disclosure by now is left alone.
					if(!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
						return;
					}
					// Example: 300 of 1200 bytes gives 25.
					int mProgress = (int)((current/(double)count)*100);
					holder.seekBar.setProgress(mProgress);
					holder.textViewPercent.setText("下载"+mProgress+"%");
				}

				@Override
				public void onSuccess(File response) {
					super.onSuccess(response);
					// openDownFile opens the file only when an app can view its type. The toast
					// shows either way.
					openDownFile(fileName);
					UIUtil.toastShort(context, "下载完成");
					// True marks no download running, so later binds judge the file by its size
					// alone.
					disclosure.setDown(true);
					if(disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
						holder.linearLayoutBarLayout.setVisibility(View.GONE);
						holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(fileName));
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					XLog.d("down_pdf_flied"+strMsg);
					UIUtil.toastShort(context, "下载失败");
					// After a failure the title is bound to download again, so one tap retries.
					disclosure.setDown(true);
					if(disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
						holder.linearLayoutBarLayout.setVisibility(View.GONE);
						holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
					}
				}
			});
			// Cancel is bound to this download's client. After stopping, the title is rebound so
			// the next tap starts a download again. On a row that shows another disclosure by now
			// it does nothing.
			holder.buttonCancelDown.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
						return;
					}
					client.stop();
					if(client.isCancelled()){
						XLog.d("down_pdf_cancel");
					}
					// Clearing the flag makes later binds treat the partial file as idle, hiding
					// the bar and downloading on tap.
					disclosure.setDown(true);
					holder.linearLayoutBarLayout.setVisibility(View.GONE);
					holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder, disclosure));
				}
			});
		}
	}

    /**
     * Chooses the viewer intent by upper-cased extension. ".DOC" does not match ".DOCX", so branch
     * order does not matter. Other extensions, and types no installed app can view, do nothing.
     */
    private void openDownFile(String path) {
    	// The whole path is upper-cased, so the extension match ignores case.
    	String fileType = path.toUpperCase();
    	Intent intent = null;
    	if (fileType.endsWith(".PDF")) {
    		intent = RedFileUtil.getPdfFileIntent(path);
    	} else if(fileType.endsWith(".DOC")){
    		intent = RedFileUtil.getWordDocFileIntent(path);
    	} else if(fileType.endsWith(".DOCX")){
    		intent = RedFileUtil.getWordDocxFileIntent(path);
    	} else if(fileType.endsWith(".HTML")){
    		intent = RedFileUtil.getHtmlFileIntent(path);
    	}
		if (intent != null && UIUtil.isIntentAvailable(context, intent)) {
			context.startActivity(intent);
		}
	}

	/**
	 * Asks before a large download; only confirming starts downFile.
	 */
	private void showDownHintDialog(Context context, final Holder holder, final DisclosureDTO disclosure) {
		UIUtil.confirm(context, "提示", "公告大于1M，是否要打开文件", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				downFile(holder, disclosure);
			}
		});
	}

	/**
	 * A null favorite time means not favorited. Each successful toggle swaps the listener between
	 * add and remove, while a failure only shows the server message and leaves the state as it
	 * was. Guests get the login prompt.
	 */
	private void checkFavoriteState(Holder holder, DisclosureDTO disclosure) {
    	if(App.getAccount()!=null){
    		if(disclosure.getFavoriteTime()==null){
    			holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, disclosure));
    			holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite,0,0,0);
    			holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.text_grey_second));
    		} else {
    			holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s,0,0,0);
    	    	holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, disclosure));
    	    	holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));
			}
    	} else {
            holder.textViewFavorite.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDailog("收藏需要您先登录");
				}
			});
		}
	}

	/**
	 * Removes the favorite on the server, then clears the time and restores the plain look.
	 */
	private class RemoveFavorite implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;

		RemoveFavorite(Holder holder, DisclosureDTO disclosure) {
			this.holder = holder;
			this.disclosure = disclosure;
		}

		@Override
		public void onClick(View v) {
			DisclosureRemoteService.getInstance().favoriteRemove(
					disclosure.getId(), new org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							UIUtil.toastShort(context, "取消成功");
							disclosure.setFavoriteTime(null);
							holder.textViewFavorite.setOnClickListener(new AddFavoriteListener(holder, disclosure));
							holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.text_grey_second));
							holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite,0,0,0);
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
	 * Adds the favorite on the server, then stamps the current time and switches to the marked
	 * look.
	 */
	private class AddFavoriteListener implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;

		AddFavoriteListener(Holder holder, DisclosureDTO disclosure) {
			this.holder = holder;
			this.disclosure = disclosure;
		}

		@Override
		public void onClick(View v) {
			DisclosureRemoteService.getInstance().favoriteAdd(disclosure.getId(),
					new org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							UIUtil.toastShort(context, "成功收藏");
							disclosure.setFavoriteTime(new Date(System.currentTimeMillis()));
							holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s,0,0,0);
							holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));
							holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder, disclosure));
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
	 * The count shows only when it is non-null and non-zero, so zero appears as blank. A null
	 * bravo time means this account has not given one; the listener and colors follow that.
	 */
	private void checkBravoState(final Holder holder, final DisclosureDTO disclosure) {
    	if(disclosure.getBravo() != null && disclosure.getBravo() != 0){
			holder.textViewBravo.setText("" + disclosure.getBravo());
		} else {
			holder.textViewBravo.setText("");
		}
    	if(App.getAccount()!=null){
    		if(disclosure.getBravoTime()==null){
    			holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, disclosure));
    			holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
    			holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo,0,0,0);
    		} else {
    			holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s,0,0,0);
    			holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
    			holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, disclosure));
			}
    	} else {
            holder.textViewBravo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDailog("点赞需要您先登录");
				}
			});
		}
	}
    
    /**
     * Removes the bravo on the server and lowers the count, clamped at zero: 1 becomes 0 and shows
     * blank, 5 becomes 4.
     */
    private class RemoveBravoListener implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;

		RemoveBravoListener(Holder holder, DisclosureDTO disclosure) {
			this.holder = holder;
			this.disclosure = disclosure;
		}

		@Override
		public void onClick(View v) {
			DisclosureRemoteService.getInstance().bravoRemove(
					disclosure.getId(), new org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							UIUtil.toastShort(context, "取消成功");
							disclosure.setBravoTime(null);
							int bravo = disclosure.getBravo()==null ? 0:disclosure.getBravo();
							if(bravo - 1<=0){
								disclosure.setBravo(0);
								holder.textViewBravo.setText("");
							} else {
								disclosure.setBravo(bravo - 1);
								holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
							}
							holder.textViewBravo.setOnClickListener(new AddBravoListener(holder, disclosure));
							holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
							holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo,0,0,0);
						}
						@Override
						public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							UIUtil.toastShort(context, strMsg);
						}
					});
		}
	}
	
	/**
	 * Adds the bravo on the server; a null count is treated as 0, so the first bravo shows 1.
	 */
	private class AddBravoListener implements View.OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;

		AddBravoListener(Holder holder, DisclosureDTO disclosure) {
			this.holder = holder;
			this.disclosure = disclosure;
		}

		@Override
		public void onClick(View v) {
			DisclosureRemoteService.getInstance().bravoAdd(
					disclosure.getId(), new org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack<Response<?>>() {
						@Override
						public void onSuccess(Response<?> response) {
							super.onSuccess(response);
							UIUtil.toastShort(context, "点赞成功");
							disclosure.setBravoTime(new Date(System.currentTimeMillis()));
							int bravo = disclosure.getBravo()==null ? 0:disclosure.getBravo();
							disclosure.setBravo(bravo+1);
							holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder, disclosure));
							holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
							holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
							holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s,0,0,0);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							UIUtil.toastShort(context, strMsg);
						}
					});
		}
	}

	/**
	 * Two-button prompt used when an action needs an account: the first button opens LoginScreen,
	 * the second just closes it.
	 */
	private void showDailog(String msg) {
		UIUtil.confirm(context, "提示", msg, "登录", new DialogInterface.OnClickListener() {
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
	 * Shown when a guest already has ten ids in the watch list; it offers the login screen.
	 */
	private void showConfim() {
		UIUtil.confirm(context, "提示", "未登录用户只能添加10个自选股，是否登录？", "登录", new DialogInterface.OnClickListener() {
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
	 * Sizes above 1024 ask for confirmation first, so 2048 opens the dialog while 800 downloads at
	 * once.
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
			if(disclosure.getFileSize()>1024){
				showDownHintDialog(context, holder, disclosure);
			} else {
				downFile(holder, disclosure);
			}
		}
	}
	
	/**
	 * Opens a file already on disk through openDownFile.
	 */
	private class OpenLocalFileListener implements View.OnClickListener {

		String fileName;

		OpenLocalFileListener(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void onClick(View v) {
			openDownFile(fileName);
		}
	}
	
	/**
	 * Opens the summary detail screen for one item, passing the item itself and the current plate.
	 */
	private class SecListener implements View.OnClickListener {
		DisclosureDTO item;
		SecListener(DisclosureDTO item) {
			this.item = item;
		}
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(context, DisclosureSummaryDetailScreen.class);
			Bundle b = new Bundle();
			// A missing publish time and an empty summary are filled in on the shared DTO itself,
			// so the list's copy changes too; after that the row's summary icon shows on its next
			// bind.
			if(item.getPubTime()==null){
				item.setPubTime(new Date(System.currentTimeMillis()));
			}
			if(StringUtil.isEmpty(item.getSummary())){
				item.setSummary("没有摘要");
			}
			b.putSerializable("key_disclosure_detail_detail", item);
			b.putString("key_disclosure_detail_plate_type", plate);
			intent.putExtras(b);
			context.startActivity(intent);
		}
	}

	/**
	 * View lookups for one disclosure row; linearLayoutBarLayout's tag holds the id of the
	 * disclosure the row shows.
	 */
	static class Holder extends ViewHolder{
		public LinearLayout linearLayoutContainer;
		public View viewTopSpace;
		public FrameLayout frameLayoutTitle;
		public TextView textViewTitle;
        public LinearLayout linearLayoutAsk;
        public View viewUnderline;
		public ImageView imageViewHasSummary;
		public TextView textViewFIle;
		public Button buttonCancelDown;
		public TextView textViewShare;
		public TextView textViewFavorite;
		public TextView textViewBravo;
		public TextView textViewAsk;
		public TextView textViewPercent;
		public ProgressBar seekBar;
		public LinearLayout linearLayoutBarLayout;
		/**
		 * Used only by setTextViewSpace to place the summary block next to or below the title.
		 */
		private LinearLayout linearLayoutSummary;

		public Holder(View view) {
            super(view);
            linearLayoutSummary = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_has_summary);
            linearLayoutContainer = (LinearLayout)view.findViewById(R.id.linear_layout_disclosure_list_item_fragment_container);
            viewTopSpace=view.findViewById(R.id.view_disclosure_list_item_fragment_top_space);
            frameLayoutTitle = (FrameLayout)view.findViewById(R.id.frame_layout_disclosure_list_item_fragment_title);
            textViewTitle = (TextView)view.findViewById(R.id.text_view_disclosure_list_item_fragment_title);
            linearLayoutAsk=(LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_ask);
            viewUnderline=view.findViewById(R.id.view_disclosure_list_item_underline);
            imageViewHasSummary=(ImageView) view.findViewById(R.id.image_view_disclosure_list_item_has_summary);
			textViewFIle = (TextView)view.findViewById(R.id.text_view_disclosure_list_item_fragment_file);
			buttonCancelDown = (Button)view.findViewById(R.id.button_disclosure_list_item_cancel_down);
			textViewBravo = (TextView)view.findViewById(R.id.text_view_disclosure_list_item_fragment_bravo);
			textViewShare = (TextView)view.findViewById(R.id.text_view_disclosure_list_item_fragment_share);
			textViewFavorite = (TextView)view.findViewById(R.id.text_view_disclosure_list_item_fragment_favorite);
			textViewAsk = (TextView)view.findViewById(R.id.text_view_disclosure_list_item_fragment_ask);
			seekBar = (ProgressBar) view.findViewById(R.id.progress_bar_disclosure_list_item);
			textViewPercent = (TextView)view.findViewById(R.id.text_view_disclosure_list_item_percent);
			linearLayoutBarLayout = (LinearLayout) view.findViewById(R.id.linear_layout_disclosure_list_item_layout);
        }
    }
	
	/**
	 * View lookups for a section header: the top line, the security text, the watch-list check box
	 * and the count toggle.
	 */
	static class HeadHolder extends ViewHolder{
    	public LinearLayout linearLayoutContainer;
    	public View viewTopLine;
    	public TextView textViewSec;
    	public CheckBox checkBoxAddSs;
    	public CheckBox checkBoxQuantity;
        public HeadHolder(View convertView) {
        	super(convertView);
            linearLayoutContainer = (LinearLayout) convertView.findViewById(R.id.view_disclosure_list_group_item_container);
            viewTopLine = convertView.findViewById(R.id.view_disclosure_list_group_item_top_line);
            textViewSec = (TextView) convertView.findViewById(R.id.text_view_disclosure_list_group_item_fragment_sec);
            checkBoxAddSs = (CheckBox) convertView.findViewById(R.id.check_box_disclosure_list_group_item_ss_add);
            checkBoxQuantity = (CheckBox) convertView.findViewById(R.id.text_view_disclosure_list_group_item_fragment_quantity);
        }
    }

}
