/*
 * Turns a view about its X and Y axes with an android.graphics.Camera, driven by one degree value
 * interpolated from fromDegrees to toDegrees. Each frame maps that value to separate X and Y
 * angles and pivots the result on the given center point.
 */
package com.alibaba.master.mediavault.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.alibaba.mobile.security.common.util.Logger2;

public class Rotate3dAnimation extends Animation {

    private boolean showingFront = true;
    private final float fromDegrees; //开始角度
    private final float toDegrees;   //结束角度
    private final float centerX;     //中心点坐标
    private final float centerY;
    private Camera camera;  //相机

    public Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.centerX = centerX;
        this.centerY = centerY;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        // The camera is only created here, so applyTransformation relies on initialize having run
        // first.
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear interpolation: going from 0 to 360, an interpolatedTime of 0.5 gives 180.
        float degrees = fromDegrees + (toDegrees - fromDegrees) * interpolatedTime;
        float centerX = this.centerX;
        float centerY = this.centerY;
        Camera camera = this.camera;

        Matrix matrix = t.getMatrix();

        camera.save();

        float xDegrees = 0;
        float yDegrees = 0;
        // Each 90-degree quarter turns one axis at double speed and holds the other, so 135 gives
        // x 180 and y 90. Values outside 0 to 360 match no branch and leave both angles at 0.
        if( degrees >= 0 && degrees <= 90 ) {
            showingFront = true;
            xDegrees = degrees * 2;
        } else if( degrees > 90 && degrees <= 180 ) {
            showingFront = false;
            xDegrees = 180;
            yDegrees = (degrees - 90) * 2;
        } else if( degrees > 180 && degrees <= 270 ) {
            showingFront = true;
            xDegrees = 180 + (degrees - 180) * 2;
            yDegrees = 180;
        } else if( degrees > 270 && degrees <= 360 ) {
            showingFront = false;
            xDegrees = 360;
            yDegrees = 180 + (degrees - 270) * 2;
        }

        Logger2.debug("RotateXYAnimation", "xDegrees:" + xDegrees + " yDegrees:" + yDegrees );
        camera.rotateX(xDegrees);
        camera.rotateY(yDegrees);
        camera.getMatrix(matrix);
        camera.restore();

        //调整中心点坐标
        matrix.preTranslate(-centerX, -centerY);
        // The pre-translation moves the center to the origin before the rotation, and the
        // post-translation moves it back. Together they make the view turn about (centerX,
        // centerY) instead of its top-left corner.
        matrix.postTranslate(centerX, centerY);
    }
}
