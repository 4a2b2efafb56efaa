/*
 * Message dialog with a title, a message, positive and negative text buttons and an optional
 * custom view, all bound from one layout in bindContentView. Setters hide a view when given null
 * or empty text. Show and dismiss listeners are stored here and called from the onShown and
 * onDismissed hooks, so they run when BaseDialog's queued show or dismiss takes effect. Builder
 * gathers strings from resource ids along with listeners, and build wires each button to run its
 * listener and then dismiss.
 */
package com.alibaba.mobile.security.libui.component;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobile.security.libui.R;
import com.pnf.dex2jar0;

public class MessageDialog extends BaseDialog {

    private TextView            titleView;

    private TextView            messageView;

    private TextView            positiveButton;

    private TextView            negativeButton;

    private FrameLayout customViewContainer;

    private LinearLayout        rootLayout;

    private OnShowListener      showListener;

    /**
     * Kept here instead of being passed to Dialog, so onDismissed is what calls it.
     */
    private OnDismissListener   dismissListener;

    public MessageDialog(Context context) {
        super(context);
    }

    public static Builder create(Context context) {
        return new Builder(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.new_dialog_layout;
    }

    /**
     * Runs from the BaseDialog constructor; the layout root must be a LinearLayout holding views
     * with these ids.
     */
    @Override
    protected void bindContentView(View view) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);

        rootLayout = (LinearLayout) view;

        titleView = (TextView) rootLayout.findViewById(R.id.dialog_title);
        messageView = (TextView) rootLayout.findViewById(R.id.dialog_des);

        positiveButton = (TextView) rootLayout.findViewById(R.id.button1);
        negativeButton = (TextView) rootLayout.findViewById(R.id.button2);
        customViewContainer = (FrameLayout) rootLayout.findViewById(R.id.custom_view_container);
    }

    @Override
    protected android.view.ViewGroup.LayoutParams getContentLayoutParams() {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // The content wraps its size and is centered in the full-screen window.
        android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                                                                                   ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        return lp;
    }

    public void setCustomView(View customView) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);

        // Null hides the container but keeps its earlier children; a non-null view replaces all
        // children.
        if (customView == null) {
            customViewContainer.setVisibility(View.GONE);
        } else {
            customViewContainer.removeAllViews();
            customViewContainer.addView(customView);
            customViewContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(CharSequence text) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // Null or empty text hides the title; any other text shows it.
        if (text == null || TextUtils.isEmpty(text.toString())) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
    }

    public void setMessage(CharSequence text) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // Empty or null text hides the message view in the same way.
        if (TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.GONE);
        } else {
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The id must name a string resource; the text then goes through the CharSequence setter.
     */
    public void setMessage(int textResourceId) {
        setMessage(getContext().getString(textResourceId));
    }

    public void setButtons(String positiveText, android.view.View.OnClickListener positiveListener,
                           String negativeText, android.view.View.OnClickListener negativeListener) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);

        // Text and listener are set even when empty. Empty or null text then hides the button,
        // while non-empty text leaves its visibility as it was.
        positiveButton.setText(positiveText);
        positiveButton.setOnClickListener(positiveListener);
        if (TextUtils.isEmpty(positiveText))
            positiveButton.setVisibility(View.GONE);

        negativeButton.setText(negativeText);
        negativeButton.setOnClickListener(negativeListener);
        if (TextUtils.isEmpty(negativeText))
            negativeButton.setVisibility(View.GONE);
    }

    public void setButtons(int positiveTextId, android.view.View.OnClickListener positiveListener,
                           int negativeIntId, android.view.View.OnClickListener negativeListener) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // Both ids are looked up, so each must name a string resource.
        setButtons(getContext().getString(positiveTextId), positiveListener, getContext().getString(negativeIntId), negativeListener);
    }

    public void setContent(String title, String message, String positiveText, String negativeText, android.view.View.OnClickListener positiveListener,
                           android.view.View.OnClickListener negativeListener) {
        setTitle(title);
        setMessage(message);
        setButtons(positiveText, positiveListener, negativeText, negativeListener);
    }

    @Override
    public void setOnShowListener(OnShowListener listener) {
        // Stored instead of passed to Dialog, so onShown calls it when the queued show runs.
        showListener = listener;
    }

    @Override
    public void setOnDismissListener(OnDismissListener listener) {
        dismissListener = listener;
    }

    @Override
    protected void onShown() {
        super.onShown();
        if (showListener != null)
            showListener.onShow(this);
    }

    @Override
    protected void onDismissed() {
        super.onDismissed();
        if (dismissListener != null)
            dismissListener.onDismiss(this);
    }

    public static class Builder {
        /**
         * All fields start empty, so a builder with no title, message or button texts yields a
         * dialog with each of those hidden.
         */
        private String               title            = null;
        private String               message          = null;
        private String               positiveText     = null;
        private String               negativeText     = null;
        private View.OnClickListener positiveListener = null;
        private View.OnClickListener negativeListener = null;
        private OnDismissListener    dismissListener  = null;
        private boolean              cancelable       = true;

        private Context              context;

        public Builder(Context ctx) {
            this.context = ctx;
        }

        public Builder setTitle(int title) {
            // Each setter takes a string resource id and resolves it at once with the builder's
            // context.
            this.title = context.getString(title);
            return this;
        }

        public Builder setMessage(int message) {
            this.message = context.getString(message);
            return this;
        }

        public Builder setPositiveButton(int text, View.OnClickListener listener) {
            this.positiveText = context.getString(text);
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(int text, View.OnClickListener listener) {
            this.negativeText = context.getString(text);
            negativeListener = listener;
            return this;
        }

        public Builder setOnDismissListener(OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public Builder setCancelable(boolean isCancelable) {
            this.cancelable = isCancelable;
            return this;
        }

        /**
         * Returns null when the button has no text, since setButtons hides it then. Otherwise a
         * click runs the given listener, if any, and then queues a dismiss, so the dialog closes
         * after the listener returns.
         */
        private static View.OnClickListener createButtonListener(final MessageDialog dialog,
                                                                 final View.OnClickListener listener, Object text) {
            return listener == null ? (text == null ? null : new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }) : (text == null ? null : new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onClick(v);
                    dialog.dismiss();
                }
            });
        }

        public MessageDialog build() {
            dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);

            MessageDialog dialog = new MessageDialog(context);

            // Each button gets a listener that closes this dialog; a button without text gets null
            // and is hidden.
            dialog.setContent(title, message, positiveText, negativeText, createButtonListener(dialog, positiveListener, positiveText),
                              createButtonListener(dialog, negativeListener, negativeText));

            // The builder's cancelable defaults to true, unlike BaseDialog's false, and is applied
            // after the content is set.
            dialog.setCancelable(cancelable);
            if (dismissListener != null)
                dialog.setOnDismissListener(dismissListener);

            return dialog;
        }

        /**
         * Builds and queues the dialog without returning it, so the caller has no reference to
         * dismiss it later.
         */
        public void show() {
            MessageDialog dialog = build();
            dialog.show();
        }

    }

}
