/*
 * A dropdown selector: a text label and a button, inflated into this layout, that open a
 * PopupWindow listing strings when the view is tapped. init runs from onFinishInflate, so the view
 * must come from XML inflation before any setter is called. setSpinnerData appends strings to the
 * list the adapter shares. Picking a row tells the listener, puts the row's text in the label and
 * closes the popup. setSelectionMode(false) hides the button and stops the popup from opening.
 */
package com.alibaba.mobile.applock.app.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.mobile.applock.R;
import com.pnf.dex2jar0;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpinnerView extends LinearLayout {

    private PopupWindow popupWindow; //下拉菜单窗口
    private TextView spinnerText;
    private ListView popListView;
    private View spinnerBtn;
    /**
     * Shared with the adapter by reference, so changing it and calling notifyDataSetChanged is
     * enough to refresh the rows.
     */
    private ArrayList<String> list;
    private ArrayAdapter adapter;
    private OnSpinnerItemSelectedListener onItemSelectedlistener;
    private LayoutInflater layoutInflater;
    private boolean selectionMode = true;
    private Resources resources;

    public SpinnerView(Context context) {
        super(context);
    }

    public SpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SpinnerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * A SpinnerView created in code never reaches onFinishInflate, so its fields stay null.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        init();
    }

    private void init() {
        layoutInflater = LayoutInflater.from(getContext());
        //加载下拉视图
        View view = layoutInflater.inflate(R.layout.spinner_view_layout, this, true);
        resources = getResources();
        list = new ArrayList<String>();
        adapter = new PopAdapter(getContext(), R.layout.spinner_item, R.id.spinner_text_item, list);
        spinnerText = (TextView) view.findViewById(R.id.spinner_text);
        spinnerBtn = view.findViewById(R.id.spinner_dropdown_btn);
        // The listener is set on the whole view, not only on the dropdown button, so a tap
        // anywhere opens the list.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopWindow();
            }
        });
        //初始化windowpopuWindow
        initPopupWindow();
    }

    public void setSpinnerText(String text) {
        setSpinnerText(text, -1);
    }

    /**
     * colorId goes straight to setTextColor, so it is a color value, not a resource id. -1 means
     * keep the current color, which also makes opaque white (0xFFFFFFFF, which equals -1)
     * impossible to set here.
     */
    public void setSpinnerText(String text, int colorId) {
        spinnerText.setText(text);
        if (colorId != -1) {
            spinnerText.setTextColor(colorId);
        }
    }

    public void setSelectionMode(boolean selectionMode) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        this.selectionMode = selectionMode;
        spinnerBtn.setVisibility(this.selectionMode ? VISIBLE : GONE);
    }

    /**
     * Appends rather than replaces: calling twice with {A, B} lists A, B, A, B. A null array makes
     * Arrays.asList throw NullPointerException.
     */
    public void setSpinnerData(String[] array) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        List<String> dataList = Arrays.asList(array);
        this.list.addAll(dataList);
        //通知ListView更新显示内容
        adapter.notifyDataSetChanged();
    }

    public void setOnItemSelectedListener(OnSpinnerItemSelectedListener listener) {
        this.onItemSelectedlistener = listener;
    }

    /**
     * 初始化windowPopWindow
     */
    private void initPopupWindow() {
        //下拉的ListView
        popListView = (ListView) layoutInflater.inflate(R.layout.popup_window_list, this, false);
        //下拉条目的点击事件
        popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                //监听选择事件,一旦选中,返回数据,入参是被选中的position
                if (onItemSelectedlistener != null) {
                    onItemSelectedlistener.onItemSelected(position);
                    // position indexes list directly, because the adapter wraps that same list.
                    setSpinnerText(list.get(position), resources.getColor(R.color.color_333333));
                    popupWindow.dismiss();
                }
            }
        });
        popListView.setAdapter(adapter);

        float margin = resources.getDimension(R.dimen.spinner_pop_window_margin);

        //windowpopuWindow的宽度
        final int width = (int) (this.getResources().getDisplayMetrics().widthPixels - 2 * margin);
        // The last argument makes the popup focusable, so it takes input while shown.
        popupWindow = new PopupWindow(popListView, width, LayoutParams.WRAP_CONTENT, true);
        //因为要实现点击其他区域，让PopupWindow消失，所以一定一定要设置背景
        popupWindow.setBackgroundDrawable(resources.getDrawable(R.drawable.spinner_bg_shadow));
        popupWindow.setAnimationStyle(R.style.Animation_AppCompat_DropDownUp);
        //使点击空白处时可隐藏
        popupWindow.setOutsideTouchable(true);
    }

    //显示下拉列表
    private void showPopWindow() {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (selectionMode) {
            // Shown under this view, shifted 15 px upward; when selectionMode is false, taps are
            // ignored.
            popupWindow.showAsDropDown(this,0,-15);
        }
    }

    //定义windowPopupWindow的点击事件接口
    public interface OnSpinnerItemSelectedListener {
        void onItemSelected(int item);
    }

    /**
     * Rows use spinner_item with the text placed in spinner_text_item; getView adds nothing to
     * ArrayAdapter's binding.
     */
    private static class PopAdapter extends ArrayAdapter<String> {

        public PopAdapter(Context context, int resource, int textViewId, List<String> terminalList) {
            super(context, resource, textViewId, terminalList);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return super.getView(position, convertView, parent);
        }
    }
}
