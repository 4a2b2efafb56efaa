/*
 * A placeholder view for empty or error states that inflates layout_empty_view_default into itself
 * and offers setters for its icon, message and button. Each constructor stores the context and
 * then inflates. If inflation throws, the exception is logged and the child fields can stay null.
 * A failed id lookup can also leave a field null. A null field makes its setters do nothing.
 */
package com.alibaba.mobile.callrecorder.view;

import com.alibaba.mobile.callrecorder.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class ErrorView extends FrameLayout{

    private ImageView mEmptyImage;
    private TextView mEmptyMsg;
    private Button mEmptyBtn;
    /**
     * Used by init for inflation, so every constructor sets it before calling init.
     */
    private Context mContext;

    public ErrorView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public ErrorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init(){
        try{
            // Inflating with this view as root attaches the layout's views directly under this
            // FrameLayout, which is where the id lookups below search.
            LayoutInflater
            .from(mContext).inflate(R.layout.layout_empty_view_default, this);
            mEmptyImage = (ImageView) findViewById(R.id.iv_empty);
            mEmptyMsg = (TextView) findViewById(R.id.tv_msg);
            mEmptyBtn = (Button) findViewById(R.id.bt_empty);
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
    public void setIcon(int resId){
        if(mEmptyImage != null){
            mEmptyImage.setImageResource(resId);
        }
    }
    
    public void setMsg(int resId){
        if(mEmptyMsg != null){
            mEmptyMsg.setText(resId);
        }
    }
    
    public void setButtonText(int resId){
        if(mEmptyBtn != null){
            mEmptyBtn.setText(resId);
        }
    }
    
    /**
     * Takes View.VISIBLE, INVISIBLE or GONE; GONE also removes the button's space from the layout.
     */
    public void setButtonVisibility(int visibility){
        if(mEmptyBtn != null){
            mEmptyBtn.setVisibility(visibility);
        }
    }
    
    /**
     * The listener goes on the button only, not on the whole view.
     */
    public void setButtonListener(OnClickListener listener){
        if(mEmptyBtn != null){
            mEmptyBtn.setOnClickListener(listener);
        }
    }
    
}
