package com.alibaba.mtl.appmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.appmonitor.pool.Poolable;

/**
 * The value of one measure; merging adds the values of later commits.
 */
public class MeasureValue implements Poolable, Parcelable {

    private double value;
    private Measure measure;

    public void merge(MeasureValue other) {
        if (other != null) {
            value += other.value;
        }
    }

    public void bindMeasure(Measure measure) {
        this.measure = measure;
    }

    @Override
    public void recycle() {
        value = 0;
        measure = null;
    }

    @Override
    public void init(Object... args) {
        if (args != null && args.length > 0) {
            value = (Double) args[0];
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(value);
    }

    public static final Parcelable.Creator<MeasureValue> CREATOR = new Parcelable.Creator<MeasureValue>() {
        @Override
        public MeasureValue createFromParcel(Parcel source) {
            MeasureValue measureValue = new MeasureValue();
            measureValue.value = source.readDouble();
            return measureValue;
        }

        @Override
        public MeasureValue[] newArray(int size) {
            return new MeasureValue[size];
        }
    };
}
