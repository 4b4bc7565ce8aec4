/*
 * Holds one toggle setting: a label, a string value where "0" means off, a checked flag, a level,
 * a count and a hint. The value and the checked flag are separate fields, and neither setter
 * updates the other.
 */
package com.drabetro.mobile.model;

import com.drabetro.mobile.util.AppUtils;

public class SwitchState {
    private String text;
    private String value;
    private boolean checked;
    private int level;
    private int count;
    private String hint;

    /**
     * A value AppUtils treats as empty is replaced by "0" and kept, so reading an unset switch
     * also stores the off state.
     */
    public String getValue() {
        if(AppUtils.isEmptyString(value)){
            value = "0";
        }
        return this.value;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The boolean form stores "1" or "0", which isOn reads back.
     */
    public void setValue(boolean isOn) {
        this.value = isOn ? "1" : "0";
    }

    public String getText() {
        return this.text;
    }

    public void setCount(int conut) {
        this.count = conut;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setHint(String hint){
        this.hint = hint;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public int getLevel() {
        return this.level;
    }

    public int getCount() {
        return this.count;
    }

    /**
     * Any value other than "0" counts as on, e.g. "1", "2" or even "false".
     */
    public boolean isOn() {
        boolean ison = false;
        try {
            if ("0".equals(getValue()) || "0" == getValue())
                ison = false;
            else
                ison = true;
        } catch (Exception e) {
            ison = true;
        }

        return ison;
    }

    public String getHint() {
        return hint;
    }
}
