/*
 * Binds vote options to list rows, each with a checkbox, and tracks which options the user has
 * picked, either one at a time or up to maxChoice at once. Checked flags live in a static map
 * keyed by row position. initCheckStates fills that map with false for every option, row click
 * listeners update it, and getSelectedItems reads it back. The option list and the checkbox map
 * are static too, so a newly built adapter replaces what an earlier one held. When pictures are
 * shown, rows use a layout with a sized image, a vote count and a selected/unselected label, and
 * tapping the image opens the option's link.
 */
package com.drabetro.mobile.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroWeiboLinkDetail;
import com.drabetro.mobile.model.VoteOption;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.DensityUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class VoteChooseAdapter extends BaseAdapter {

    private Context context;
    /**
     * Static, so getSelectedItems can read it without an instance; each constructor call
     * overwrites it.
     */
    private static ArrayList<VoteOption> items;
    private static HashMap<Integer, Boolean> checkedStates;
    /**
     * Holds the last CheckBox bound to each position; as getView reuses row views, one CheckBox
     * can appear under several positions.
     */
    private static HashMap<Integer, CheckBox> checkBoxes;
    private int maxChoice;
    /**
     * Count of checked options in multi-choice mode, changed only by row clicks.
     */
    private int selectedCount = 0;
    private LayoutInflater inflater = null;
    private boolean stopped;

    /**
     * Position of the option picked in single-choice mode; it starts at 0, which firstLoad keeps
     * from being drawn as checked until the first click.
     */
    private int lastChecked = 0;
    private boolean firstLoad = true;
    private boolean singleChoice = false;
    private boolean showPics = false;

    int screenWidth;

    private ColorStateList selectedTextColor;
    private ColorStateList unselectedTextColor;

    public VoteChooseAdapter(ArrayList<VoteOption> items, Activity context, int maxChoice, boolean isStopped, boolean isShowPic) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        checkedStates = new HashMap<Integer, Boolean>();
        checkBoxes = new HashMap<Integer, CheckBox>();
        this.maxChoice = maxChoice;
        this.stopped = isStopped;
        VoteChooseAdapter.items = items;
        this.showPics = isShowPic;


        screenWidth = DrabeTro.getScreenHeight();

        // A stored value of zero means the display has not been measured yet, so it is measured
        // here and screenWidth takes the display's pixel width.
        if (screenWidth == 0) {
            DisplayMetrics dm = new DisplayMetrics();
            context.getWindowManager().getDefaultDisplay().getMetrics(dm);
            DrabeTro.setScreenWidth(dm.heightPixels);
            DrabeTro.setScreenHeight(dm.widthPixels);
            screenWidth = dm.widthPixels;
        }
        // A limit of exactly 1 switches rows to radio-like behaviour; any other value uses the
        // counting multi-choice path.
        if (maxChoice == 1)
            this.singleChoice = true;

        Resources resource = context.getBaseContext().getResources();

        selectedTextColor = resource.getColorStateList(R.color.text_choosefirsttext_color);
        unselectedTextColor = resource.getColorStateList(R.color.text_choosesecondtext_color);

        initCheckStates();
    }

    public static HashMap<Integer, Boolean> getCheckedStates() {
        return checkedStates;
    }

    /**
     * Walks keys 0 to size-1 and collects the option at each position whose flag is true, in list
     * order; with flags {0:false, 1:true, 2:true} it returns items 1 and 2. Every key in that
     * range must be present, since a missing one fails on unboxing.
     */
    public static ArrayList<VoteOption> getSelectedItems() {

        ArrayList<VoteOption> selectedItems = new ArrayList<VoteOption>();
        HashMap<Integer, Boolean> map = getCheckedStates();
        int count = map.size();
        for (int i = 0; i < count; i++) {
            if (map.get(i) == true) {
                VoteOption v = items.get(i);
                selectedItems.add(v);
            }
        }

        return selectedItems;
    }

    /**
     * Resets every position to false; single-choice clicks call it to drop the earlier pick before
     * marking the new one.
     */
    private void initCheckStates() {
        int count = items.size();
        for (int i = 0; i < count; i++) {
            getCheckedStates().put(i, false);
        }
    }

    /**
     * Sets a picture row's label to the selected colour and text, or to the unselected ones.
     */
    public void setChoiceText(TextView textView, boolean isSelected) {

        ColorStateList color = null;
        String text = null;
        if (isSelected) {
            color = selectedTextColor;
            text = "已选择";
        } else {
            color = unselectedTextColor;
            text = "请选择";
        }
        textView.setTextColor(color);
        textView.setText(text);

    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if (this.showPics) {
                convertView = inflater.inflate(R.layout.vote_choose_pic_item, null);

                holder.voteNumText = (TextView) convertView.findViewById(R.id.num_tv);
                holder.image = (ImageView) convertView.findViewById(R.id.item_im);

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();

                // The image fills the screen width less 56dp with a 4:3 shape: at 1080 px wide
                // with 168 px for the margin, m is 912 and n is 684.
                int m = screenWidth - DensityUtils.dpToPx(this.context, 56);
                int n = m * 3 / 4;

                params.height = n;
                params.width = m;


                AppUtils.noOpLog(n + "");
                AppUtils.noOpLog(m + "");

                holder.image.setLayoutParams(params);

            } else {
                convertView = inflater.inflate(R.layout.vote_choose_item, null);
            }

            holder.chooseText = (TextView) convertView.findViewById(R.id.item_choose_tv);
            holder.titleText = (TextView) convertView.findViewById(R.id.item_tv);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final TextView choiceText = holder.chooseText;
        final CheckBox checkBox = holder.checkBox;
        checkBoxes.put(position, checkBox);

        final VoteOption item = items.get(position);
        holder.titleText.setText(item.getName());

        // Single choice: only the row at lastChecked is drawn checked.
        if (singleChoice) {
            // 单选
            if (position == lastChecked) {
                holder.checkBox.setChecked(true);
                if (showPics)
                    setChoiceText(choiceText, true);
            } else {
                holder.checkBox.setChecked(false);
                if (showPics)
                    setChoiceText(choiceText, false);
            }

            // Until the first click every row is drawn unchecked, so row 0 is not shown as picked
            // by default.
            if (this.firstLoad) {
                holder.checkBox.setChecked(false);
                if (showPics)
                    setChoiceText(choiceText, false);
            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    VoteChooseAdapter.this.firstLoad = false;

                    lastChecked = position;

                    // Recording the state before toggling keeps a tap on the already-picked row at
                    // true, so that row cannot be unpicked.
                    getCheckedStates().put(position, checkBox.isChecked());

                    if (!checkBox.isChecked()) {
                        checkBox.toggle();
                        // Clears all flags, marks only this row, then redraws so the previously
                        // picked row is unchecked by its own getView pass.
                        initCheckStates();
                        getCheckedStates().put(position, true);
                        VoteChooseAdapter.this.notifyDataSetChanged();
                    }

                    VoteChooseAdapter.getSelectedItems();

                }
            });

        } else {
            // 多选

            checkBox.setChecked(getCheckedStates().get(position));
            // The checkbox and label follow the stored flag rather than whatever state the reused
            // view last had.
            if (showPics)
                setChoiceText(choiceText, getCheckedStates().get(position));

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once the vote is stopped no change is made and a dialog is shown instead.
                    if (!stopped) {
                        // Below the limit a tap toggles either way and adjusts selectedCount; at
                        // the limit only unchecking is allowed. With maxChoice 2 and two picks,
                        // tapping a third row shows the limit dialog, while tapping a picked row
                        // unchecks it and drops the count to 1.
                        if (selectedCount < maxChoice) {
                            // selectedCount没有达到指定值
                            // 切换CheckBox状态
                            if (!checkBox.isChecked()) {
                                checkBox.toggle();
                                getCheckedStates().put(position,
                                        checkBox.isChecked());
                                selectedCount++;

                                if (showPics)
                                    setChoiceText(choiceText, true);

                            } else {
                                checkBox.toggle();
                                getCheckedStates().put(position,
                                        checkBox.isChecked());
                                selectedCount--;
                                if (showPics)
                                    setChoiceText(choiceText, false);
                            }

                        } else {
                            // selectedCount达到指定值
                            // 当CheckBox状态为false时弹框提醒已经达到可选最大数
                            if (!checkBox.isChecked()) {
                                AppUtils.showAlertDialog(context,
                                        context.getString(R.string.WenXinTip),
                                        context.getString(R.string.OverItemNumber));
                            } else {
                                checkBox.toggle();
                                getCheckedStates().put(position,
                                        checkBox.isChecked());
                                selectedCount--;
                                if (showPics)
                                    setChoiceText(choiceText, false);
                            }
                        }
                    } else {
                        // 当投票项已结束后是弹框提醒
                        AppUtils.showAlertDialog(context,
                                context.getString(R.string.WenXinTip), context.getString(R.string.HadStop));
                    }

                    VoteChooseAdapter.getSelectedItems();
                }
            });

        }

        if (this.showPics) {

            AppUtils.displayImageIfAllowed(
                    AppUtils.getImageLoader(),
                    item.getThumb(),
                    holder.image,
                    AppUtils.buildExactDisplayOptions(R.drawable.weibo_default_pic));

            int votes = item.getVotes();
            // A zero count hides the view; otherwise visibility is set back to VISIBLE because the
            // row may be reused from a hidden one.
            if (votes == 0)
                holder.voteNumText.setVisibility(View.GONE);
            else {
                holder.voteNumText.setText(votes + "票");
                holder.voteNumText.setVisibility(View.VISIBLE);
            }

            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Options without a link only log; others open the link detail screen with the
                    // link and a fixed title.
                    if (AppUtils.isEmptyString(item.getLink())) {
                        AppUtils.noOpLog(item.getLink() + "链接是空");
                    } else {
                        Intent intent = new Intent(context,
                                DrabeTroWeiboLinkDetail.class);
                        intent.putExtra("vedioUrl", item.getLink());
                        intent.putExtra("title", "内部跳转");
                        context.startActivity(intent);
                    }
                }
            });
        }

        return convertView;
    }

    // 优化适配器
    class ViewHolder {
        /**
         * voteNumText and image are looked up only for the picture layout and stay null in plain
         * rows.
         */
        TextView titleText, chooseText;
        TextView voteNumText;
        CheckBox checkBox;
        ImageView image;
    }
}
