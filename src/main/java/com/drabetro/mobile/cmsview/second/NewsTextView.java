/*
 * Displays description text that can leave room for an icon. setContent shows text plainly and
 * clears any pending indent. setContentWithIndent shows the raw text, measures the icon in
 * character cells and sets a flag. The next onDraw then rewrites the text once, using a full-width
 * copy so each character is about one text-size wide.
 */
package com.drabetro.mobile.cmsview.second;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class NewsTextView extends TextView {

    private String plainText;
    private int indentWidth;
    private boolean needsIndent;
    private boolean spaced;

    public NewsTextView(Context context) {
        super(context);
    }

    public NewsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    // 半角字符转为全角字符
    private String toFullWidth(String src) {
        // Maps an ASCII space to U+3000 and printable ASCII 33 to 126 onto the Unicode full-width
        // forms, so 'A' (65) becomes 65313; null returns null.
        if (src != null) {
            char c[] = src.toCharArray();
            for (int i = 0; i < c.length; i++) {
                if (c[i] == ' ') {
                    c[i] = 12288;

                } else if (c[i] < 127 && c[i] > 32) {
                    c[i] = (char) (c[i] + 65248);
                }
            }
            return new String(c);
        }
        return null;
    }

    public void setContentWithIndent(String content, boolean spaced, int resId) {
        this.plainText = toFullWidth(content);
        this.setText(content);
        this.spaced = spaced;
        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        // For a 40 px icon at a 30 px text size, 40 / 30 = 1.33, plus 1 gives 2.33, truncated to
        // an indent of 2 cells; a zero-width bitmap gives 0.
        float bitmapWidth = (float) bm.getWidth() / getTextSize();
        indentWidth = (int) (bitmapWidth != 0f ? bitmapWidth + 1f : bitmapWidth);
        needsIndent = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (needsIndent) {
            // The flag is cleared before setText so that the redraw setText causes does not
            // rewrite the text again.
            needsIndent = false;
            // 按图标宽度插入全角空格，或截断到两行内
            String s = "";
            for (int i = 0; i < indentWidth; i++)
                s += " ";
            s = toFullWidth(s);
            // size estimates characters per line; a 600 px view at 30 px text gives 20. Spaced
            // mode inserts the indent after the first 20 characters. Otherwise, text longer than
            // 40 - 1 - indent is cut to 40 - indent characters.
            int size = (int) (this.getWidth() / getTextSize());
            if (spaced) {
                if (plainText.length() > size) {
                    plainText = plainText.substring(0, size) + s
                            + plainText.substring(size, plainText.length());
                }
            } else {
                int maxLen = 2 * size;
                if (plainText.length() > maxLen - 1 - indentWidth) {
                    plainText = plainText.substring(0, maxLen - indentWidth);
                }
            }
            setText(plainText);
        }
    }

    public void setContent(String content) {
        plainText = toFullWidth(content);
        indentWidth = 0;
        needsIndent = false;
        setText(content);
    }
}
