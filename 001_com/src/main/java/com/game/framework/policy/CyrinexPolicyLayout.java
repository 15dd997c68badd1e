/*
 * Wraps the policy view tree: it looks up a text view and two buttons by resource name, forwards
 * button taps to an OnClickListener, and renders HTML text whose links open EwWebActivity. The
 * owner must pass an Activity as the context, call setOnClickListener to receive taps, and call
 * setPolicyContentWithHtml to fill the text. onDestroy drops the stored references, after which
 * taps are ignored and the null-checking setters do nothing.
 */
package com.game.framework.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLDecoder;

public class CyrinexPolicyLayout {

    /**
     * Callbacks for the two buttons, invoked from the buttons' click handlers on the UI thread.
     */
    public interface OnClickListener {
        void onConfirmBtnClick();

        void onRejectBtnClick();
    }

    private Activity mContext;
    private OnClickListener mListener;
    private RelativeLayout mPolicyLayout;
    private TextView mPolicyContentTV;
    private Button mPolicyRejectBtn;
    private Button mPolicyConfirmBtn;

    private View m_rootView;

    public CyrinexPolicyLayout(Context context, View root) {
        m_rootView = root;
        initPolicyLayout(context);
    }

    private void initPolicyLayout(Context context) {
        // get the views from the root layout
        mContext = (Activity) context;
        mPolicyLayout = (RelativeLayout) m_rootView;
        // Ids are resolved by name at runtime with getIdentifier, so the layout must define
        // cyrinex_policy_content_tv, cyrinex_policy_reject_btn and cyrinex_policy_confirm_btn.
        mPolicyContentTV = mPolicyLayout.findViewById(mContext.getResources().getIdentifier("cyrinex_policy_content_tv",
                "id", mContext.getPackageName()));
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
        mPolicyContentTV.setClickable(false);
        mPolicyRejectBtn = mPolicyLayout.findViewById(mContext.getResources().getIdentifier("cyrinex_policy_reject_btn",
                "id", mContext.getPackageName()));
        mPolicyRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user rejected policy
                if (mListener != null) {
                    mListener.onRejectBtnClick();
                }
            }
        });

        mPolicyConfirmBtn = mPolicyLayout.findViewById(mContext.getResources().getIdentifier(
                "cyrinex_policy_confirm_btn", "id", mContext.getPackageName()));
        mPolicyConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // user accepted policy
                if (mListener != null) {
                    mListener.onConfirmBtnClick();
                }
            }
        });
    }

    /**
     * Drops the references so the activity and its views can be collected; the views themselves
     * are neither hidden nor detached.
     */
    public void onDestroy() {
        mContext = null;
        mListener = null;
        mPolicyLayout = null;
        mPolicyContentTV = null;
        mPolicyRejectBtn = null;
        mPolicyConfirmBtn = null;
    }

    public void setLayoutVisibility(int visibility) {
        if (mPolicyLayout != null)
            mPolicyLayout.setVisibility(visibility);
    }

    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    public void setPolicyContent(CharSequence content) {
        if (mPolicyContentTV != null)
            mPolicyContentTV.setText(content);
    }

    /**
     * Compact mode separates block elements with a single line break, and the list flag does the
     * same for list items; older versions use the legacy parser. The movement method is set again
     * after setText so that link taps reach the spans.
     */
    public void setPolicyContentWithHtml(String source) {
        Spanned spanned = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(source, Html.FROM_HTML_MODE_COMPACT | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST);
        } else {
            spanned = Html.fromHtml(source);
        }
        setPolicyContent(getClickableHtml(spanned));
        mPolicyContentTV.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Copies the spanned text into a mutable builder and replaces every URLSpan with a
     * PolicyClickSpan over the same range. Taps then open EwWebActivity instead of the URLSpan
     * default, which views the link through an intent.
     */
    private CharSequence getClickableHtml(Spanned spanned) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(spanned);
        URLSpan[] spans = spannableStringBuilder.getSpans(0, spanned.length(), URLSpan.class);
        for (URLSpan urlSpan : spans) {
            setLinkClickable(spannableStringBuilder, urlSpan);
        }
        return spannableStringBuilder;
    }

    /**
     * Start, end and flags are read before removeSpan because the builder reports -1 for a span's
     * bounds once it is removed. For a link over characters 12 to 30, the new span gets exactly 12
     * to 30 and the same flags.
     */
    private void setLinkClickable(SpannableStringBuilder clickableHtmlBuilder, URLSpan urlSpan) {
        int start = clickableHtmlBuilder.getSpanStart(urlSpan);
        int end = clickableHtmlBuilder.getSpanEnd(urlSpan);
        int flags = clickableHtmlBuilder.getSpanFlags(urlSpan);
        PolicyClickSpan clickSpan = new PolicyClickSpan();
        clickableHtmlBuilder.removeSpan(urlSpan);
        clickSpan.url = urlSpan.getURL();
        clickableHtmlBuilder.setSpan(clickSpan, start, end, flags);
    }

    private class PolicyClickSpan extends ClickableSpan {
        public String url;

        @Override
        public void onClick(View widget) {
            TextView tv = (TextView) widget;
            try {
                Intent intent = new Intent(mContext, EwWebActivity.class);
                // The link is URL-decoded as UTF-8 before being passed on, so an href of a%3Fb
                // arrives as a?b. A malformed escape or a null link throws; the exception is
                // caught and nothing opens.
                intent.putExtra("url", URLDecoder.decode(url, "utf-8"));
                mContext.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false);
            // linkColor is set before super because ClickableSpan.updateDrawState paints the text
            // with ds.linkColor.
            ds.linkColor = Color.parseColor("#33d6ff");
            super.updateDrawState(ds);
        }
    }
}
