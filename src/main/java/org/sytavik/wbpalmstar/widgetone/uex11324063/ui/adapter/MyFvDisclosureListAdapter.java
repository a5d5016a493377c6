/*
 * Binds a list of favorited disclosures into rows that show the security, date, title and attached
 * file, plus actions to bravo, share, ask a question, remove the favorite, and download or open
 * the file. onBindViewHolder fills each row and hands it to helpers that bind click listeners,
 * many of which call the remote service or the HTTP downloader asynchronously. Rows are reused, so
 * each row's bar layout carries the bound disclosure id as its tag, and async callbacks compare it
 * before they touch the views. The DisclosureDTO objects are shared state: callbacks update their
 * bravo, bravo time and down flags, and later bindings read those flags back. setDisclosureType
 * sets the value that checkFunction uses to choose which controls a row shows.
 */
package org.sytavik.wbpalmstar.widgetone.uex11324063.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.sytavik.wbpalmstar.widgetone.uex11324063.App;
import org.sytavik.wbpalmstar.widgetone.uex11324063.Constants;
import org.sytavik.wbpalmstar.widgetone.uex11324063.R;
import org.sytavik.wbpalmstar.widgetone.uex11324063.dto.biz.DisclosureDTO;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.Response;
import org.sytavik.wbpalmstar.widgetone.uex11324063.remote.service.biz.DisclosureRemoteService;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.DisclosureSummaryDetailScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.InteractAddScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.ui.LoginScreen;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.FileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.RedFileUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.StringUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.UIUtil;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.XLog;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AscHttp;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.AsyncCallBack;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.http.HttpHandler;

/**
 * Adapter for favorited disclosures; it renders rows through the Holder view cache declared below.
 */
public class MyFvDisclosureListAdapter extends HolderAdapter<DisclosureDTO, MyFvDisclosureListAdapter.Holder> {

	/**
	 * Activity used to start screens, build dialogs and share panels, and read colors.
	 */
	private Activity  context;
	/**
	 * Favorite category, compared in checkFunction with the Constants.Base FAVORITE_TYPE values.
	 */
	private Integer  disclosureType;
	/**
	 * Outside listener told after a favorite is removed; it receives the view that was tapped.
	 */
	private OnClickListener onClickListener;
	/**
	 * Used only for the download-hint dialog layout; row views come from the inherited inflater.
	 */
	private LayoutInflater mLayoutInflater;
	
	public MyFvDisclosureListAdapter(Activity context, List<DisclosureDTO> items,
			OnClickListener onClickListener) {
		super(context, items);
		this.context=context;
		this.onClickListener = onClickListener;
		mLayoutInflater = LayoutInflater.from(context);
	}
	
	public void setDisclosureType(Integer disclosureType) {
		this.disclosureType=disclosureType;
	}
    

