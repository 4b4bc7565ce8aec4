/*
 * Binds microblog posts to list rows and fetches feed pages through ApiClient for a paged list.
 * loadFirstPage calls getWeiboList with blank id and time arguments, while loadNextPage passes the
 * last id and time of the FeedPage from the previous load; each returns the one fetched item
 * wrapped in a one-element list. getView fills a holder stored in the row's tag with the author,
 * time, text with colored links, topics and mentions, a video thumbnail, up to three images and an
 * optional reposted source post, and wires taps to the detail and link screens. InnerLinkSpan
 * makes URLs in the text open the in-app link screen.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroWeiboDetail;
import com.drabetro.mobile.activity.DrabeTroWeiboLinkDetail;
import com.drabetro.mobile.api.ApiClient;
import com.drabetro.mobile.exception.NoMoreDataException;
import com.drabetro.mobile.model.CacheableItem;
import com.drabetro.mobile.model.FeedPage;
import com.drabetro.mobile.model.MicroBlog;
import com.drabetro.mobile.model.UserInfo2;
import com.drabetro.mobile.util.ShareHelper;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WeiboAdapter extends BaseListAdapter {

	private List<MicroBlog> items;
	Activity activity;
	/**
	 * followers and following are not used for display; every row tap passes them on unchanged as
	 * the Followers and Following extras.
	 */
	private int followers;
	private int following ;
	ApiClient api;
	boolean enabled = true;
	public WeiboAdapter(Activity activity, List<MicroBlog> items,int followers,int following) {
		this.items = items;
		this.activity = activity;
		this.api=DrabeTro.getApiClient();
		this.followers = followers;
		this.following = following;
	}

	public MicroBlog getWeibo(int position) {
		return items.get(position);
	}
	@Override
	public List<CacheableItem> loadFirstPage(CacheableItem mostRecentItem)
			throws NoMoreDataException {
		// The list always holds exactly one element, the item getWeiboList returns, rather than
		// the separate posts.
		List<CacheableItem> list=new ArrayList<CacheableItem>();
		CacheableItem weiboList=api.getWeiboList("","");
		list.add(weiboList);
		return list;
	}

	@Override
	public List<CacheableItem> loadNextPage(CacheableItem leastRecenttItem)
			throws NoMoreDataException {
		// The caller must pass the FeedPage from the previous load; any other CacheableItem makes
		// this cast throw ClassCastException.
		FeedPage feedPage=(FeedPage) leastRecenttItem;
		List<CacheableItem> list=new ArrayList<CacheableItem>();
		CacheableItem weiboList=api.getWeiboList(feedPage.getLastId(),feedPage.getLastTime());
		list.add(weiboList);
		return list;
	}	

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return getWeibo(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		View view = null;
		WeiboViewHolder holder;
		final MicroBlog weibo=items.get(i);
		UserInfo2 user=weibo.getUser();
		// A new row is inflated and all its child views are looked up once; a recycled row reuses
		// the holder from its tag.
		if (convertView == null) {
			holder=new WeiboViewHolder();
			view = LayoutInflater.from(activity).inflate(R.layout.app_weibo_list, null);
			holder.userName = (TextView) view.findViewById(R.id.user_name);
			holder.time = (TextView) view.findViewById(R.id.weibo_ctime);
			holder.content = (TextView) view.findViewById(R.id.weibo_content);
			holder.from = (TextView) view.findViewById(R.id.weibo_from);
			holder.reportCount = (TextView) view.findViewById(R.id.weibo_report_count);
			holder.commentCount = (TextView) view.findViewById(R.id.weibo_comment_count);
			holder.userHeader = (ImageView) view.findViewById(R.id.user_header);
			holder.userHeaderFlag = (ImageView) view.findViewById(R.id.user_header_flag);
			holder.images =(LinearLayout) view.findViewById(R.id.weibo_images);
			holder.video = (ImageView) view.findViewById(R.id.vedio_show);
			holder.videoLayout = (RelativeLayout) view .findViewById(R.id.vedio_show_layout);
			holder.reportContentLayout=(LinearLayout) view .findViewById(R.id.weibo_report_content_layout);
			holder.reportContent=(TextView) view.findViewById(R.id.weibo_report_content);
			holder.reportVideoLayout = (RelativeLayout) view .findViewById(R.id.weibo_report_vedio_show_layout);
			holder.reportVideo=(ImageView) view.findViewById(R.id.weibo_report_vedio_show);
			holder.reportImages =(LinearLayout) view.findViewById(R.id.weibo_report_images);
			holder.reportFrom=(TextView) view.findViewById(R.id.weibo_report__from);
			holder.reportCommentCount = (TextView) view.findViewById(R.id.weibo_report__comment_count);
			holder.reportRepostCount = (TextView) view.findViewById(R.id.weibo_report__report_count);
			
			holder.image1 = (ImageView) view.findViewById(R.id.weibo_images1);
			holder.image2 = (ImageView) view.findViewById(R.id.weibo_images2);
			holder.image3 = (ImageView) view.findViewById(R.id.weibo_images3);
			
			holder.reportImage1 = (ImageView) view.findViewById(R.id.weibo_report_images1);
			holder.reportImage2 = (ImageView) view.findViewById(R.id.weibo_report_images2);
			holder.reportImage3 = (ImageView) view.findViewById(R.id.weibo_report_images3);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (WeiboViewHolder) view.getTag();
		}
		// The listener is replaced on every bind, so a recycled row opens the post now bound to it
		// and not the one it showed before.
		view.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.putExtra("id", weibo.getId());
				intent.putExtra("Followers", followers);
				intent.putExtra("Following", following);
				intent.setClass(activity, DrabeTroWeiboDetail.class);
				activity.startActivity(intent);
				ShareHelper.applyTransition(activity, 0);
			}
		});

		AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), user.getPhoto(), holder.userHeader, AppUtils.buildExactDisplayOptions(R.drawable.tx));
		// Only a vip value of 1 shows the badge; resource 0 clears the background, so a recycled
		// row loses a badge from an earlier post.
		if(user.getVip()==1){
			holder.userHeaderFlag.setBackgroundResource(R.drawable.weibo_v_yellow);
		}else{
			holder.userHeaderFlag.setBackgroundResource(0);
		}
		holder.userName.setText(user.getNickname());
		try {
			// getCreated is parsed with Integer.valueOf before formatting; any exception is
			// swallowed and the time text is left as it was.
			holder.time.setText(DateUtil.formatTimestamp(String.valueOf(Integer.valueOf(weibo.getCreated()))));
		} catch (Exception e) {
		}
		
		try{
			String spanString= weibo.getText();
			// links, #topics# and @mentions
			Matcher spanMatcher=Pattern.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)").matcher(spanString);
			// The matcher runs over the same text that is wrapped here, so its match offsets serve
			// directly as span positions.
			SpannableString ss = new SpannableString(weibo.getText());
			while(spanMatcher.find()){
				String spanString2=ss.toString().substring(spanMatcher.start(), spanMatcher.end());
				if(spanString2.contains("http")){
					ss.setSpan(new InnerLinkSpan(spanString2,activity), spanMatcher.start(),  spanMatcher.end(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}else{
					// Same color that InnerLinkSpan draws, so topics, mentions and links all look
					// alike.
					ForegroundColorSpan fcs=new ForegroundColorSpan(Color.argb(255, 54, 108, 142));
					ss.setSpan(fcs, spanMatcher.start(), spanMatcher.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
	        holder.content.setText(ss);
	        // Runs after setText, so Linkify works on the text that already carries the custom
	        // spans and adds its own spans for web URLs.
	        Linkify.addLinks(holder.content, Linkify.WEB_URLS);
		}catch(Exception e){
			 // If building the spans throws, the raw text is shown without styling.
			 holder.content.setText(weibo.getText());
		}
		// A repost with no text of its own shows the Weibo_repost string instead of an empty body.
		if(AppUtils.isEmptyString(weibo.getText())&&!AppUtils.isEmptyObject(weibo.getSource())){
			holder.content.setText(activity.getString(R.string.Weibo_repost));
		}else{
			holder.content.setVisibility(View.VISIBLE);
		}
		holder.from.setText(activity.getString(R.string.WeiboFrom)+weibo.getFrom());
		// Appending "" turns the count into a String, so setText never takes the value as a string
		// resource id.
		holder.reportCount.setText(weibo.getReposts()+"");
		holder.commentCount.setText(weibo.getComments()+"");
		
		// The video block shows only when there is a thumbnail; a tap opens the link screen with
		// the video URL in the vedioUrl extra and the post text as title.
		if(!AppUtils.isEmptyString(weibo.getVideoThumb())){
			holder.videoLayout.setVisibility(View.VISIBLE);
			holder.video.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
					intent.putExtra("vedioUrl", weibo.getVideoUrl());
					intent.putExtra("title", weibo.getText());
					activity.startActivity(intent);
					ShareHelper.applyTransition(activity, 0);
				}
			});
			AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getVideoThumb(), holder.video, AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
		}else{
			holder.videoLayout.setVisibility(View.GONE);
		}
		try{
			// Up to three thumbnails are shown: 1 image fills image1, 2 fill image1 and image2,
			// and 3 or more fill all three, with any after the third left out. Unused slots are
			// set GONE because the row may be recycled.
			if(weibo.getImages().size()>0){
				holder.images.setVisibility(View.VISIBLE);
				switch(weibo.getImages().size()){
					case 1:
						holder.image1.setVisibility(View.VISIBLE);
						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getImages().get(0).getThumb(), holder.image1,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
						holder.image2.setVisibility(View.GONE);
						holder.image3.setVisibility(View.GONE);
						break;
					case 2:
						holder.image1.setVisibility(View.VISIBLE);
						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getImages().get(0).getThumb(), holder.image1,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
						holder.image2.setVisibility(View.VISIBLE);
						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getImages().get(1).getThumb(), holder.image2,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
						holder.image3.setVisibility(View.GONE);
						break;
					default:
						holder.image1.setVisibility(View.VISIBLE);
						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getImages().get(0).getThumb(), holder.image1,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
						holder.image2.setVisibility(View.VISIBLE);
						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getImages().get(1).getThumb(), holder.image2,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
						holder.image3.setVisibility(View.VISIBLE);
						AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getImages().get(2).getThumb(), holder.image3,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
						break;
				}
			}else{
				holder.images.setVisibility(View.GONE);
			}
		}catch(Exception e){
			// If reading the image list throws, the whole image strip is hidden.
			holder.images.setVisibility(View.GONE);
		}
		// The repost block appears only when the post has a source with non-empty text; otherwise
		// it is hidden in the final else.
		if(!AppUtils.isEmptyObject(weibo.getSource())&&!AppUtils.isEmptyString(weibo.getSource().getText())){
			holder.reportContentLayout.setVisibility(View.VISIBLE);			
			// The source author's mention comes first, so for nickname amy and text hi the line
			// reads @amy:hi, and the pattern below colors @amy, stopping at the colon.
			String text="@"+weibo.getSource().getUser().getNickname()+":"+weibo.getSource().getText();
			
			try{
				Matcher spanMatcher=Pattern.compile("((http://|https://){1}[\\w\\.\\-/:]+)|(#(.+?)#)|(@[\\u4e00-\\u9fa5\\w\\-]+)").matcher(text);
				SpannableString ss = new SpannableString(text);
				while(spanMatcher.find()){
					String spanString2=ss.toString().substring(spanMatcher.start(), spanMatcher.end());
					if(spanString2.contains("http")){
						ss.setSpan(new InnerLinkSpan(spanString2,activity), spanMatcher.start(),  spanMatcher.end(),  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}else{
						ForegroundColorSpan fcs=new ForegroundColorSpan(Color.argb(255, 54, 108, 142));
						ss.setSpan(fcs, spanMatcher.start(), spanMatcher.end(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
		        holder.reportContent.setText(ss);
		        Linkify.addLinks(holder.reportContent, Linkify.WEB_URLS);
			}catch(Exception e){
				 // If building the spans throws, the prefixed text is shown without styling.
				 holder.reportContent.setText(text);
			}
			// Same thumbnail rule as the post's own video, with a tap opening the source's video
			// URL and the source text as title.
			if(!AppUtils.isEmptyString(weibo.getSource().getVideoThumb())){
				holder.reportVideoLayout.setVisibility(View.VISIBLE);
				holder.reportVideo.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent();
						intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
						intent.putExtra("vedioUrl", weibo.getSource().getVideoUrl());
						intent.putExtra("title", weibo.getSource().getText());
						activity.startActivity(intent);
						ShareHelper.applyTransition(activity, 0);
					}
				});
				// The source thumbnail uses the tx drawable as placeholder, while the post's own
				// video uses weibo_default_pic.
				AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getSource().getVideoThumb(), holder.reportVideo, AppUtils.buildExactDisplayOptions(R.drawable.tx));
			}else{
				holder.reportVideoLayout.setVisibility(View.GONE);
			}
			try{
				// Same one-to-three slot rule as the post's images, applied to the source's images
				// and the report image views.
				if(weibo.getSource().getImages().size()>0){
					holder.reportImages.setVisibility(View.VISIBLE);
					switch(weibo.getSource().getImages().size()){
						case 1:
							holder.reportImage1.setVisibility(View.VISIBLE);
							AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getSource().getImages().get(0).getThumb(), holder.reportImage1,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
							holder.reportImage2.setVisibility(View.GONE);
							holder.reportImage3.setVisibility(View.GONE);
							break;
						case 2:
							holder.reportImage1.setVisibility(View.VISIBLE);
							AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getSource().getImages().get(0).getThumb(), holder.reportImage1,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
							holder.reportImage2.setVisibility(View.VISIBLE);
							AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getSource().getImages().get(1).getThumb(), holder.reportImage2,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
							holder.reportImage3.setVisibility(View.GONE);
							break;
						default:
							holder.reportImage1.setVisibility(View.VISIBLE);
							AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getSource().getImages().get(0).getThumb(), holder.reportImage1,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
							holder.reportImage2.setVisibility(View.VISIBLE);
							AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getSource().getImages().get(1).getThumb(), holder.reportImage2,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
							holder.reportImage3.setVisibility(View.VISIBLE);
							AppUtils.displayImageIfAllowed(AppUtils.getImageLoader(), weibo.getSource().getImages().get(2).getThumb(), holder.reportImage3,AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));
							break;
					}
				}else{
					holder.reportImages.setVisibility(View.GONE);
				}
			}catch(Exception e){
				holder.reportImages.setVisibility(View.GONE);
			}
			holder.reportFrom.setText(activity.getString(R.string.WeiboFrom)+weibo.getSource().getFrom());
			// The source repost count goes into the repost-count view and the comment count into
			// the comment-count view, like the post's own counts above.
			holder.reportCommentCount.setText(weibo.getSource().getComments()+"");
			holder.reportRepostCount.setText(weibo.getSource().getReposts()+"");
		}else{
			holder.reportContentLayout.setVisibility(View.GONE);
		}
		return view;
	}
	/**
	 * One holder per inflated row, stored in its tag; the report* fields belong to the reposted
	 * source block, the others to the post itself.
	 */
	private class WeiboViewHolder {
		TextView userName,time,content,from,reportCount,commentCount;
		ImageView userHeader,userHeaderFlag,video;
		LinearLayout images;
		RelativeLayout videoLayout;
		ImageView  image1,image2,image3,reportImage1,reportImage2,reportImage3;
		TextView reportContent ;
		LinearLayout reportContentLayout;
		RelativeLayout reportVideoLayout;
		ImageView reportVideo;
		LinearLayout reportImages;
		TextView reportFrom,reportCommentCount,reportRepostCount;
	}
	/**
	 * Tappable span for URLs found in post text; a tap opens the in-app link screen with the
	 * matched URL in the same vedioUrl extra that video taps use.
	 */
	public static class InnerLinkSpan extends ClickableSpan {
		private  String url ;
		private Activity activity;

		InnerLinkSpan(String str,Activity act){
			url=str;
			activity=act;
		}
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent();
			intent.setClass(activity, DrabeTroWeiboLinkDetail.class);
			intent.putExtra("vedioUrl", url);
			// The title is the fixed WeiboInnerLink string, since only the URL is known here.
			intent.putExtra("title", activity.getString(R.string.WeiboInnerLink));
			activity.startActivity(intent);
			ShareHelper.applyTransition(activity, 0);
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.argb(255, 54, 108, 142));
			ds.setUnderlineText(false); 
		}

	}
}
