/*
 * Backs a checklist in which at most maxCount rows may be ticked at once, and whose last row takes
 * free text in an EditText instead of showing a label. checkedMap holds the tick per row index and
 * selectedCount holds the running total. Three handlers toggle a check box and update both: the
 * row click listener, the EditText touch handler and the text watcher. Each handler then calls
 * submitSelection, which rebuilds the share description from the ticked choices and may also set
 * the share link and image through getItemText. Rows are recycled through a view holder that also
 * remembers the row's current watcher.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ShareInfo;
import com.drabetro.mobile.model.Choice;
import com.drabetro.mobile.util.ToastUtil;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class MultiChooseEditAdapter extends BaseAdapter {
    private LayoutInflater inflater = null;
    private ArrayList<Choice> items;
    /**
     * Row index to tick state, filled with false for each index by initChecked at construction, so
     * getView and submitSelection can unbox get(j) for any index below the list size as it was
     * then.
     */
    private HashMap<Integer, Boolean> checkedMap;
    private int maxCount;
    /**
     * Kept in step with checkedMap by every handler that toggles a check box, and compared with
     * maxCount before a new tick is allowed.
     */
    private int selectedCount;
    private Context context;
    /**
     * Receives the share description, link and image derived from the ticked rows.
     */
    private ShareInfo callback;

    public MultiChooseEditAdapter(ArrayList<Choice> items,
                                  Context context, int maxCount, ShareInfo callback) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        checkedMap = new HashMap();
        this.maxCount = maxCount;
        this.callback = callback;
        initChecked();
    }

    /**
     * Rebuilds the description from scratch after every change. It collects the ticked choices in
     * index order and then branches on how many there are.
     */
    private void submitSelection(EditText editText) {
        ArrayList checkedItems = new ArrayList();
        HashMap<Integer, Boolean> map = getCheckedMap();
        int mapSize = map.size();
        for (int j = 0; j < mapSize; j++) {
            // Keys run 0..size-1 from initChecked, so index j here also indexes items.
            if (map.get(j)) {
                checkedItems.add(items.get(j));
            }
        }
        int size = checkedItems.size();
        // With exactly one tick the description is that choice's getItemText, which may be empty
        // for a choice carrying an option.
        if (size == 1) {
            callback.setShareDesc(getItemText((Choice) checkedItems.get(0), editText));
        } else {
            StringBuilder sb = new StringBuilder();
            // getItemText runs for each ticked choice, partly for its link and image side effects.
            // Only choices whose text is non-empty add their value. A comma precedes every value
            // except the one at k == 0, so ticked values "a" and "b" give "a,b", and no ticks give
            // "".
            for (int k = 0; k < size; k++) {
                String item_text = getItemText((Choice) checkedItems.get(k), editText);
                if (!AppUtils.isEmptyString(item_text)) {
                    sb.append(k == 0 ? ((Choice) checkedItems.get(k)).getValue() : ("," + ((Choice) checkedItems.get(k)).getValue()));
                }
            }
            callback.setShareDesc(sb.toString());
        }
    }

    /**
     * Puts false for every index, so no row starts ticked, matching the initial selectedCount of
     * 0.
     */
    private void initChecked() {
        int i = items.size();
        for (int j = 0; j < i; j++)
            getCheckedMap().put(j, false);
    }

    /**
     * A choice without an option contributes its own value. A choice with an option instead sends
     * the option's name as the share link and the EditText's text as the share image, and
     * contributes "", so submitSelection leaves its value out of a multi-item description.
     */
    public String getItemText(Choice choice, EditText editText) {
        if (AppUtils.isEmptyObject(choice.getOption())) {
            return choice.getValue();
        }
        callback.setShareLink(choice.getOption().getName());
        callback.setShareImage(editText.getText().toString());
        return "";
    }

    public HashMap<Integer, Boolean> getCheckedMap() {
        return checkedMap;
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
        MultiViewHolder holder;
        if (convertView == null) {
            holder = new MultiViewHolder();
            convertView = inflater.inflate(R.layout.drabetro_multchoose_item_combin_edit, null);
            holder.textView = ((TextView) convertView.findViewById(R.id.drabetro_multchoose_item_combin_edit_tv));
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.drabetro_multchoose_item_combin_edit_cb));
            holder.editText = ((EditText) convertView.findViewById(R.id.drabetro_multchoose_item_combin_edit_et));
            convertView.setTag(holder);
        } else {
            holder = (MultiViewHolder) convertView.getTag();
        }
        // Final copies are captured by the listeners created below.
        final TextView textView = holder.textView;
        final CheckBox checkBox = holder.checkBox;
        final EditText editText = holder.editText;
        holder.textView.setText(items.get(position).getText());
        // The tick comes from checkedMap, not from the recycled view's previous state.
        holder.checkBox.setChecked(getCheckedMap().get(position));
        // The last item is entered as free text
        if (position == items.size() - 1) {
            editText.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }

        // The label and the whole row toggle the tick through the same listener.
        MultiItemClickListener clickListener = new MultiItemClickListener(position, textView, checkBox, editText);
        textView.setOnClickListener(clickListener);
        convertView.setOnClickListener(clickListener);

        editText.setFocusableInTouchMode(true);
        // The watcher from an earlier bind is removed first, so a recycled EditText carries only
        // the watcher for its current position.
        if (holder.editWatcher != null) {
            editText.removeTextChangedListener(holder.editWatcher);
        }
        holder.editWatcher = new MultiEditWatcher(position, textView, checkBox, editText);
        editText.addTextChangedListener(holder.editWatcher);

        // Returns false so the EditText still receives the touch for focus and typing after the
        // tick is toggled here.
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view,
                                   MotionEvent event) {
                switch (event.getAction()) {
                    // The selection changes when the finger touches down.
                    case MotionEvent.ACTION_DOWN:
                        // Below the limit any row may toggle. At the limit only unticking is
                        // allowed, and ticking shows the OverItemNumber toast instead; e.g. with
                        // maxCount 2 and two ticks, touching an unticked row changes nothing. The
                        // share image follows the tick: the field's text when ticked, "" when
                        // unticked.
                        if (selectedCount < maxCount) {
                            checkBox.toggle();
                            getCheckedMap().put(position, checkBox.isChecked());
                            if (checkBox.isChecked()) {
                                selectedCount++;
                                callback.setShareImage(editText.getText().toString());
                            } else {
                                selectedCount--;
                                callback.setShareImage("");
                            }
                        } else {
                            if (!checkBox.isChecked()) {
                                ToastUtil.showToastById(context, R.string.OverItemNumber);
                            } else {
                                checkBox.toggle();
                                getCheckedMap().put(position, checkBox.isChecked());
                                selectedCount--;
                                callback.setShareImage("");
                            }
                        }
                        submitSelection(editText);
                        break;
                }
                return false;
            }
        });

        return convertView;
    }

    /**
     * Cached row views plus the watcher now attached to editText, kept so the next bind can detach
     * it.
     */
    class MultiViewHolder {
        CheckBox checkBox;
        EditText editText;
        TextView textView;
        MultiEditWatcher editWatcher;

        MultiViewHolder() {
        }
    }

    /**
     * Applies the same limit rules as the touch handler but leaves the share image unchanged.
     */
    class MultiItemClickListener implements View.OnClickListener {
        final CheckBox checkBox;
        final EditText editText;
        final int position;
        final TextView textView;

        public MultiItemClickListener(int position, TextView textView, CheckBox checkBox, EditText editText) {
            this.position = position;
            this.textView = textView;
            this.checkBox = checkBox;
            this.editText = editText;
        }

        @Override
        public void onClick(View view) {
            if (selectedCount < maxCount) {
                checkBox.toggle();
                getCheckedMap().put(position, checkBox.isChecked());
                if (checkBox.isChecked()) {
                    selectedCount++;
                } else {
                    selectedCount--;
                }
            } else {
                if (!checkBox.isChecked()) {
                    ToastUtil.showToastById(context, R.string.OverItemNumber);
                } else {
                    checkBox.toggle();
                    getCheckedMap().put(position, checkBox.isChecked());
                    selectedCount--;
                }
            }

            submitSelection(editText);
        }
    }

    /**
     * Keeps the free-text row's tick and value in step with what is typed.
     */
    class MultiEditWatcher implements TextWatcher {

        final CheckBox checkBox;
        final EditText editText;
        final int position;
        final TextView textView;

        public MultiEditWatcher(int position, TextView textView, CheckBox checkBox, EditText editText) {
            this.position = position;
            this.textView = textView;
            this.checkBox = checkBox;
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Clearing the text unticks the row and frees its slot in selectedCount.
            if (s == null || "".equals(s.toString())) {
                if (checkBox.isChecked()) {
                    checkBox.toggle();
                    getCheckedMap().put(position, checkBox.isChecked());
                    selectedCount--;
                    callback.setShareImage("");
                }
            } else {
                // Non-empty text becomes both the label and the choice's value, so submitSelection
                // reports what was typed. The row is ticked automatically only if it is unticked
                // and a slot is free; at the limit the text is stored without a tick.
                textView.setText(s.toString());
                items.get(position).setValue(s.toString());
                if (selectedCount < maxCount) {
                    if (!checkBox.isChecked()) {
                        checkBox.toggle();
                        getCheckedMap().put(position, checkBox.isChecked());
                        selectedCount++;
                        callback.setShareImage(s.toString());
                    }
                }
            }
            // Runs after every edit, so the description follows each keystroke.
            submitSelection(editText);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

    }

}
