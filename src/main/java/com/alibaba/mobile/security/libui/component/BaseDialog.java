/*
 * Base for full-screen transparent dialogs whose content comes from a subclass layout, with show
 * and dismiss queued on the main looper. show and dismiss only post messages to
 * ShowDismissHandler, which later calls showInternal or dismissInternal. Those call the onShown or
 * onDismissed hook and then the real Dialog method, skipping the show while an owning Activity is
 * finishing. Subclasses provide the layout id, bind its views during construction, and give the
 * layout params used in onCreate.
 */
package com.alibaba.mobile.security.libui.component;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.pnf.dex2jar0;

public abstract class BaseDialog extends Dialog {

    private WindowManager.LayoutParams layoutParams;

    private Context ownerContext;

    private ShowDismissHandler handler;

    protected View contentView;

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
        ownerContext = context;
        handler = new ShowDismissHandler(context);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Dialogs are not cancelable by default; subclasses may change this.
        this.setCancelable(false);

        // 获取资源
        if (getLayoutId() != 0) {
            // Runs inside the base constructor, before the subclass's own field initializers, so
            // fields set in bindContentView must not carry initializers or they are overwritten
            // afterward. A layout id of 0 leaves contentView null, and onCreate then sets no
            // content.
            contentView = View.inflate(getContext(), getLayoutId(), null);
            bindContentView(contentView);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        super.onCreate(savedInstanceState);

        // Makes the window fill the screen, centered and locked to portrait.
        layoutParams = this.getWindow().getAttributes();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        this.getWindow().setAttributes(layoutParams);

        if (contentView != null) {
            // The subclass's layout params are used when given; otherwise the plain setContentView
            // applies.
            if (getContentLayoutParams() != null)
                super.setContentView(contentView, getContentLayoutParams());
            else
                super.setContentView(contentView);
        }
    }

    @Override
    public void show() {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // The handler keeps only the dialog that last called show, and the actual show runs later
        // on the main looper.
        handler.setDialog(this);
        handler.sendEmptyMessage(ShowDismissHandler.SHOW);
    }

    @Override
    final public void dismiss() {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
        // Like show, this only queues the request; if the handler holds no dialog when the message
        // arrives, the request is dropped.
        handler.sendEmptyMessage(ShowDismissHandler.DISMISS);
    }

    /**
     * 显示对话框
     */
    void showInternal() {
        // 如果上下文不是Activity，就直接显示对话框
        if (!(ownerContext instanceof Activity)) {
            // onShown runs before super.show, and any exception from super.show is printed and
            // ignored.
            onShown();
            try {
                super.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // 如果上下文是Activity，需要Activity没有finish的场合才可以显示
        else {
            Activity activity = (Activity) ownerContext;
            // While an owning Activity is finishing, neither onShown nor the real show runs.
            if (!activity.isFinishing()) {
                onShown();
                try {
                    super.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 隐藏对话框
     */
    void dismissInternal() {
        dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);

        // 如果上下文不是Activity，就直接关闭对话框
        if (!(ownerContext instanceof Activity)) {
            onDismissed();
            try {
                super.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        // 如果上下文是Activity，需要Activity没有finish并且对话框正在显示的场合才可以关闭对话框
        else {
            Activity activity = (Activity) ownerContext;

            if (!activity.isFinishing()) {

                // With a live activity, onDismissed is called only if the dialog is showing. Unless
                // a show is already queued, the handler then forgets the dialog, so queued messages
                // are ignored until the next show.
                if (isShowing()) {
                    onDismissed();
                    try {
                        super.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                if (!handler.hasMessages(ShowDismissHandler.SHOW))
                    handler.setDialog(null);
            }
            // 如果上下文是Activity，并且该Activity已经调用finish方法进入执行关闭动作
            else {
                // A finishing Activity always gets onDismissed and the real dismiss, whether or
                // not the dialog is showing.
                onDismissed();
                try {
                    super.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    protected void onShown() {

    }

    protected void onDismissed() {

    }

    protected abstract int getLayoutId();

    protected abstract void bindContentView(View view);

    protected abstract android.view.ViewGroup.LayoutParams getContentLayoutParams();

    /**
     * Runs on the context's main looper and forwards SHOW and DISMISS to the dialog last given to
     * setDialog.
     */
    static class ShowDismissHandler extends Handler {

        private static final int SHOW    = 1;
        private static final int DISMISS = 2;
        private BaseDialog       dialog;

        ShowDismissHandler(Context context) {
            super(context.getMainLooper());
        }

        public void setDialog(BaseDialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public void handleMessage(Message message) {
            dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);

            // Messages that arrive with no dialog set are dropped.
            if (dialog == null)
                return;

            switch (message.what) {
                case SHOW:
                    dialog.showInternal();
                    break;
                case DISMISS:
                    dialog.dismissInternal();
                    break;
            }

        }
    }

}
