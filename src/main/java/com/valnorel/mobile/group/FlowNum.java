/*
 * Inflates a waterfall item layout with a company name and a logo container, and opens a detail
 * activity for the item's content id when tapped. The item view listens for its own clicks.
 * setFlowTag must be called before any tap, because onClick reads the tag's item directly. setLogo
 * places a FlowView inside the logo container.
 */
package com.valnorel.mobile.group;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorel.mobile.R;
import com.valnorel.mobile.activity.DrabeTroGroupPicsDetail;
import com.valnorel.mobile.util.AppUtils;

public class FlowNum extends LinearLayout implements View.OnClickListener {

	private FlowTag flowTag;
	private TextView companyName;
	private LinearLayout logoLayout;

	public FlowNum(Context context) {
		super(context);
		
		LayoutInflater.from(context).inflate(R.layout.waterfall_item, this,
				true);

		companyName = (TextView) findViewById(R.id.company_name);
		logoLayout = (LinearLayout) findViewById(R.id.item_linLogo);

		setOnClickListener(this);

	}

	public FlowTag getFlowTag() {
		return this.flowTag;
	}

	@Override
	public void onClick(View v1) {
		Log.d("FlowView", "Click");
		// Without a network the detail screen is not opened and only a short toast is shown.
		if (AppUtils.isNetworkAvailable(getContext())) {
			Intent itent = new Intent();
			// The detail activity receives the item's content id under the extra key "contentid".
			itent.putExtra("contentid", flowTag.getItem().getContentId());
			itent.setClass(getContext(), DrabeTroGroupPicsDetail.class);
			getContext().startActivity(itent);
		} else {
			Toast.makeText(getContext(),
					getContext().getString(R.string.net_isnot_response),
					Toast.LENGTH_SHORT).show();
		}

	}

	public void setFlowTag(FlowTag flowTagtemp) {
		flowTag = flowTagtemp;
	}

	public void setLogo(FlowView view) {
		logoLayout.addView(view);
	}

	public void setText_company(String name) {
		companyName.setText(name);
		// Re-measures with the current size after the text changes, so the new name can alter the
		// item's height.
		measure(getWidth(), getHeight());
	}

}
