/*
 * Shows a text with one clickable, underlined range whose pressed highlight takes a chosen color.
 * initSpannableText stores the text, range and listener, installs LinkMovementMethod, and builds a
 * SpannableStringBuilder that carries a SpanChanger watcher and one ClickableColorSpan. When the
 * selection end lands on the link, SpanChanger makes that span's color the view's highlight color
 * and marks the span selected. A click plays a sound, clears the highlight, calls the listener and
 * rebuilds the text from the stored fields.
 */
package com.samsung.android.gearfit2plugin.commonui;

import android.content.Context;
import android.graphics.Color;
import android.text.Selection;
import android.text.SpanWatcher;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import com.samsung.android.gearfit2plugin.R;

public class LinkSpanTextView extends TextView {
    public static final String TAG = "LinkSpanTextView";
 
    /**
     * Character offsets of the link range, kept with the text and listener so a click can rebuild
     * the same content.
     */
    private int mStartLn = 0;
    private int mEndLn = 0;
    private String mText = "";
    private ClickListener mListener = null;

    /**
     * Link span whose selected flag is set by SpanChanger; a span that is not selected always
     * draws a transparent background.
     */
    class ClickableColorSpan extends ClickableSpan {
        private int backgroundColor;
        private boolean selected;

        public ClickableColorSpan(int backgroundColor, TextView tv) {
            this.backgroundColor = backgroundColor;
        }

        public void onClick(View widget) {
            widget.playSoundEffect(SoundEffectConstants.CLICK);
            TextView tv = (TextView) widget;
            tv.setHighlightColor(Color.TRANSPARENT);
            if (mListener != null) {
                mListener.onClick();
            }

            // Rebuilding creates new spans, so the selected flag and selection from this press are
            // dropped.
            initSpannableText(mText, mStartLn, mEndLn, mListener);
        }

        public void updateDrawState(TextPaint p) {
            super.updateDrawState(p);
            // Link text color and underline are fixed here; the color given to the constructor is
            // only used as the highlight color.
            p.setColor(getResources().getColor(R.color.learn_more_link_color));
            p.setUnderlineText(true);
            if (!selected) {
                p.bgColor = Color.TRANSPARENT;
            }
        }
    }

    public LinkSpanTextView(Context context) {
        super(context);
    }

    public LinkSpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LinkSpanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
    }

    public void initSpannableText(String text, int startLn, int endLn, ClickListener listener) {
        mText = text;
        mStartLn = startLn;
        mEndLn = endLn;
        mListener = listener;

        setMovementMethod(LinkMovementMethod.getInstance());

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Attached at 0..0 with INCLUSIVE_INCLUSIVE before the append, so the watcher grows to
        // span the whole text and hears about selection spans anywhere in it.
        ssb.setSpan(new SpanChanger(this), 0, 0, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        ssb.append(text);
        // The link covers startLn up to but not including endLn; e.g. 10 and 20 link ten
        // characters.
        ssb.setSpan(new ClickableColorSpan(getResources().getColor(R.color.link_pressed_bg_color),
                            this), startLn, endLn, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(ssb);
    }

    static class SpanChanger implements SpanWatcher {
        private TextView tv;
        private ClickableColorSpan selectedSpan = null;

        public SpanChanger(TextView tv) {
            this.tv = tv;
        }

        private void changeColor(Spannable sp, Object what, int s, int e) {
            // Only the SELECTION_END span triggers a change; SELECTION_START and other spans pass
            // through.
            if (what != Selection.SELECTION_END) {
                return;
            }
            // The first link span overlapping the selection end supplies the highlight color and
            // becomes the only selected span, after the previous one is cleared.
            ClickableColorSpan[] spans = sp.getSpans(s, e, ClickableColorSpan.class);
            if (spans != null && spans.length > 0) {
                tv.setHighlightColor(spans[0].backgroundColor);
                if (selectedSpan != null) {
                    selectedSpan.selected = false;
                }
                selectedSpan = spans[0];
                spans[0].selected = true;
            }
        }

        @Override
        public void onSpanAdded(Spannable sp, Object what, int s, int e) {
            changeColor(sp, what, s, e);
        }

        @Override
        public void onSpanChanged(Spannable sp, Object what, int ost, int oen, int s, int e) {
            changeColor(sp, what, s, e);
        }

        @Override
        public void onSpanRemoved(Spannable sp, Object what, int s, int e) {
        }
    }

    public interface ClickListener {
        void onClick();
    }
}
