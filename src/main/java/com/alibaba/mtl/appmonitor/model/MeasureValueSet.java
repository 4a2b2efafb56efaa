/*
 * Holds named measure values in insertion order, taken from and returned to a shared ObjectPool,
 * and carries them across Android Parcels. obtain takes a pooled instance and addValue obtains a
 * pooled MeasureValue for each name. recycle returns every held value to the pool and empties the
 * map so the set can be reused. merge and bindMeasures walk only the names this set already holds.
 */
package com.alibaba.mtl.appmonitor.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.appmonitor.pool.ObjectPool;
import com.alibaba.appmonitor.pool.Poolable;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeasureValueSet implements Parcelable, Poolable {
	private Map<String, MeasureValue> measures = new LinkedHashMap<String, MeasureValue>();

	/**
	 * Get an instance of MeasureValueSet
	 */
	public static  MeasureValueSet obtain(){
		return ObjectPool.getInstance().obtain(MeasureValueSet.class);
	}
	
	@Deprecated
	public MeasureValueSet() {
	}
	
	/**
	 * Add the value of the specified measure to this value set
	 * @param name  The name of measure
	 * @param value  The value of measure
	 * @return this
	 */
	public MeasureValueSet addValue(String name, double value) {
		measures.put(name, 
				ObjectPool.getInstance().obtain(MeasureValue.class, value));
        return this;
	}
	
	public void putValue(String name, MeasureValue value) {
		measures.put(name, value);
	}

	public MeasureValue getValue(String name) {
		return measures.get(name);
	}

	public Map<String, MeasureValue> getMeasures() {
		// This is the live map, not a copy, so changes made by the caller change this set.
		return measures;
	}
	
	public boolean hasMeasure(String measureName){
		return this.measures.containsKey(measureName);
	}
	
	public void merge(MeasureValueSet other){
		// Names found only in other are ignored. For a name that other lacks, getValue gives null,
		// and that null is passed to MeasureValue.merge as it is.
		for(String  name : measures.keySet()){
			MeasureValue value = measures.get(name);
			value.merge(other.getValue(name));
		}
	}
	
	@Override
	public void recycle() {		
		for(MeasureValue measureValue : measures.values()){
			ObjectPool.getInstance().recycle(measureValue);
		}
		// The values are back in the pool before the map is cleared, so callers must not keep
		// using them after recycle.
		measures.clear();
	}

	@Override
	public void init(Object... objects) {
		// This does not clear entries; only a missing map is recreated, and recycle does the
		// emptying.
		if (this.measures == null) {
			this.measures = new LinkedHashMap<String, MeasureValue>();
		}
	}

	//////////////////Pacelable////////
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(measures);
	}

	public static final Parcelable.Creator<MeasureValueSet> CREATOR =  new Parcelable.Creator<MeasureValueSet>() { 
		
		@Override
		public MeasureValueSet[] newArray(int size) {
			return new MeasureValueSet[size];
		}

		@Override
		public MeasureValueSet createFromParcel(Parcel source) {
			return MeasureValueSet.readFromParcel(source);
		}
	};
	
    static  MeasureValueSet readFromParcel(Parcel source){
    	MeasureValueSet dimensionValueSet = null;
    	try{
    		dimensionValueSet =  MeasureValueSet.obtain();
    		// The map read from the Parcel replaces the current one. Any Throwable is dropped,
    		// which leaves null if obtain failed, or otherwise the instance with its earlier map.
    		dimensionValueSet.measures = source.readHashMap(DimensionValueSet.class.getClassLoader());
    	}catch(Throwable e){}
    	
    	return dimensionValueSet;
    }

	public void bindMeasures(List<Measure> measures) {
		if(measures != null){
			for(String measureName : this.measures.keySet()){
				MeasureValue value = this.measures.get(measureName);
				// Names are matched ignoring case and the first hit wins; when nothing matches,
				// bindMeasure receives null.
				Measure m = findMeasure(measures,measureName);
				value.bindMeasure(m);
			}
		}
	}
	
	private Measure findMeasure(List<Measure> measures,String name){
		for(Measure m : measures){
			if(name.equalsIgnoreCase(m.getName()))
				return m;
		}
		
		return null;
	}
}
