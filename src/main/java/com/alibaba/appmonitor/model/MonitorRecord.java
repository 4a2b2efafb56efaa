/*
 * Describes one registered monitor point as a database row holding module, monitor point, a
 * commit-detail flag, and dimension and measure sets stored as JSON text. Sets given to the
 * constructor are kept as objects; otherwise they are parsed lazily from the JSON columns on first
 * read. Equality and hashing use only extra, module and monitor point, which lets pooled instances
 * act as keys for cached events. As a pooled object it is filled by init and wiped by recycle.
 */
package com.alibaba.appmonitor.model;

import android.text.TextUtils;

import com.alibaba.analytics.core.db.Entity;
import com.alibaba.analytics.core.db.annotation.Column;
import com.alibaba.analytics.core.db.annotation.Ignore;
import com.alibaba.analytics.core.db.annotation.TableName;
import com.alibaba.appmonitor.pool.Poolable;
import com.alibaba.appmonitor.sample.SamplingManager;
import com.alibaba.fastjson.JSON;
import com.alibaba.mtl.appmonitor.model.DimensionSet;
import com.alibaba.mtl.appmonitor.model.DimensionValueSet;
import com.alibaba.mtl.appmonitor.model.MeasureSet;
import com.alibaba.mtl.appmonitor.model.MeasureValueSet;

import java.util.UUID;

/**
 * db op
 * 
 */
@TableName(name = "stat_register_temp")
public class MonitorRecord extends Entity implements Poolable {

	@Ignore
	private DimensionSet dimensionSet;
	@Ignore
	private MeasureSet measureSet;
	@Ignore
	private String extra;
	@Ignore
	private String cachedKey;

	@Column(name = "module")
	private String module;
	@Column(name = "monitor_point")
	private String monitorPoint;
	@Column(name = "is_commit_detail")
	private boolean commitDetail;
	@Column(name = "dimensions")
	private String dimensionsJson;
	@Column(name = "measures")
	private String measuresJson;

	/**
	 * Needed for reflective creation such as ObjectPool.obtain; fields are then set by init.
	 */
	@Deprecated
	public MonitorRecord() {

	}

	public MonitorRecord(String module, String monitorPoint, MeasureSet measureSet, DimensionSet dimensionSet, boolean isCommitDetail) {
		this.module = module;
		this.monitorPoint = monitorPoint;
		this.dimensionSet = dimensionSet;
		this.measureSet = measureSet;
		this.extra = null;
		this.commitDetail = isCommitDetail;

		// Only a non-null dimension set is serialized, leaving dimensionsJson null so
		// getDimensionSet later returns null.
		if (this.dimensionSet != null) {
			this.dimensionsJson = JSON.toJSONString(this.dimensionSet);
		}
		this.measuresJson = JSON.toJSONString(this.measureSet);
	}

	/**
	 * The key is a random UUID joined to module and monitor point with '$'. It is made once per
	 * instance and reused until clearCachedKey or recycle resets it.
	 */
	public String getUniqueKey() {
		synchronized (this) {
			if (cachedKey == null) {
				cachedKey = UUID.randomUUID().toString() + "$" + module + "$" + monitorPoint;
			}
			return cachedKey;
		}
	}

	public void clearCachedKey() {
		cachedKey = null;
	}

	/**
	 * Returns true when no sets are held; otherwise each held set must accept its values. For
	 * example, valid dimensions with invalid measures give false.
	 */
	public boolean matches(DimensionValueSet dimensionValues, MeasureValueSet measureValues) {
		boolean result = true;

		if (this.dimensionSet != null) {
			result = this.dimensionSet.valid(dimensionValues);
		}

		if (this.measureSet != null) {
			if (result && this.measureSet.valid(measureValues)) {
				result = true;
			} else {
				result = false;
			}
		}

		return result;
	}

	public String getModule() {
		return this.module;
	}

	public String getMonitorPoint() {
		return this.monitorPoint;
	}

	public DimensionSet getDimensionSet() {
		if (this.dimensionSet == null && !TextUtils.isEmpty(dimensionsJson)) {
			this.dimensionSet = JSON.parseObject(this.dimensionsJson, DimensionSet.class);
		}

		return this.dimensionSet;
	}

	public MeasureSet getMeasureSet() {
		if (this.measureSet == null && !TextUtils.isEmpty(measuresJson)) {
			this.measureSet = JSON.parseObject(this.measuresJson, MeasureSet.class);
		}

		return this.measureSet;
	}

	public boolean shouldCommit() {
		synchronized (this) {
			// True when details are always committed; otherwise the sampling manager decides for
			// this module and monitor point.
			return this.commitDetail ||
					SamplingManager.getInstance().isSampled(module, monitorPoint);
		}
	}

	@Override
	public int hashCode() {
		// Uses the same three fields as equals, so equal records share a hash code and work as
		// HashMap keys.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((this.extra == null) ? 0 : this.extra.hashCode());
		result = prime * result + ((this.module == null) ? 0 : this.module.hashCode());
		result = prime * result + (this.monitorPoint == null ? 0 : this.monitorPoint.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		MonitorRecord other = (MonitorRecord) obj;
		if (this.extra == null) {
			if (other.extra != null) {
				return false;
			}
		} else if (!this.extra.equals(other.extra)) {
			return false;
		}
		if (this.module == null) {
			if (other.module != null) {
				return false;
			}
		} else if (!this.module.equals(other.module)) {
			return false;
		}
		if (this.monitorPoint == null) {
			if (other.monitorPoint != null) {
				return false;
			}
		} else if (!this.monitorPoint.equals(other.monitorPoint)) {
			return false;
		}
		return true;
	}

	@Override
	public void recycle() {
		this.module = null;
		this.monitorPoint = null;
		this.extra = null;
		this.commitDetail = false;
		this.dimensionSet = null;
		this.measureSet = null;
		this.dimensionsJson = null;
		this.measuresJson = null;
		this.cachedKey = null;
	}

	@Override
	public void init(Object... args) {
		// args are module, monitor point and an optional extra. Other fields keep the values that
		// recycle cleared.
		this.module = (String) args[0];
		this.monitorPoint = (String) args[1];
		if (args.length > 2) {
			this.extra = (String) args[2];
		}
	}
}
