/*
 * Surface view that paints a white background with a vertical line through its horizontal center.
 * The constructor registers the view as its own holder callback, and surfaceCreated starts a new
 * thread that locks the full surface canvas, draws and posts it. surfaceChanged and
 * surfaceDestroyed do nothing, so the picture is drawn once each time the surface is created.
 * line_off is only stored and returned here; nothing in this class uses it for drawing.
 */
package com.alibaba.mobile.callrecorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.mobile.callrecorder.R;
import com.pnf.dex2jar0;

public class WaveSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder holder;
    private int line_off;

    public int getLine_off() {
        return line_off;
    }

    public void setLine_off(int line_off) {
        this.line_off = line_off;
    }

    public WaveSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        holder = getHolder();          //获得SurfaceHolder对象
        holder.addCallback(this);      //添加SurfaceHolder的回调接口
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Redraws the same picture whenever the surface is created again.
        initSurfaceView(this);
    }

    public void initSurfaceView(final SurfaceView surfaceView) {
        // A new thread is started on each call; a SurfaceView canvas can be locked and posted from
        // a thread other than the UI thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                dex2jar0.setEnabled(dex2jar0.isEnabled() ? 1 : 0);
                Canvas mCanvas = surfaceView.getHolder().lockCanvas(new Rect(0, 0, surfaceView.getWidth(), surfaceView.getHeight()));           //获得Canvas对象
                // lockCanvas returns null when the surface is not available; then nothing is drawn
                // and nothing is unlocked.
                if (mCanvas != null) {
                    mCanvas.drawColor(getResources().getColor(R.color.white));                                    //绘制一遍白色背景
                    Paint paint = new Paint();         //创建画笔
                    paint.setColor(getResources().getColor(R.color.record_wave_vertical_center_line));                 //画笔的颜色设置为中线颜色
                    paint.setAntiAlias(true);                                                                          //去锯齿
                    // x is the integer half width, so a 301-pixel width puts the line at x 150,
                    // running the full height.
                    mCanvas.drawLine(surfaceView.getWidth()/2, 0, surfaceView.getWidth()/2, surfaceView.getHeight(), paint);         //画线
                    surfaceView.getHolder().unlockCanvasAndPost(mCanvas); //解锁Canvas并提交绘制
                }
            }
        };
        thread.start();

    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
