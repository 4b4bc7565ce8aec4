/*
 * Shows a consent dialog once and runs the caller's listener when consent exists. showDeclaration
 * checks a stored preference, and if it already says agreed, the listener runs at once with a null
 * view. Otherwise a dialog that cannot be cancelled offers exit, which finishes the activity, or
 * continue, which stores agreed, starts the share SDK and runs the listener with the button. The
 * dialog's message is HTML, and buildClickableText and addLinkClick turn its links into spans that
 * open DrabeTroAboutUs.
 */
package com.drabetro.mobile.declaration;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabetro.mobile.R;
import com.drabetro.mobile.activity.DrabeTro;
import com.drabetro.mobile.activity.DrabeTroAboutUs;
import com.drabetro.mobile.activity.DrabeTroPrivacy;
import com.drabetro.mobile.util.AppUtils;
import com.drabetro.mobile.util.ScreenUtils;
import com.drabetro.mobile.util.ShapeUtils;
import com.drabetro.mobile.util.ShareHelper;

public class DeclarationDialog {

    public static   void showDeclaration(final Activity activity, final View.OnClickListener listener){
        // Only the exact value agreed skips the dialog; null or any other value shows it.
        final String agreed = AppUtils.getDefaultPreference(activity);
        if ("agreed".equals(agreed)) {
            if (listener != null) {
                // Callers must accept a null view here, since the button path passes the clicked
                // button instead.
                listener.onClick(null);
            }
            return;
        }
        final Dialog dialog = new Dialog(activity,R.style.dialog);
        View view= LayoutInflater.from(activity).inflate(R.layout.dialog_declaration_layout, null);
        dialog.setContentView(view);
        // With both flags off, back presses and outside taps do nothing, so the two buttons are
        // the only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        View view_bj=view.findViewById(R.id.declaration_layout);
        float radiusSize = activity.getResources().getDimensionPixelSize(R.dimen.DIMEN_12PX);
        view_bj.setBackground(ShapeUtils.createCornerGradient(radiusSize,0xffffffff));
        View view_bt=view.findViewById(R.id.btn_layout);
        view_bt.setBackground(ShapeUtils.createCornerGradientFromRadii(new float[]{0f,0f,0f,0f,
                radiusSize,radiusSize,radiusSize,radiusSize},Color.parseColor("#f2f2f2")));
        TextView tv = (TextView)view.findViewById(R.id.declaration_msg);
        tv.setText(Html.fromHtml(activity.getString(R.string.declaration_message)));
        tv.setText(buildClickableText(activity, activity.getString(R.string.declaration_message)));
        // Without LinkMovementMethod the clickable spans would not receive taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // 退出
        view.findViewById(R.id.btn_exit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Declining closes the host activity as well, so the listener never runs.
                activity.finish();
            }
        });
        // 同意并继续
        view.findViewById(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Saved before the listener runs, so any later showDeclaration call returns early.
                AppUtils.saveDefaultPreference(activity, "agreed");
                // The share SDK is started only after consent and only when the application object
                // is DrabeTro.
                if (activity instanceof Activity
                        && activity.getApplication() instanceof DrabeTro) {
                    ((DrabeTro)(activity.getApplication())).initShareSDK();
                }

                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        // 用户协议与隐私政策链接（已隐藏）
        TextView read=(TextView) view.findViewById(R.id.declaration_read);
        // The view is hidden, yet its spans are still built below.
        read.setVisibility(View.GONE);
        SpannableString ss = new SpannableString(activity.getString(R.string.user_agreement_privacy));
        // Offsets 7 to 11 and 12 to 16 index into the user_agreement_privacy string, so they must
        // move if that text changes; a string shorter than 16 characters makes setSpan throw.
        ss.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(R.color.color_4a90e2)),
                7, 11,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, DrabeTroPrivacy.class);
                // The extra isUserAgreement tells DrabeTroPrivacy to show the user agreement. The
                // second span leaves it out and opens the privacy policy.
                intent.putExtra("isUserAgreement", true);
                activity.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                // Drops the default underline; the colour comes from the separate
                // ForegroundColorSpan on the same range.
                ds.setUnderlineText(false);
            }
        }, 7, 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(
                new ForegroundColorSpan(activity.getResources().getColor(R.color.color_4a90e2)),
                12, 16,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(activity, DrabeTroPrivacy.class);
                activity.startActivity(intent);
            }
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        }, 12, 16, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        read.setText(ss);
        read.setMovementMethod(LinkMovementMethod.getInstance());
        // The view was attached by setContentView above, which gives it layout params; width fills
        // the window and height follows its content.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(lp);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        // Dialog width is the screen width less DIMEN_30PX on each side, e.g. a 1080-pixel screen
        // with the dimension at 30 pixels gives 1080 - 60 = 1020.
        layoutParams.width = ScreenUtils.getScreenWidthPixels(activity)-2*activity.getResources().getDimensionPixelSize(R.dimen.DIMEN_30PX);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // A transparent window background lets the rounded corners drawn on the content show.
        window.setBackgroundDrawableResource(R.color.transparent);
        dialog.show();
    }

    private static CharSequence buildClickableText(final Context context, String text) {
        CharSequence content = Html.fromHtml(text);
        SpannableStringBuilder ssb = new SpannableStringBuilder(content);
        // Anchors in the HTML become URLSpans; with no links the array is empty and the text is
        // returned unchanged.
        URLSpan[] urlSpans = ssb.getSpans(0, content.length(), URLSpan.class);
        for (URLSpan span : urlSpans) {
            addLinkClick(context, ssb, span);
        }
        return ssb;
    }

    private static void addLinkClick(final Context context,
                                     SpannableStringBuilder ssb, final URLSpan span) {
        // Range and flags are read before the span is removed, since they are lost afterwards.
        int start = ssb.getSpanStart(span);
        int end = ssb.getSpanEnd(span);
        int flags = ssb.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                String url = span.getURL();
                Intent intent = new Intent();
                // aboutType is 3 for any URL containing user_agreement and 4 otherwise, e.g. a
                // link to a privacy page gives 4.
                intent.putExtra("aboutType", url.contains("user_agreement") ? 3 : 4);
                intent.setClass(context, DrabeTroAboutUs.class);
                context.startActivity(intent);
                // The cast requires the context to be an Activity, which showDeclaration passes.
                ShareHelper.applyTransition(((Activity) context), 0);
            }
        };
        // The URLSpan is replaced by the new span, using the same range and
        // flags.
        ssb.removeSpan(span);
        ssb.setSpan(clickable, start, end, flags);
    }
}
