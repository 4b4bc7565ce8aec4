/*
 * Backs a single-choice list whose last row takes free text in an EditText instead of showing a
 * label. The selection is held in selectedPosition together with the initial flag, which forces
 * every row unticked until something is chosen, and checkedMap mirrors it with one true entry. Row
 * clicks, the EditText touch handler and the text watcher each update these fields and push
 * description, link and image to the ShareInfo callback. They then call notifyDataSetChanged so
 * getView redraws the ticks. Text typed into the last row becomes that choice's value, and
 * emptying the field while the row is ticked clears the selection.
 */
package com.drabetro.mobile.cmsview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.model.ShareInfo;
import com.drabetro.mobile.model.Choice;
import com.drabetro.mobile.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class SingleChooseEditAdapter extends BaseAdapter {
    /**
     * Needed by the touch handler to reach the input method service.
     */
    Context context;
    private LayoutInflater inflater = null;
    private ArrayList<Choice> items;
    private int selectedPosition = 0;
    private HashMap<Integer, Boolean> checkedMap;
    private boolean initial = true;
    private ShareInfo callback;

    public SingleChooseEditAdapter(ArrayList<Choice> items,
                                   Context context, int count, ShareInfo callback) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        checkedMap = new HashMap();
        this.callback = callback;
        initChecked();
    }

    private void initChecked() {
        int i = items.size();
        for (int j = 0; j < i; j++)
            getCheckedMap().put(j, false);
    }

    /**
     * Returns the choice's value when it has no option. Otherwise it sets the link to the option's
     * name and the image to the typed text and returns "", so an option-bearing row leaves the
     * description empty.
     */
    public String getItemText(Choice choice, EditText editText) {
        if (AppUtils.isEmptyObject(choice.getOption())) {
            return choice.getValue();
        } else {
            callback.setShareLink(choice.getOption().getName());
            callback.setShareImage(editText.getText().toString());
            return "";
        }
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
        SingleEditViewHolder holder;
        if (convertView == null) {
            holder = new SingleEditViewHolder();
            convertView = inflater.inflate(R.layout.drabetro_multchoose_item_combin_edit, null);
            holder.textView = ((TextView) convertView.findViewById(R.id.drabetro_multchoose_item_combin_edit_tv));
            holder.checkBox = ((CheckBox) convertView.findViewById(R.id.drabetro_multchoose_item_combin_edit_cb));
            holder.editText = ((EditText) convertView.findViewById(R.id.drabetro_multchoose_item_combin_edit_et));
            convertView.setTag(holder);
        } else {
            holder = (SingleEditViewHolder) convertView.getTag();
        }
        final TextView textView = holder.textView;
        final CheckBox checkBox = holder.checkBox;
        final EditText editText = holder.editText;
        holder.textView.setText(items.get(position).getText());

        // Before the first choice all rows are unticked; afterwards only selectedPosition is
        // ticked, whatever the recycled view showed.
        if (initial || position != selectedPosition) {
            holder.checkBox.setChecked(false);
        } else {
            holder.checkBox.setChecked(true);
        }

        // The last item is entered as free text
        if (position == items.size() - 1) {
            editText.setVisibility(View.VISIBLE);
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            editText.setVisibility(View.GONE);
        }

        // The label and the whole row select through the same listener.
        SingleItemClickListener clickListener = new SingleItemClickListener(position, textView, checkBox, editText);
        textView.setOnClickListener(clickListener);
        convertView.setOnClickListener(clickListener);

        editText.setFocusableInTouchMode(true);
        // Detaching the previous watcher matters here because the watcher itself calls
        // notifyDataSetChanged, which runs getView again for this row.
        if (holder.watcher != null) {
            editText.removeTextChangedListener(holder.watcher);
        }
        holder.watcher = new SingleEditWatcher(position, textView, checkBox, editText);
        editText.addTextChangedListener(holder.watcher);
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view,
                                   MotionEvent event) {
                switch (event.getAction()) {
                    // This handler is only reachable on the last row, because the EditText is
                    // hidden on every other row. It calls getOption() without a null check, so the
                    // last item must carry an option.
                    case MotionEvent.ACTION_DOWN:
                        // Touching the field selects the last row, sends its option's name as the
                        // link and the typed text as the image, and clears the description.
                        initial = false;
                        selectedPosition = position;
                        callback.setShareLink(items.get(position).getOption().getName());
                        callback.setShareImage(editText.getText().toString());
                        callback.setShareDesc("");
                        if (!checkBox.isChecked()) {
                            checkBox.toggle();
                            initChecked();
                            getCheckedMap().put(position, true);
                            notifyDataSetChanged();
                        }

                        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).
                                toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                        // The soft keyboard is toggled before focus is requested, and the false
                        // return still lets the EditText handle the touch itself.
                        editText.requestFocus();
                        break;
                    // 1 is MotionEvent.ACTION_UP; lifting the finger changes nothing.
                    case 1:
                        break;
                    default:
                        break;
                }
                return false;
            }
        });

        return convertView;
    }

    class SingleEditViewHolder {
        CheckBox checkBox;
        EditText editText;
        TextView textView;
        SingleEditWatcher watcher;

        SingleEditViewHolder() {
        }
    }

    class SingleItemClickListener implements View.OnClickListener {
        final CheckBox checkBox;
        final EditText editText;
        final int position;
        final TextView textView;

        public SingleItemClickListener(int position, TextView textView,
                                       CheckBox checkBox, EditText editText) {
            this.position = position;
            this.textView = textView;
            this.checkBox = checkBox;
            this.editText = editText;
        }


        @Override
        public void onClick(View view) {
            initial = false;
            selectedPosition = position;
            boolean checkBoxStatus = true;

            // For the last row checkBoxStatus records whether the field is empty, and getItemText
            // decides link, image and description. Other rows clear link and image and send their
            // own value.
            if (position == items.size() - 1) {
                editText.requestFocus();
                callback.setShareDesc("");
                checkBoxStatus = AppUtils.isEmptyString(editText.getText().toString());
                callback.setShareDesc(getItemText(items.get(position), editText));
            } else {
                callback.setShareLink("");
                callback.setShareImage("");
                callback.setShareDesc(items.get(position).getValue());
                checkBoxStatus = true;
            }

            // Only a non-empty field ticks the box and sets its map entry here. In every unticked
            // case the map is cleared and the redraw makes getView tick selectedPosition.
            if (!checkBox.isChecked()) {
                initChecked();
                if (!checkBoxStatus) {
                    editText.requestFocus();
                    checkBox.toggle();
                    getCheckedMap().put(position, true);
                }
                notifyDataSetChanged();
            } else {
                // Tapping a row that is already ticked only re-sends the callback values and
                // refocuses a filled field, with no redraw.
                if (!checkBoxStatus) {
                    editText.requestFocus();
                }
            }
        }
    }

    /**
     * Keeps the last row's selection in step with its text.
     */
    class SingleEditWatcher implements TextWatcher {

        final CheckBox checkBox;
        final EditText editText;
        final int position;
        final TextView textView;

        public SingleEditWatcher(int position, TextView textView,
                                 CheckBox checkBox, EditText editText) {
            this.position = position;
            this.textView = textView;
            this.checkBox = checkBox;
            this.editText = editText;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Emptying the field while the row is ticked returns the list to its start state:
            // initial goes back to true and all three callback values are cleared.
            if (s == null || "".equals(s.toString())) {
                if (checkBox.isChecked()) {
                    initial = true;
                    callback.setShareLink("");
                    callback.setShareImage("");
                    callback.setShareDesc("");
                    checkBox.toggle();
                    initChecked();
                    getCheckedMap().put(position, false);
                } else {
                    // Returns early so an already-unticked row does not cause a redraw. A redraw
                    // would rebind the row and replace its watcher.
                    return;
                }
            } else {
                // Typed text becomes the label and the choice's value and selects this row;
                // getItemText then sets link, image and description.
                textView.setText(s.toString());
                items.get(position).setValue(s.toString());
                initial = false;
                selectedPosition = position;
                callback.setShareDesc(getItemText(items.get(position), editText));
                if (!checkBox.isChecked()) {
                    checkBox.toggle();
                    initChecked();
                    getCheckedMap().put(position, true);
                } else {
                    // Already ticked: the callback values are updated, and the redraw is skipped
                    // because the ticks shown do not change.
                    return;
                }
            }
            // Reached only when the tick changed in one of the two branches.
            notifyDataSetChanged();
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
