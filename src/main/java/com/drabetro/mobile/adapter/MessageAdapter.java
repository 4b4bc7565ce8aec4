/*
 * Shows push messages as list rows with a title and alert text, dimming the title of messages
 * already read. The constructor resolves the two title colors once from the activity's resources.
 * getView inflates one of two row layouts according to the configured thumbnail alignment, hides
 * the thumbnail area, and binds the mark, title, text and color. loadMessages reads a page of
 * messages for a category from the database and returns it to the caller; the adapter itself
 * displays the list it was constructed with.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroMessage;
import com.drabetro.mobile.db.ContentDbFacade;
import com.drabetro.mobile.db.MessageDBHelper;
import com.drabetro.mobile.model.PushMessage;
import com.drabetro.mobile.util.AppUtils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	Activity activity;
	// Data list fields
	private List<PushMessage> messages;
    /**
     * Used to inflate new rows, while colors, configuration and database access go through
     * activity.
     */
    private Context mContext;
    private ColorStateList mNormalColor;
    private ColorStateList mDimColor;

	public MessageAdapter(Activity activity, Context context, List<PushMessage> messages) {
		super();

		this.mContext = context;
		this.messages = messages;
		this.activity = activity;
    		// The colors are looked up once here so that getView does not resolve resources for
    		// every row.
    		Resources res = this.activity.getBaseContext().getResources();
    		mNormalColor = res.getColorStateList(R.color.black);
    		mDimColor = res.getColorStateList(R.color.text_secondtext_color);
	}

	public PushMessage getMessage(int newsIndex) {
		return messages.get(newsIndex);
	}

	/**
	 * Reads one page of messages (DrabeTroMessage.pageSize rows) for the category from the database.
	 */
	public List<PushMessage> loadMessages(int categoryId) {
		return ContentDbFacade.getMessageList(activity, categoryId, DrabeTroMessage.pageSize);
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public Object getItem(int position) {
		return getMessage(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		PushMessage message = messages.get(position);

		View view;
		ViewHolder holder;

		if (convertView == null) {
			// The layout is chosen only when a row is first inflated, so a recycled row keeps the
			// alignment it was created with and the config is read once per new row.
			holder = new ViewHolder();
			
			//根据配置项决定图片位置
			if("right".equals(AppUtils.loadAppConfig(activity).getThumbAlign())) {
				view = LayoutInflater.from(mContext).inflate(R.layout.centerlist, null);
			} else {
				view = LayoutInflater.from(mContext).inflate(
						R.layout.centerlist_left_imageview, null);
			}
			holder.headerLayout = (RelativeLayout) view.findViewById(R.id.news_content_header_layout);
			holder.content = (TextView) view.findViewById(R.id.news_list_item_content);
			holder.title = (TextView) view.findViewById(R.id.news_list_item_title);
			holder.commentCount = (TextView) view.findViewById(R.id.news_list_item_gentie);
			holder.markText = (TextView) view.findViewById(R.id.gentie_mark);
			holder.image = (ImageView) view.findViewById(R.id.news_content_header);

			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}
		// The header and image are hidden on every bind, so message rows show no thumbnail in
		// either layout.
		holder.headerLayout.setVisibility(View.GONE);
		holder.image.setVisibility(View.GONE);

		AppUtils.setMarkIcon(activity, message, holder.commentCount, holder.markText);
		holder.title.setText(message.getTitle());
		holder.content.setText(message.getAlert()); // 简介
		AppUtils.bindTextViews(holder.title, holder.content);
		MessageDBHelper msgDB = new MessageDBHelper(activity);
		// 已读消息的标题置灰
		if (message.getReadStatus() == 1) {
			// Read status 1 selects the secondary text color; any other value, including 0, gets
			// black.
			holder.title.setTextColor(mDimColor);
		} else {
			holder.title.setTextColor(mNormalColor);
		}
		msgDB.close();
		return view;
	}

	private class ViewHolder {
		TextView title;
		TextView content;
		TextView commentCount;
		ImageView image;
		TextView markText;
		RelativeLayout headerLayout;
	}
}
