/*
 * A themed alert dialog built from an inflated layout, with up to three buttons whose clicks are
 * routed through a Handler on the main looper. Each setter reveals a view only when it gets
 * non-empty text. The button setters pack the listener into a Message whose what field is the
 * button constant. onClick copies that Message, sends it, and then queues a dismiss message, so
 * handleMessage runs the listener before closing the dialog. onCreate sizes the window and
 * attaches the content view the constructor already built.
 */
package com.alibaba.mobile.applock.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.util.DisplayUtils;
import com.pnf.dex2jar0;

/**
 * 自定义对话框, 使用Handler, 保证在主线程中执行
 */
public class MessageDialog extends Dialog implements Handler.Callback, View.OnClickListener {

    /**
     * Used for inflation and resources, and by getSmallerScreenSide, which only gives a non-zero
     * width when this is an Activity.
     */
    private Context mContext;
    /**
     * Bound to the main looper with this dialog as its callback, so handleMessage always runs on
     * the UI thread.
     */
    private Handler mHandler;
    private TextView titleView, subtitleView, messageTitleView, messageView;
    private ImageView iconView;
    private TextView positiveButton, negativeButton, neutralButton;
    private View positiveLayout, negativeLayout, neutralLayout;
    private LinearLayout contentView;
    private String positiveText, negativeText, neutralText;
    /**
     * Template messages built by setButtonMessage. onClick sends copies, so each template stays
     * reusable across clicks. A template is null when its button has no listener.
     */
    private Message positiveMessage, negativeMessage, neutralMessage;

