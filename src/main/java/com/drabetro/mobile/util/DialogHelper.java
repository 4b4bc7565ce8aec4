/*
 * Builds the app's dialogs: a stock AlertDialog confirmation that is shown at once, and
 * custom-layout progress, alert, two-option and three-option dialogs inflated from layout
 * resources with the custom_dialog style. The instance methods use the Context stored by
 * getInstance, which is overwritten on each call, so callers fetch the instance with the Context
 * the dialog should belong to right before each create or show call. Progress and alert dialogs
 * are returned unshown for the caller to show and dismiss. The option dialogs show themselves and
 * report the tapped row to an OptionSelectListener by its zero-based index.
 */
package com.drabetro.mobile.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetro.mobile.R;

public class DialogHelper {
    /**
     * Context used to inflate layouts and create dialogs; replaced every time getInstance runs.
     */
    private Context context;
    /**
     * Shared instance, created lazily on the first getInstance call with no synchronization.
     */
    private static DialogHelper instance;

    private DialogHelper() {
    }

    /**
     * Returns the shared instance after pointing it at the given context, so the most recent
     * caller's context is used by later instance calls.
     */
    public static DialogHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DialogHelper();
        }
        instance.context = context;
        return instance;
    }


    /**
     * Static, so it needs no instance. Buttons use the lib_sureTitle and lib_cancelTitle string
     * resources; a null listener leaves that button simply closing the dialog, as AlertDialog does
     * by default.
     */
    public static void showConfirmDialog(Context context, String title, String message,
                                         final DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener) {
        Dialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.lib_sureTitle, listener)
                .setNegativeButton(R.string.lib_cancelTitle, cancelListener).create();
        // The dialog was just created by create(), so it is not yet showing and show() runs here.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * Builds a progress dialog from view_progressdialog; a null or blank message hides the text
     * view instead of leaving an empty line. The dialog is returned without being shown.
     */
    public Dialog createProgressDialog(String msg) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_progressdialog, null);
        TextView progressdialog_message = (TextView) view
                .findViewById(R.id.progressdialog_message);
        if (msg != null && !msg.trim().equals("")) {
            progressdialog_message.setVisibility(View.VISIBLE);
            progressdialog_message.setText(msg);
        } else {
            progressdialog_message.setVisibility(View.GONE);
        }
        Dialog dialog = new Dialog(this.context, R.style.custom_dialog);
        // Neither the back key nor a touch outside closes it, so the caller must dismiss it
        // itself.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * A null or blank title, affirm text or cancel text keeps the layout's default text for that
     * view; a blank message hides the message view. The dialog is returned unshown.
     */
    public Dialog createAlertDialog(String title, String message, String affirmTitle,
                                    String cancelTitle, final DialogActionListener listener) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_alertdialog, null);
        TextView alertdialog_title = (TextView) view.findViewById(R.id.alertdialog_title);
        TextView alertdialog_message = (TextView) view.findViewById(R.id.alertdialog_message);
        TextView alertdialog_cancel = (TextView) view.findViewById(R.id.alertdialog_cancel);
        TextView alertdialog_certain = (TextView) view.findViewById(R.id.alertdialog_certain);
        if (title != null && !title.trim().equals("")) {
            alertdialog_title.setText(title);
        }
        if (message != null && !message.trim().equals("")) {
            alertdialog_message.setVisibility(View.VISIBLE);
            alertdialog_message.setText(message);
        } else {
            alertdialog_message.setVisibility(View.GONE);
        }
        if (affirmTitle != null && !affirmTitle.trim().equals("")) {
            alertdialog_certain.setText(affirmTitle);
        }
        if (cancelTitle != null && !cancelTitle.trim().equals("")) {
            alertdialog_cancel.setText(cancelTitle);
        }
        final Dialog dialog = new Dialog(this.context, R.style.custom_dialog);
        dialog.setContentView(view);
        // With a listener, dismissal is left to it: the dialog stays open unless onCancel closes
        // it. Without one, the button just closes the dialog.
        alertdialog_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel(dialog, v);
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        // Same rule for the confirm button, through onConfirm.
        alertdialog_certain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(dialog, v);
                } else if (dialog.isShowing()) {
                    dialog.dismiss();
                }

            }
        });
        return dialog;
    }

    /**
     * Shows a dialog with two labeled rows and a cancel view; tapping a row dismisses the dialog
     * before calling the listener with 0 for the first row or 1 for the second. Cancel only
     * dismisses and never reaches the listener. The listener is called without a null check, so it
     * must be non-null.
     */
    public void showTwoOptionDialog(String toWho, String text, final OptionSelectListener listener) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_alertdialog_two_option, null);
        final LinearLayout optionOne = (LinearLayout) view.findViewById(R.id.alertdialog_option_one);
        TextView optionOneTv = (TextView) view.findViewById(R.id.alertdialog_option_one_text);
        optionOneTv.setText(toWho);

        final LinearLayout optionTwo = (LinearLayout) view.findViewById(R.id.alertdialog_option_two);
        TextView optionTwoCancel = (TextView) view.findViewById(R.id.alertdialog_option_cancel);
        TextView optionTwoTv = (TextView) view.findViewById(R.id.alertdialog_option_two_text);
        optionTwoTv.setText(text);

        final Dialog dialog = new Dialog(this.context, R.style.custom_dialog);
        dialog.setContentView(view);
        optionTwoCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        optionOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionSelected(0);
            }
        });
        optionTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionSelected(1);
            }
        });
        dialog.show();
    }

    /**
     * Works as showTwoOptionDialog with a third row reported as 2; the three texts fill rows one
     * to three in order.
     */
    public void showThreeOptionDialog(String toWho, String reply, String custom, final OptionSelectListener listener) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.view_alertdialog_three_option, null);
        final LinearLayout optionOne = (LinearLayout) view.findViewById(R.id.alertdialog_option_one);
        TextView optionOneTv = (TextView) view.findViewById(R.id.alertdialog_option_one_text);
        optionOneTv.setText(toWho);

        final LinearLayout optionTwo = (LinearLayout) view.findViewById(R.id.alertdialog_option_two);
        TextView optionCancel = (TextView) view.findViewById(R.id.alertdialog_option_cancel);
        TextView optionTwoTv = (TextView) view.findViewById(R.id.alertdialog_option_two_text);
        optionTwoTv.setText(reply);

        final LinearLayout optionThree = (LinearLayout) view.findViewById(R.id.alertdialog_option_three);
        TextView optionThreeTv = (TextView) view.findViewById(R.id.alertdialog_option_three_text);
        optionThreeTv.setText(custom);

        final Dialog dialog = new Dialog(this.context, R.style.custom_dialog);
        dialog.setContentView(view);
        optionCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        optionOne.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionSelected(0);
            }
        });
        optionTwo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionSelected(1);
            }
        });
        optionThree.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                listener.onOptionSelected(2);
            }
        });
        dialog.show();
    }

    /**
     * Callbacks for createAlertDialog's two buttons; each receives the dialog so the implementer
     * decides whether to dismiss it.
     */
    public interface DialogActionListener {
        public void onCancel(Dialog dialog, View alertdialog_cancel);

        public void onConfirm(Dialog dialog, View alertdialog_certain);
    }

    /**
     * Receives the zero-based index of the tapped option row.
     */
    public interface OptionSelectListener {
        void onOptionSelected(int which);
    }
}
