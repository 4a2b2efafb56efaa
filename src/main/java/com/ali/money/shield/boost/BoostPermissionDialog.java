/*
 * Dialog that asks the user to continue granting a boost permission or close it. The base dialog
 * inflates the layout named by getLayoutId and passes its root to bindContentView, which captures
 * the continue button and close view. Both listener setters dereference those captured views, so
 * they must be called only after the content has been bound.
 */
package com.ali.money.shield.boost;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.ali.money.shield.AliCleaner.R;
import com.alibaba.mobile.security.libui.component.BaseDialog;

public class BoostPermissionDialog extends BaseDialog {

    private View contentView2;

    private Button continueButton;
    
    private View closeView;
    
    public BoostPermissionDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.boost_plus_permission_dialog;
    }

    @Override
    protected void bindContentView(View contentView) {
        contentView2 = contentView;
        continueButton = (Button) contentView2.findViewById(R.id.btn_continue);
        closeView = contentView2.findViewById(R.id.img_close);
    }

    @Override
    protected ViewGroup.LayoutParams getContentLayoutParams() {
        // Sizes the content to wrap its layout instead of filling the dialog.
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
    }

    public void setCloseListener(final View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }
    
    public void setContinueListener(final View.OnClickListener listener) {
        continueButton.setOnClickListener(listener);
    }
}