	@Override
	protected Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflated without a parent, so the item root's layout params are not resolved against the
		// list.
		return new Holder(inflater.inflate(R.layout.my_fv_dislosure_list_item, null));
	}

	@Override
	protected void onBindViewHolder(Holder holder, int position) {
		// Helpers run in a fixed order and later ones can override earlier ones: checkFunction
		// resets the file text's visibility, and setAskListener runs last, so its plate-code test
		// decides whether the ask row shows.
		final DisclosureDTO item = getItem(position);
		//隐藏头部横线
		holder.viewTopLine.setVisibility(View.GONE);
		//顶部标题栏
		holder.linearLayoutTitle.setVisibility(View.VISIBLE);
		// Shows the security name and code separated by two spaces.
		holder.textViewSec.setText(item.getSec().getSecName()+"  "+item.getSec().getSecCode());
		holder.textViewDate.setText(Constants.SDF_YMD.format(item.getPubTime()));
		holder.textViewTitle.setText(item.getTitle());
		// The row's disclosure id: a reply or download still running checks it before it writes to
		// the row.
		holder.linearLayoutBarLayout.setTag(item.getId());
		//文件
		if(StringUtil.isNotEmpty(item.getFileType())&&item.getFileSize()>0){
				// This branch runs only when the disclosure has a non-empty file type and a
				// positive size; the text shows the formatted size.
				holder.textViewFIle.setVisibility(View.VISIBLE);
				holder.textViewFIle.setText(UIUtil.formatFileSize(item.getFileSize()));
				//文件类型
				holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
				// Icons are cleared first so a reused row doesn't keep the previous file's icon;
				// only PDF, DOCX and DOC get one, matched case-insensitively, and any other type
				// shows no icon.
				if(item.getFileType().toUpperCase().equals("PDF")){
					holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_pdf,0,0,0);
					
				}else if(item.getFileType().toUpperCase().equals("DOCX")){
					holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_docx,0,0,0);
				}
				if(item.getFileType().toUpperCase().equals("DOC")){
					holder.textViewFIle.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_file_doc,0,0,0);
				}
				//检测文件
				checkFileExist(holder,item);
		}else{
				// With no file, the size and progress bar are hidden, and the title's click
				// listener is cleared so a reused row can't open or download another disclosure's
				// file.
				holder.textViewFIle.setVisibility(View.GONE);
				holder.linearLayoutBarLayout.setVisibility(View.GONE);
				holder.frameLayoutTitle.setOnClickListener(null);
		}
				//隐藏横线
		 		holder.viewUnderline.setVisibility(View.GONE);

		 		
		 		// Moves the summary badge beside or below the title once the row has been laid
		 		// out.
		 		setTextViewSpace(holder);
		 		
				//设置点赞
		 		checkBravoState(holder,item);
		 		
				//设置收藏
		 		checkFavoriteState(holder,item);
				
				//设置查看显示
				checkFunction(holder,item);
				
				//分享
				setShareListener(holder,item);
				
				//提问
				setAskListener(holder,item);
				
	}
	
	/**
	 * 设置提问
	 * @param holder
	 * @param item
	 */
	private void setAskListener(Holder holder,final DisclosureDTO item){
		// The ask action is hidden for securities whose plate code is SUMMARY_SH, 012001 or
		// 222222.
		if(!item.getSec().getPlateCode().equals("SUMMARY_SH")&&!item.getSec().getPlateCode().equals("012001")&&!item.getSec().getPlateCode().equals("222222")){
			holder.linearLayoutAsk.setVisibility(View.VISIBLE);
			holder.textViewAsk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only a logged-in account may ask; otherwise a dialog offers the login
					// screen.
					if(App.getAccount()!=null){
						 Intent intent = new Intent(context,InteractAddScreen.class);
						 Bundle bundle = new Bundle();
						 // The question screen gets the title as pre-filled content, the security
						 // name and code, and the disclosure id.
						 bundle.putString("key_interact_add_content", item.getTitle());
						 bundle.putString("key_interact_add_sec_name", item.getSec().getSecName());
						 bundle.putString("key_interact_add_sec_code", item.getSec().getSecCode());
						 bundle.putLong("key_interact_add_disclosure_id", item.getId());
						 intent.putExtras(bundle);
						 context.startActivity(intent);
					}else{
						showDailog("提问需要您先登录");
					}
				}
			});
		}else{
			holder.linearLayoutAsk.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置布局
	 * @param holder
	 */
	private void setTextViewSpace(final Holder holder){
		// Posted to the view queue so it runs after layout, when the title's Layout and the
		// badge's width exist; before layout getLayout can return null.
		holder.linearLayoutSummary.post(new Runnable() {
			@Override
			public void run() {
				// Pixel width of the title's last line, where the badge would sit.
				int  titleBottomWidth = (int) holder.textViewTitle.getLayout().getLineWidth(holder.textViewTitle.getLineCount()-1);
				int summaryWidth = holder.linearLayoutSummary.getWidth();
				LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				// If the last line plus the badge overflows the screen width minus 25dp, the badge
				// drops below the title. Example: screen 1080px, 25dp at 75px gives 1005; a last
				// line of 900 plus a badge of 120 is 1020, which is more, so the badge goes below.
				if (titleBottomWidth + summaryWidth > (App.getApp().screenWidth - UIUtil.dipToPixels(context, 25))){
					// The top margin equals the title height, which places the badge under the
					// text, right-aligned in its frame.
					layoutParams.setMargins(0, holder.textViewTitle.getHeight(), 0,0);
					layoutParams.gravity=Gravity.RIGHT;
				}else{
					layoutParams.setMargins(0,0,0,0);
					// Otherwise the badge sits at the bottom right, level with the title's last
					// line.
					layoutParams.gravity=Gravity.BOTTOM|Gravity.RIGHT;
				}
				holder.linearLayoutSummary.setLayoutParams(layoutParams);
			}
		});
	}
	/**
	 * 设置分享
	 * @param holder
	 * @param item
	 */
	private void setShareListener(final Holder holder,final DisclosureDTO item){
		
		// The share service in Constants.Base is shared, so each tap overwrites the content set
		// for every platform before the panel opens.
		holder.textViewShare.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				//微信
				WeiXinShareContent weixinContent = new WeiXinShareContent();
				weixinContent.setShareContent(item.getTitle());
				// The image media points at the disclosure's own URL on the cninfo host.
				weixinContent.setShareMedia(new UMImage(context,"http://www.cninfo.com.cn/"+item.getUrl()));
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia((weixinContent));
				//朋友圈
				CircleShareContent circleMedia = new CircleShareContent();
				// Moments content carries the link in its text rather than as media.
				circleMedia.setShareContent(item.getTitle()+ "\n"+"http://www.cninfo.com.cn/"+item.getUrl());
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(circleMedia);
				//qq
				QQShareContent qqShareContent = new QQShareContent();
				qqShareContent.setShareContent(item.getTitle());
				qqShareContent.setShareMedia(new UMImage(context,"http://www.cninfo.com.cn/"+item.getUrl()));
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(qqShareContent);
				//新浪
				SinaShareContent sinaContent = new SinaShareContent();
				sinaContent.setShareContent(item.getTitle());
				sinaContent.setShareMedia(new UMImage(context,"http://www.cninfo.com.cn/"+item.getUrl()));
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.setShareMedia(sinaContent);
				
				// QZone and Tencent Weibo are removed from the share panel before it opens.
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.getConfig().removePlatform(SHARE_MEDIA.QZONE, SHARE_MEDIA.TENCENT);
				Constants.Base.UM_SOCIAL_SERVICE_SHARE.openShare(context, false);
				
			}
		});
	}
 
	/**
	 * 检测布局显示功能
	 * @param holder
	 * @param item
	 */
	private void checkFunction(Holder holder,DisclosureDTO item){
		// A type matching none of the three branches leaves the row as the earlier steps set it.
		if(disclosureType==Constants.Base.FAVORITE_TYPE_RESEARCH){
			holder.linearLayoutAsk.setVisibility(View.GONE);
			// Research favorites show the bravo row and the file, and bind no summary listener on
			// the title.
			holder.linearLayoutAbravo.setVisibility(View.VISIBLE);
			holder.imageViewHasSummary.setVisibility(View.GONE);
			holder.textViewFIle.setVisibility(View.VISIBLE);
		}else if(disclosureType==Constants.Base.FAVORITE_TYPE_SUMMARY){
			holder.linearLayoutAsk.setVisibility(View.GONE);
			// Summary favorites open the summary detail screen from the title, show the summary
			// icon and hide the file size.
			holder.textViewTitle.setOnClickListener(new SecListener(item));
			holder.imageViewHasSummary.setVisibility(View.VISIBLE);
			holder.textViewFIle.setVisibility(View.GONE);
		}else if(disclosureType==Constants.Base.FAVORITE_TYPE_DISCLOSURE){
			holder.linearLayoutAsk.setVisibility(View.GONE);
			// Disclosure favorites also open the summary screen from the title, but keep the file
			// size visible and hide the summary icon.
			holder.textViewTitle.setOnClickListener(new SecListener(item));
			holder.imageViewHasSummary.setVisibility(View.GONE);
			holder.textViewFIle.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 点击摘要跳转
	 */
	private class SecListener implements OnClickListener{
		
		/**
		 * Disclosure this listener opens in the summary detail screen.
		 */
		DisclosureDTO item;
		
		SecListener(DisclosureDTO item){
			this.item=item;
		}
		
		@Override
		public void onClick(View v) {
			// The defaults below are written into the shared DTO itself, so they remain after the
			// screen closes.
			Intent intent = new Intent(context,DisclosureSummaryDetailScreen.class);
			Bundle b = new Bundle();
			// A missing publish time becomes the current time, and an empty summary becomes the
			// "没有摘要" text.
			if(item.getPubTime()==null){
				item.setPubTime(new Date(System.currentTimeMillis()));
			}
			if(StringUtil.isEmpty(item.getSummary())){
				item.setSummary("没有摘要");
			}
			// The detail screen receives the whole DTO as a Serializable together with its plate
			// code.
			b.putSerializable("key_disclosure_detail_detail",item);
			b.putString("key_disclosure_detail_plate_type",item.getSec().getPlateCode());
			intent.putExtras(b);
			context.startActivity(intent);
		}
	}
	/**
	 * Caches the row's child views once, so binding doesn't search the view tree for every item.
	 */
	static class  Holder extends ViewHolder {
		
		    /**
		     * Private, but the enclosing adapter can still read it because Holder is a nested
		     * class.
		     */
		    private LinearLayout linearLayoutSummary;
			public  View  viewTopLine;
			public  TextView  textViewFavoriteTime;
			public FrameLayout   frameLayoutTitle;
			public  LinearLayout   linearLayoutTitle;
			public  LinearLayout   linearLayoutAsk;
			public  LinearLayout  linearLayoutAbravo;
			public  TextView  textViewTitle;
			public  TextView  textViewSec;
			public  TextView  textViewDate;
			public  Button  buttonCancelDown;
			public  View viewUnderline;
			public  ImageView  imageViewHasSummary;
			public TextView  textViewFIle;
			public TextView  textViewBravo;
			public TextView  textViewShare;
			public TextView  textViewFavorite;
			public TextView  textViewAsk;
			/**
			 * A ProgressBar despite the field name; it shows the download percentage.
			 */
			public ProgressBar seekBar;
			public TextView  textViewPercent;
			/**
			 * Holds the progress widgets, and its tag stores the id of the disclosure the row
			 * shows.
			 */
			public LinearLayout  linearLayoutBarLayout;
	     public Holder(View view) {
	        super(view);
	        linearLayoutSummary=(LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_item_has_summary);
	        viewTopLine = view.findViewById(R.id.view_ss_disclosure_list_item_title_line);
	        textViewFavoriteTime=(TextView) view.findViewById(R.id.text_fv_dislosure_list_item_favorite_time);
	        frameLayoutTitle  = (FrameLayout) view.findViewById(R.id.frame_layout_ss_disclosure_list_item_fragment_title);
	        linearLayoutTitle = (LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_item_title);
	        linearLayoutAsk = (LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_item_ask);
	        linearLayoutAbravo = (LinearLayout) view.findViewById(R.id.linear_layout_ss_disclosure_list_item_fragment_bravo);
	        textViewTitle = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_title);
	        textViewSec = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_sec);
	        textViewDate = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_date);
	        buttonCancelDown = (Button) view.findViewById(R.id.button_ss_disclosure_list_item_cancel_down);
	        viewUnderline = view.findViewById(R.id.view_ss_disclosure_list_item_underline);
	        imageViewHasSummary = (ImageView) view.findViewById(R.id.image_view_ss_disclosure_list_item_has_summary);
	        textViewFIle  =(TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_file);
	        textViewBravo = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_bravo);
	        textViewShare  =(TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_share);
	        textViewFavorite = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_favorite);
	        textViewAsk = (TextView) view.findViewById(R.id.text_view_ss_disclosure_list_item_fragment_ask);
	        seekBar =(ProgressBar) view.findViewById(R.id.progress_bar_ss_disclosure_list_item);
	        textViewPercent  =(TextView)view.findViewById(R.id.text_view_ss_disclosure_list_item_percent);
	        // Every lookup assumes my_fv_dislosure_list_item defines these ids; a missing id
	        // leaves its field null.
	        linearLayoutBarLayout =(LinearLayout)view.findViewById(R.id.linear_layout_ss_disclosure_list_item_layout);
	     }
	}
	
	/**
	 * 检测是否点赞
	 * @param holder
	 * @param disclosure
	 */
	private void checkBravoState(final Holder holder,final DisclosureDTO disclosure){
		// A null count shows as empty text; zero shows as "0" here, while RemoveBravoListener
		// shows an empty count.
		if(disclosure.getBravo()!=null){
			holder.textViewBravo.setText(""+disclosure.getBravo());
		}else{
			holder.textViewBravo.setText("");
		}
		// A null bravo time means this user hasn't bravoed the disclosure yet: grey icon, and a
		// tap adds one. Otherwise the icon is red and a tap removes it.
		if(disclosure.getBravoTime() == null){
			holder.textViewBravo.setOnClickListener(new AddBravoListener(holder,disclosure));
			holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
			holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo, 0, 0, 0);
		}else{
			holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
			holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
			holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder,disclosure));
		}
		
	}
	
	/**
	 * 检测收藏状态
	 * @param holder
	 * @param disclosure
	 */
	private void checkFavoriteState(final Holder holder,final DisclosureDTO disclosure){
		// Only a disclosure with a favorite time gets the date, the filled icon and the
		// remove-favorite action.
		if(disclosure.getFavoriteTime()!=null){
		    // A new formatter per bind, yyyy-MM-dd, e.g. 2-digit month and day.
		    holder.textViewFavoriteTime.setText(new SimpleDateFormat("yyyy-MM-dd").format(disclosure.getFavoriteTime()));
			holder.textViewFavorite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_favorite_s, 0, 0, 0);
			holder.textViewFavorite.setOnClickListener(new RemoveFavorite(holder,disclosure));
			holder.textViewFavorite.setText("取消收藏");
			holder.textViewFavorite.setTextColor(context.getResources().getColor(R.color.blue));
		}
	}
	
	
      /**
       * 添加点赞
       */
	private class  AddBravoListener implements OnClickListener{
		
		/**
		 * Row and disclosure captured at bind time; the row may later show another item.
		 */
		Holder holder;
		DisclosureDTO disclosure;
		AddBravoListener(Holder holder,DisclosureDTO disclosure){
			this.holder=holder;
			this.disclosure=disclosure;
		}
		
		@Override
		public void onClick(View v) {
			// The DTO is updated on success even if the row has moved on, so the next binding
			// reads the new state.
			DisclosureRemoteService.getInstance().bravoAdd(disclosure.getId(), new AsyncCallBack<Response<?>>() {
				
				@Override
				public void onSuccess(Response<?> t) {
					super.onSuccess(t);
					UIUtil.toastLong("点赞成功");
					disclosure.setBravoTime(new Date(System.currentTimeMillis()));
					// A null count is treated as 0, so the first bravo gives 1.
					int bravo = disclosure.getBravo()==null?0:disclosure.getBravo();
					disclosure.setBravo(bravo+1);
					// A row that shows another disclosure by now is left alone.
					if(!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
						return;
					}
					// Swapping to RemoveBravoListener makes the next tap undo the bravo.
					holder.textViewBravo.setOnClickListener(new RemoveBravoListener(holder,disclosure));	
					holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
					holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.red));
					holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo_s, 0, 0, 0);
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// On failure the DTO and row stay unchanged and the server's message is shown.
					UIUtil.toastLong(context, strMsg);
				}
			});
		}
		
	}
	
	/**
	 * 取消点赞
	 */
	private class  RemoveBravoListener implements OnClickListener{
		
		Holder holder;
		DisclosureDTO disclosure;
		RemoveBravoListener(Holder holder,DisclosureDTO disclosure){
			this.holder=holder;
			this.disclosure=disclosure;
		}
		
		@Override
		public void onClick(View v) {
			// Mirror of AddBravoListener: the DTO is cleared first, then the row only if it still
			// shows this disclosure.
			DisclosureRemoteService.getInstance().bravoRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {

				@Override
				public void onSuccess(Response<?> t) {
					super.onSuccess(t);
					UIUtil.toastLong("取消成功");
					disclosure.setBravoTime(null);
					int bravo=disclosure.getBravo()==null?0:disclosure.getBravo();
					// The count never drops below 0: a count of 0 or null stays 0.
					disclosure.setBravo(Math.max(bravo-1,0));
					// A row that shows another disclosure by now is left alone.
					if(!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
						return;
					}
					  // A count that reaches 0 is shown as empty text; e.g. 1 becomes 0 and blank,
					  // 5 becomes 4 and shows "4".
					  if((bravo-1)<=0){
						  disclosure.setBravo(0);
						  holder.textViewBravo.setText("");
					  }else{
						  disclosure.setBravo(bravo-1);
						  holder.textViewBravo.setText(String.valueOf(disclosure.getBravo()));
					  }
					//绑定点赞事件
					holder.textViewBravo.setOnClickListener(new AddBravoListener(holder,disclosure));
					//恢复成没点赞状态
					holder.textViewBravo.setTextColor(context.getResources().getColor(R.color.text_grey_second));
					holder.textViewBravo.setCompoundDrawablesWithIntrinsicBounds(R.drawable.common_button_bravo, 0, 0, 0);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong(context, strMsg);
				}
			});
		}
	}
	
	/**
	 * Removes the disclosure from the user's favorites and drops its row from the list.
	 */
	private class RemoveFavorite  implements OnClickListener{
		Holder holder;
		DisclosureDTO disclosure;
		
		RemoveFavorite(Holder holder,DisclosureDTO disclosure){
			this.holder=holder;
			this.disclosure=disclosure;
		}
		@Override
		public void onClick(View v) {
			// The loading dialog is dismissed in both the success and failure callbacks.
			UIUtil.showLoadingDialog(context);
			DisclosureRemoteService.getInstance().favoriteRemove(disclosure.getId(), new AsyncCallBack<Response<?>>() {

				@Override
				public void onSuccess(Response<?> t) {
					super.onSuccess(t);
					UIUtil.dismissLoadingDialog();
					UIUtil.toastLong("取消成功");
					// Removes the DTO from the adapter's list and redraws every row before the
					// outside listener is told.
					items.remove(disclosure);
					notifyDataSetChanged();
					//通知外部监听
					onClickListener.onClick(v);
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.dismissLoadingDialog();
					UIUtil.toastLong(context, strMsg);
				}
			});
		}
	}
	
	/**
	 * Confirm dialog: "登录" opens the login screen, "取消" only closes it.
	 */
	private void showDailog(String message){
		UIUtil.confirm(context, "提示", message, "登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.startActivity(new Intent(context,LoginScreen.class));
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}
	
	/**
	 * 检查文件
	 */
	private void checkFileExist(Holder holder,DisclosureDTO disclosure){
		// Local name is the URL with every "/" removed, under the download folder; e.g.
		// "a/b/c.pdf" becomes "abc.pdf".
		String localFilePath = Constants.DOWN_FILE_PATH+"/"+disclosure.getUrl().replace("/", "");
		
		// The two sizes are compared directly, so the file-size field and FileUtil's result are
		// taken to be in the same unit.
		int serviceFileSize = disclosure.getFileSize();
		
		double localFileSize = FileUtil.getAutoFileOrFilesSize(localFilePath);
		
		if(FileUtil.isExists(localFilePath)){
			// Partial file: more than 1 unit short, not empty, and the down flag is false. The bar
			// shows the fraction already on disk, and a tap downloads again.
			if((serviceFileSize-localFileSize > 1) && localFileSize>0 && !disclosure.getDown()){
				// Example: server size 200 and local size 50 give (50/200)*100 = 25, shown as
				// "下载25%".
				int mProgress = (int) ((localFileSize/serviceFileSize)*100);
				holder.linearLayoutBarLayout.setVisibility(View.VISIBLE);
				holder.seekBar.setProgress(mProgress);
				holder.textViewPercent.setText("下载"+mProgress+"%");
				holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder,disclosure));
			}else if(Math.round(serviceFileSize-localFileSize)<2){
				holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(localFilePath));
				holder.linearLayoutBarLayout.setVisibility(View.GONE);
			}else{
				holder.linearLayoutBarLayout.setVisibility(View.GONE);
				holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder,disclosure));
			}
		}else{
			holder.linearLayoutBarLayout.setVisibility(View.GONE);
			holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder,disclosure));
		}
	}
	
	/**
	 * 打开本地文件
	 */
	private class  OpenLocalFileListener implements OnClickListener{
		
		/**
		 * Full local path of the file this listener opens.
		 */
		String fileName;
		OpenLocalFileListener(String fileName){
			this.fileName = fileName;
		}
		
		@Override
		public void onClick(View v) {
			openDownFile(fileName);
		}
		
	}
	
	/**
	 * Starts a download for the row, asking first unless the user turned off the hint.
	 */
	private class DownFileListener implements OnClickListener {
		Holder holder;
		DisclosureDTO disclosure;
		
		DownFileListener(Holder holder,DisclosureDTO disclosure){
			this.holder=holder;
			this.disclosure=disclosure;
		}
		
		@Override
		public void onClick(View v) {
			// App's flag is set by the checkbox in showDownHintDialog; when it is true the confirm
			// dialog is skipped.
			if (App.getDownNoHint()) { 
				downFile(holder,disclosure);
			}else{
				showDownHintDialog(context,holder,disclosure);
			}
		}

	}
	
	
	private void downFile(final Holder holder,final DisclosureDTO disclosure) {
		// 检查文件是否存在
		final String fileName = Constants.DOWN_FILE_PATH+"/"+disclosure.getUrl().replace("/", "");
	
		
		//服务器文件大小
		int serviceFileSize = disclosure.getFileSize();
		
		//本地文件真实大小
		double localFileSize = FileUtil.getAutoFileOrFilesSize(fileName);
		
		// Repeats the completeness test from checkFileExist, because the file may have finished
		// since the row was bound.
		if (FileUtil.isExists(fileName)&&Math.round(serviceFileSize-localFileSize)<2) {
			openDownFile(fileName);
		}else {
			// 下载文件
			String url = "http://www.cninfo.com.cn/" +disclosure.getUrl();
			// The handler is kept so the cancel button below can stop this download.
			final HttpHandler<File> client = new AscHttp().download(url, fileName, true,
					new AsyncCallBack<File>() {
					
					@Override
					public void onStart() {
						super.onStart();
						// Called before the folder is created; a failed mkdirs is only printed,
						// and the download still goes on.
						progress(true, 1000);
						try {
							File fileDir=new File(Constants.DOWN_FILE_PATH);
							if(!fileDir.exists()) {
								if(!fileDir.mkdirs()){
									throw new Exception(Constants.DOWN_FILE_PATH+"创建失败");
								}
							}
						} catch (Exception e) { 
							e.printStackTrace();
						} 
						// down false marks a download in progress; checkFileExist reads it to tell
						// an unfinished file from a finished one.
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
						// Dividing as double avoids integer division; e.g. 300 of 1200 gives 25,
						// where long division would give 0.
						int mProgress = (int) ((current/(double)count)*100);
						holder.seekBar.setProgress(mProgress);	
						holder.textViewPercent.setText("下载"+mProgress+"%");
					}
					
					@Override
					public void onSuccess(File t) {
						super.onSuccess(t);
						// openDownFile opens the file only when an app can view its type. The
						// "下载完成" toast shows either way.
						openDownFile(fileName);
						UIUtil.toastShort(context, "下载完成");
						// The flag and toast are set whatever row now shows; only the view changes
						// are guarded by the tag.
						disclosure.setDown(true);	
						if(disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
							holder.linearLayoutBarLayout.setVisibility(View.GONE);
							holder.frameLayoutTitle.setOnClickListener(new OpenLocalFileListener(fileName));
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Failure marks the download ended, and if the row still shows this
						// disclosure its title downloads again on the next tap.
						XLog.d("down_pdf_flied"+strMsg);
						UIUtil.toastShort(context, "下载失败");
						disclosure.setDown(true);
						if(disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
							holder.linearLayoutBarLayout.setVisibility(View.GONE);
							holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder,disclosure));
						}
					}
			});
			
			// Cancelling hides the bar and binds the download listener to the title again, so the
			// next tap starts a fresh download. On a row that shows another disclosure by now it
			// does nothing.
			holder.buttonCancelDown.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(!disclosure.getId().equals(holder.linearLayoutBarLayout.getTag())){
						return;
					}
					// Each download replaces the cancel listener, so the button always stops this
					// row's latest download.
					client.stop();
					if(client.isCancelled()){
						XLog.d("down_pdf_cancel");
					}
					disclosure.setDown(true);
					holder.linearLayoutBarLayout.setVisibility(View.GONE);
					//重新绑定下载事件
					holder.frameLayoutTitle.setOnClickListener(new DownFileListener(holder,disclosure));
				}
				
			});
		}
	}
	
	/**
	 * 打开文件
	 * @param fileName
	 */
	private void openDownFile(String fileName){
		// File types are matched by extension regardless of case. Any other extension, or a type
		// no installed app can view, opens nothing.
		String file = fileName.toUpperCase();
		Intent intent = null;
		// endsWith(".DOC") doesn't match ".DOCX", so the order of these tests doesn't matter.
		if(file.endsWith(".PDF")){
			intent = RedFileUtil.getPdfFileIntent(fileName);
		}else if(file.endsWith(".DOC")){
			intent = RedFileUtil.getWordDocFileIntent(fileName);
		}else if(file.endsWith(".DOCX")){
			intent = RedFileUtil.getWordDocxFileIntent(fileName);
		}else if(file.endsWith(".HTML")){
			intent = RedFileUtil.getHtmlFileIntent(fileName);
		}
		if(intent!=null && UIUtil.isIntentAvailable(context, intent)){
			context.startActivity(intent);
		}
	}
	
	//判断下载文件
	private void showDownHintDialog(Context context,final Holder holder, final DisclosureDTO disclosure) {
		// The dialog body is a layout with a "don't ask again" checkbox.
		LinearLayout linearLayout = (LinearLayout) mLayoutInflater.inflate(R.layout.common_no_more_hit_dialog, null);
		final CheckBox checkBox = (CheckBox) linearLayout.findViewById(R.id.checkBox_common_no_more_hit_dialog_btn);
		UIUtil.confirmAndContentLayout(context,"提示",null,linearLayout, "确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
				// Confirming starts the download straight away, with no second completeness check
				// beyond the one in downFile.
				downFile(holder,disclosure);
			}
		}, "取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		checkBox.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag follows the checkbox on each tap, without waiting for a button, so
				// checking it and then pressing "取消" still skips the dialog next time.
				if(checkBox.isChecked()){
					App.setDownNoHint(true);
				}else{
					App.setDownNoHint(false);
				}
			}
		});
	}
}
