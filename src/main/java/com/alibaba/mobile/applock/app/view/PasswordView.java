/*
 * A numeric keypad of ten digit keys and a delete key that reports presses to a PasswordListener.
 * onFinishInflate finds the keys in the inflated layout, labels them 0 to 9 and wires the delete
 * key. setDrawables must then be called to load skin styles and attach the digit touch listeners.
 * A press switches a key to its selected style and updates the indicator. Releasing a digit builds
 * the candidate password and reports it as entered, or as finished at four digits. The stored
 * password changes only through setPassword, clearPassword and delete presses.
 */
package com.alibaba.mobile.applock.app.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.alibaba.mobile.applock.R;
import com.alibaba.mobile.applock.skin.SkinManager;
import com.alibaba.mobile.applock.util.ViewUtils;

/**
 * 密码输入View
 */
public class PasswordView extends FrameLayout implements View.OnLongClickListener,
    View.OnTouchListener
{
    /**
     * The first argument of onChangePasswordIndicator is a digit slot index; the second is 1 when
     * a digit is pressed and 0 when the delete key is pressed.
     */
    public interface PasswordListener
    {
        void onPasswordStarted();
        void onChangePasswordIndicator(int index, int layoutState);
        void onPasswordEntered(String password);
        void onPasswordFinished(String password);
        void onDeleteButton();
        void onDeleteButtonLong();
    }

    /**
     * A candidate of exactly this length is reported through onPasswordFinished instead of
     * onPasswordEntered.
     */
    private static final int MAX_PASSWORD_LENGTH = 4;
    private static final String TAG = PasswordView.class.getSimpleName();

    private PasswordListener mListener;
    /**
     * Never null, because setPassword maps null to an empty string.
     */
    private String mPassword = "";
    private Button[] mButtons;
    private LinearLayout[] mButtonContainers;
    private LinearLayout mDeleteButtonContainer;
    private Button mDeleteButton;
    private float mChildWidth;
    private float mChildHeight;
    /**
     * Set on the first press and cleared when a four-digit password is reported, so the next press
     * fires onPasswordStarted again.
     */
    private boolean mStarted = false;
    /**
     * Skin ids passed to the SkinManager skin provider; setDrawables replaces them all.
     */
    private int defaultDrawableId = 5;
    private int selectedDrawableId = 6;
    private int defaultDeleteDrawableId = 7;
    private int selectedDeleteDrawableId = 8;
    private int defaultTextColorId = R.color.color_666666;
    private int touchedTextColorId = R.color.skin_color_ffffff;



    /**
     * @doc 只初始化了getResources, 保存了mChildWidth、mChildHeight
     */
    public PasswordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mChildWidth = context.getResources().getDimension(
                R.dimen.lock_circle_size);
        // Keys are square, so height reuses the lock_circle_size width.
        mChildHeight = mChildWidth;
    }

    /**
     * @doc 只初始化了getResources, 保存了mChildWidth、mChildHeight
     */
    public PasswordView(Context context)
    {
        super(context);
        mChildWidth = context.getResources().getDimension(
                R.dimen.lock_circle_size);
        mChildHeight = mChildWidth;
    }


    public void setOnNumberListener(PasswordListener listener)
    {
        mListener = listener;
    }


    /**
     * @doc 初始化Button
     */
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Array position i holds container num_i, so the labelling loop below gives each button
        // its own digit.
        mButtonContainers = new LinearLayout[] {
            (LinearLayout) findViewById(R.id.num_0),
            (LinearLayout) findViewById(R.id.num_1),
            (LinearLayout) findViewById(R.id.num_2),
            (LinearLayout) findViewById(R.id.num_3),
            (LinearLayout) findViewById(R.id.num_4),
            (LinearLayout) findViewById(R.id.num_5),
            (LinearLayout) findViewById(R.id.num_6),
            (LinearLayout) findViewById(R.id.num_7),
            (LinearLayout) findViewById(R.id.num_8),
            (LinearLayout) findViewById(R.id.num_9),
        };
        mButtons = new Button[] {
            (Button) mButtonContainers[0].findViewById(R.id.num),
            (Button) mButtonContainers[1].findViewById(R.id.num),
            (Button) mButtonContainers[2].findViewById(R.id.num),
            (Button) mButtonContainers[3].findViewById(R.id.num),
            (Button) mButtonContainers[4].findViewById(R.id.num),
            (Button) mButtonContainers[5].findViewById(R.id.num),
            (Button) mButtonContainers[6].findViewById(R.id.num),
            (Button) mButtonContainers[7].findViewById(R.id.num),
            (Button) mButtonContainers[8].findViewById(R.id.num),
            (Button) mButtonContainers[9].findViewById(R.id.num),
        };
        int index = 0;
        for (Button button : mButtons)
        {
            // The button text becomes the digit string "0" to "9" that onNumberButtonImpl appends
            // to the password.
            button.setText(index + "");
            index++;
        }
        // INVISIBLE hides the empty slot but keeps its space in the layout.
        findViewById(R.id.num_null).setVisibility(
                View.INVISIBLE);
        mDeleteButtonContainer = (LinearLayout) findViewById(R.id.num_delete);
        mDeleteButtonContainer.setOnTouchListener(this);
        mDeleteButtonContainer.setOnLongClickListener(this);
        mDeleteButton = (Button) mDeleteButtonContainer.findViewById(R.id.num);
        // onTouch tells the delete key from digits by this tag, comparing it with the unwrapped
        // target's tag.
        mDeleteButton.setTag("delete");
        // Listeners are on both the container and its button, so a touch on either reaches onTouch
        // and onLongClick.
        mDeleteButton.setOnTouchListener(this);
        mDeleteButton.setOnLongClickListener(this);
    }

    /**
     * @doc 初始化背景图 、监听
     */
    private void loadDrawables()
    {
        // One drawable and one colour are fetched and shared by all ten digit buttons.
        Drawable defaultDrawable = SkinManager.getInstance().getSkinProvider()
                .getDrawable(defaultDrawableId);
        int defaultTextColor = SkinManager.getInstance().getSkinProvider()
                .getColor(defaultTextColorId);
        for(Button button : mButtons){
            ViewUtils.setBackground(button, defaultDrawable);
            // Digit listeners are attached only here, so digit keys respond only after
            // setDrawables has run.
            button.setOnTouchListener(this);
            button.setTextColor(defaultTextColor);
        }

        for(LinearLayout layout : mButtonContainers){
            layout.setOnTouchListener(this);
        }
        setBackgroundDrawable(mDeleteButton, defaultDeleteDrawableId);
    }

    /**
     * @doc 按下时切换为选中样式，抬起时恢复默认样式并输入数字
     */
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        View target = v;
        // A touch on a container is redirected to its first child, the key button, so tag checks
        // and styling apply to the button.
        if(v instanceof LinearLayout && ((LinearLayout) v).getChildCount() > 0){
            target = ((LinearLayout) v).getChildAt(0);
        }

        int action = event.getAction();
        switch(action){
            case MotionEvent.ACTION_UP:
                // The delete tag is always set, so a digit target whose tag differs compares false
                // here.
                if(mDeleteButton.getTag().equals(target.getTag())){
                    setBackgroundDrawable(mDeleteButton, defaultDeleteDrawableId);
                }else{
                    setBackgroundDrawable(target, defaultDrawableId);
                    Button targetButton =
                        (Button)target;
                    setTextColor(targetButton, defaultTextColorId);
                    // A digit is entered on release, not on press.
                    onNumberButtonImpl(target);
                }

                break;

            case MotionEvent.ACTION_DOWN:
                // The first press after construction, or after a completed password, fires
                // onPasswordStarted.
                if(!mStarted){
                    notifyNumberStart();
                    mStarted = true;
                }
                if(mDeleteButton.getTag().equals(target.getTag())){
                    setBackgroundDrawable(mDeleteButton, selectedDeleteDrawableId);
                    if (mListener != null)
                    {
                        // This runs before the delete, so it uses the old length: for "123" the
                        // index is 2, and for length 0 or 1 it stays at 0.
                        mListener.onChangePasswordIndicator
                                ((mPassword.length() - 1 > 0 ? mPassword.length() - 1: 0), 0);
                    }
                    // Deletion happens on press, not release.
                    onDeleteButtonImpl();
                }else{
                    setBackgroundDrawable(target, selectedDrawableId);
                    Button targetButton =
                        (Button) target;
                    setTextColor(targetButton, touchedTextColorId);
                    if (mListener != null)
                    {
                        // The index is the slot the new digit will fill: with "12" stored it is 2.
                        mListener.onChangePasswordIndicator(mPassword.length(), 1);
                    }
                }
                break;

            default:
                break;
        }
        // Delete key events pass on to the view so that it can detect a long press.
        return !mDeleteButton.getTag().equals(target.getTag());
    }

    private void notifyNumberStart()
    {
        if (mListener != null)
        {
            mListener.onPasswordStarted();
        }
    }

    /**
     * @return float
     * @doc 按键平均尺寸（按屏幕dpi换算）乘以已输入位数
     */
    public float getFingerDistance()
    {
        // The average of horizontal and vertical dpi converts pixels to inches.
        float dpi = (getResources().getDisplayMetrics().xdpi + getResources()
                .getDisplayMetrics().ydpi) / 2.0f;

        // Key size in inches times the digits entered: 120 px keys at 240 dpi with three digits
        // give 0.5 × 3 = 1.5.
        return ((mChildWidth + mChildHeight) / 2.0f / dpi) * mPassword.length();
    }

    /**
     * @return boolean
     * @doc 底部删除按钮的长按事件监听
     */
    @Override
    public boolean onLongClick(View v)
    {
        View target = v;
        if(v instanceof LinearLayout && ((LinearLayout) v).getChildCount() > 0){
            target = ((LinearLayout) v).getChildAt(0);
        }
        if(target.getId() == mDeleteButton.getId()){
            onDeleteButtonLongImpl();
        }
        // Returning true consumes the long press.
        return true;
    }

    /**
     * @doc if 调用外部监听
     */
    private void onDeleteButtonLongImpl()
    {
        // The stored password is emptied, and the listener is notified even when it was already
        // empty.
        if (mPassword.length() != 0)
        {
            clearPassword();
        }
        if (mListener != null)
        {
            mListener.onDeleteButtonLong();
        }
    }

    /**
     * @doc if 调用外部监听
     */
    private void onDeleteButtonImpl()
    {
        // One digit is removed, and the listener is notified even when nothing was removed.
        if (mPassword.length() != 0)
        {
            deletePassword();
        }
        if (mListener != null)
        {
            mListener.onDeleteButton();
        }
    }

    /**
     * @doc 回调
     */
    private void onNumberButtonImpl(View v)
    {
        Button button = (Button) v;
        // The candidate joins the stored password and the key label; mPassword itself is not
        // updated here.
        String passwod = mPassword + button.getText();
        if (passwod.length() > MAX_PASSWORD_LENGTH)
        {
            passwod = passwod.substring(MAX_PASSWORD_LENGTH);
        }
        if (mListener != null){
            // Resetting mStarted depends on a listener being set; without one nothing is reported
            // and the flag stays set.
            if(passwod.length() == MAX_PASSWORD_LENGTH){
                mStarted = false;
                mListener.onPasswordFinished(passwod);
            } else{
                mListener.onPasswordEntered(passwod);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * @doc 设置当前密码，null视为空
     */
    public void setPassword(String password)
    {
        // Mapping null to "" keeps the length() and substring calls elsewhere from failing.
        this.mPassword = password == null ? "" : password;
    }

    /**
     * @doc 删除密码最后一位
     */
    private void deletePassword()
    {
        if (!TextUtils.isEmpty(mPassword))
        {
            // Drops the last character, so "123" becomes "12"; an empty password is left
            // unchanged.
            mPassword = mPassword.substring(0, mPassword.length() - 1);
        }
    }

    /**
     * @doc 清空密码
     */
    public void clearPassword()
    {
        setPassword(null);
    }

    /**
     * @return String
     * @doc 密码
     */
    public String getPassword()
    {
        return mPassword;
    }


    public void setDrawables(int defaultId, int selectedId, int defaultDeleteId, int selectedDeleteId, int defaultTextColorId, int touchedTextColorId){
        defaultDrawableId = defaultId;
        selectedDrawableId = selectedId;
        defaultDeleteDrawableId = defaultDeleteId;
        selectedDeleteDrawableId = selectedDeleteId;
        this.defaultTextColorId = defaultTextColorId;
        this.touchedTextColorId = touchedTextColorId;
        // Applies the new styles and attaches the digit listeners, then invalidate requests a
        // redraw.
        loadDrawables();
        invalidate();
    }

    private void setBackgroundDrawable(View view, int drawableId){
        // The drawable is looked up through the current skin provider on every call, not cached.
        ViewUtils.setBackground(view, SkinManager.getInstance().getSkinProvider().getDrawable(drawableId));
    }

    private void setTextColor(Button button, int colorId){
        // The colour is resolved through the skin provider each time a key changes state.
        int defaultTextColor = SkinManager.getInstance().getSkinProvider().getColor(colorId);
        button.setTextColor(defaultTextColor);
    }

}