    /**
     * With isBtnVisibility true, the single-button layout is used and only the positive button is
     * wired; the negative and neutral fields stay null. Construct with false whenever those
     * buttons will be set.
     */
    public MessageDialog(Context context, boolean isBtnVisibility) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.trans_color);
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper(), this);

        // The two-button layout is always inflated first; when isBtnVisibility is true it is
        // replaced and never attached.
        contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_layout, null, false);
        if (isBtnVisibility) {
            contentView = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.alert_dialog_single_btn_layout, null, false);
        }
        titleView = (TextView) contentView.findViewById(R.id.dialog_title);
        subtitleView = (TextView) contentView.findViewById(R.id.dialog_subtitle);
        messageTitleView = (TextView) contentView.findViewById(R.id.dialog_message_title);
        messageView = (TextView) contentView.findViewById(R.id.dialog_message);
        //设置TextView可滚动
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        iconView = (ImageView) contentView.findViewById(R.id.dialog_txt_icon);
        positiveButton = (TextView) contentView.findViewById(R.id.dialog_positive_txt);
        positiveLayout = contentView.findViewById(R.id.dialog_positive_ly);
        positiveButton.setOnClickListener(this);

        if (!isBtnVisibility) {
            negativeButton = (TextView) contentView.findViewById(R.id.dialog_negative_txt);
            negativeLayout = contentView.findViewById(R.id.dialog_negative_ly);
            negativeButton.setOnClickListener(this);

            neutralButton = (TextView) contentView.findViewById(R.id.dialog_neutral_txt);
            neutralLayout = contentView.findViewById(R.id.dialog_neutral_ly);
            neutralButton.setOnClickListener(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        super.onCreate(savedInstanceState);
        // The window fills the screen over the transparent background set in the constructor, so
        // only the centered content view is visible; orientation is locked to portrait.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        getWindow().setAttributes(lp);
        // 内容宽度为屏幕较短边减去50, 高度自适应
        LinearLayout.LayoutParams contentLp = new LinearLayout.LayoutParams(getSmallerScreenSide(mContext) - (int) DisplayUtils.dpToPx(mContext.getResources(), 50.0f), ViewGroup.LayoutParams.WRAP_CONTENT);
        contentLp.gravity = Gravity.CENTER;
        setContentView(contentView, contentLp);
    }

    @Override
    public void show() {
        // The isShowing guards make show and dismiss repeatable, so the dismiss queued by every
        // click does nothing when a listener has already closed the dialog.
        if (!isShowing()) {
            super.show();
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            super.dismiss();
        }
    }


    /**
     * A message passed in takes priority over the listener; otherwise the listener becomes
     * msg.obj, with what set to the button constant that handleMessage switches on. Empty or null
     * text leaves the button hidden and its stored text and message unchanged, so this method can
     * show a button but never hide it again. Any constant other than the three DialogInterface
     * buttons throws IllegalArgumentException.
     */
    private void setButtonMessage(int whichButton, String text, Message msg, final DialogInterface.OnClickListener listener) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (msg == null && listener != null) {
            msg = mHandler.obtainMessage(whichButton, listener);
        }
        switch (whichButton) {
            case DialogInterface.BUTTON_POSITIVE:
                if (!TextUtils.isEmpty(text)) {
                    positiveLayout.setVisibility(View.VISIBLE);
                    positiveButton.setText(text);
                    this.positiveText = text;
                    this.positiveMessage = msg;
                }
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                if (!TextUtils.isEmpty(text)) {
                    negativeLayout.setVisibility(View.VISIBLE);
                    negativeButton.setText(text);
                    this.negativeText = text;
                    this.negativeMessage = msg;
                }
                break;

            case DialogInterface.BUTTON_NEUTRAL:
                if (!TextUtils.isEmpty(text)) {
                    neutralLayout.setVisibility(View.VISIBLE);
                    neutralButton.setText(text);
                    this.neutralText = text;
                    this.neutralMessage = msg;
                }
                break;

            default:
                throw new IllegalArgumentException("Button does not exist");
        }
    }

    /**
     * Always passes a null message. With a null listener the button is still shown but has no
     * message, so clicking it only dismisses.
     */
    public void setButton(int whichButton, String text, final DialogInterface.OnClickListener listener) {
        setButtonMessage(whichButton, text, null, listener);
    }

    @Override
    public void setTitle(CharSequence text) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (!TextUtils.isEmpty(text)) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(text);
        }
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(mContext.getResources().getText(titleId));
    }

    public void setMessage(int messageId) {
        setMessage(mContext.getResources().getString(messageId));
    }

    /**
     * As with the title, empty text leaves the message view in its current state.
     */
    public void setMessage(String text) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (!TextUtils.isEmpty(text)) {
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(text);
        }
    }

    /**
     * The resource string goes through setButton. There is no resource-based neutral setter; use
     * setButton with BUTTON_NEUTRAL for that button.
     */
    public void setPositiveButton(int id, final DialogInterface.OnClickListener listener) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(id), listener);
    }

    public void setNegativeButton(int id, final DialogInterface.OnClickListener listener) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(id), listener);
    }

    @Override
    public void setOnCancelListener(OnCancelListener listener) {
        super.setOnCancelListener(listener);
    }

    @Override
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
    }

    @Override
    public void setCanceledOnTouchOutside(boolean cancel) {
        super.setCanceledOnTouchOutside(cancel);
    }

    @Override
    public boolean handleMessage(Message msg) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        switch (msg.what) {
            case DialogInterface.BUTTON_POSITIVE:
            case DialogInterface.BUTTON_NEGATIVE:
            case DialogInterface.BUTTON_NEUTRAL:
                ((DialogInterface.OnClickListener) msg.obj).onClick(this, msg.what);
                break;
            case 1:
                dismiss();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        Message m = null;
        if (view == negativeButton) {
            m = negativeMessage != null ? Message.obtain(negativeMessage) : null;
        } else if (view == positiveButton) {
            m = positiveMessage != null ? Message.obtain(positiveMessage) : null;
        } else if (view == neutralButton) {
            m = neutralMessage != null ? Message.obtain(neutralMessage) : null;
        }
        if (m != null) {
            m.sendToTarget();
        }
        mHandler.obtainMessage(1, this).sendToTarget();
    }

    /**
     * Reads the Activity's default display; for example, 1080x1920 gives 1080. Any other Context
     * gives 0.
     */
    private static int getSmallerScreenSide(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            int width = activity.getWindowManager().getDefaultDisplay().getWidth();
            int height = activity.getWindowManager().getDefaultDisplay().getHeight();
            return (width > height ? height : width);
        }
        return 0;
    }
}
