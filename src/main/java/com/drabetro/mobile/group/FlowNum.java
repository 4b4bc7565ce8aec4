/*
 * A clickable tile inflated from a layout. It holds a company name label and a container that
 * FlowView logos are added to. setFlowTag supplies the item the tile stands for. On click, when a
 * network is connected, the tile opens the picture detail activity with that item's content id;
 * otherwise it shows a short toast.
 */
package com.drabetro.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTroGroupPicsDetail;
import com.drabetro.mobile.util.AppUtils;

public class FlowNum extends LinearLayout implements
		View.OnClickListener {

	private FlowTag flowTag;
	private TextView companyName;
	private LinearLayout logoLayout;

	public FlowNum(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.waterfall_item, this,
				true);
		companyName = (TextView) findViewById(R.id.company_name);
		logoLayout = (LinearLayout) findViewById(R.id.item_linLogo);
		// The whole tile, not just a child view, receives the click.
		setOnClickListener(this);
	}



	public FlowTag getFlowTag() {
		return flowTag;
	}

	@Override
	public void onClick(View v) {
		Log.d("FlowView", "Click");
		if(AppUtils.isNetworkConnected(getContext())){
			Intent intent = new Intent();
			// flowTag must have been set with setFlowTag before a click, because it is
			// dereferenced here without a null check.
			intent.putExtra("contentid", flowTag.getItem().getContentId2());
			intent.setClass(getContext(), DrabeTroGroupPicsDetail.class);
			getContext().startActivity(intent);
		} else {
			Toast.makeText(getContext(), getContext().getString(R.string.net_isnot_response), Toast.LENGTH_SHORT).show();
		}
	}



	public void setFlowTag(FlowTag flowTag) {
		this.flowTag = flowTag;
	}

	public void setLogo(FlowView FlowView) {
		// Each call appends another view, and earlier logos stay in the container.
		logoLayout.addView(FlowView);
	}

	public void setText_company(String text_company) {
		companyName.setText(text_company);
		// The view is measured again using its current width and height after the label text
		// changes.
		measure(getWidth(), getHeight());
	}

}
