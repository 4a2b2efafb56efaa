/*
 * Describes one upload job: a byte range of a file, given by offset and size, tagged with an APK
 * hash, an object key and a task id. The uploader reads it through the IUploaderTask getters,
 * which return a fixed business type and the ".apk" file type. equals and hashCode let duplicate
 * jobs be recognised.
 */
package com.alibaba.wlc.zeus.upload;

import com.alibaba.wlc.common.Exception.WlcException;
import com.pnf.dex2jar0;
import com.uploader.export.IUploaderTask;

import java.util.HashMap;
import java.util.Map;

public class AppUploadTask implements IUploaderTask {
	private String filePath = null;
	private String apkHash = null;
	protected long fileOffset = 0;
	protected long dataSize = 0;
	private String ossObjectKey = null;
	private long taskId = 0;
	private boolean segmented = true;
	
	public AppUploadTask(String filePath, String apkHash, long fileOffset, long dataSize, 
    		String ossObjectKey, long taskId, boolean segmented) throws WlcException {
		// Only a null object key or a size of exactly zero is rejected here; other values are
		// stored as given.
		if (ossObjectKey == null || 0 == dataSize)  {
			throw new WlcException("ossObjectKey is null or size is 0");
		}
		
		this.filePath = filePath;
		this.apkHash = apkHash;
		this.fileOffset = fileOffset;
		this.dataSize = dataSize;
		this.ossObjectKey = ossObjectKey;
		this.taskId = taskId;
		this.segmented = segmented;
	}
	
	@Override
    public boolean equals(Object obj) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        if (obj == null || !(obj instanceof AppUploadTask)) {
            return false;
        }
        AppUploadTask another = (AppUploadTask) obj;
        // The segmented flag is not compared, so two tasks that differ only in that flag are
        // equal.
        return filePath.equals(another.filePath) &&
        		apkHash.equals(another.apkHash) &&
        		fileOffset == another.fileOffset &&
        		dataSize == another.dataSize &&
        		ossObjectKey.equals(another.ossObjectKey) &&
        		taskId == another.taskId;
    }

	@Override
	public int hashCode() {
		// Uses the same fields as equals. Each long is folded by xoring its high and low 32 bits;
		// for example, offset 4294967297 (2^32+1) folds to 1 ^ 1 = 0.
		int result = filePath == null ? 0 : filePath.hashCode();
		result = 31 * result + (apkHash == null ? 0 : apkHash.hashCode());
		result = 31 * result + (int) (fileOffset ^ (fileOffset >>> 32));
		result = 31 * result + (int) (dataSize ^ (dataSize >>> 32));
		result = 31 * result + ossObjectKey.hashCode();
		result = 31 * result + (int) (taskId ^ (taskId >>> 32));
		return result;
	}

	@Override
	public String getBizType() {
		return "wsdk_upload_oss";
	}

	@Override
    public String getFilePath() {
        return filePath;
    }

	@Override
    public String getFileType() {
        return ".apk";
    }

	@Override
	public Map<String, String> getMetaInfo() {
		dex2jar0.b(dex2jar0.a() ? 1 : 0);
		// A new map is built on each call, with numbers as decimal strings (a dataSize of 1048576
		// becomes "1048576"). filePath and segmented are not included.
		Map<String, String> metaInfo = new HashMap<String, String>();
		metaInfo.put("ossObjectKey", ossObjectKey);
		metaInfo.put("apkHash", apkHash);
		metaInfo.put("fileOffset", Long.toString(fileOffset));
		metaInfo.put("dataSize", Long.toString(dataSize));
		metaInfo.put("taskId", Long.toString(taskId));
		return metaInfo;
	}

    @Override
    public boolean isSegmentFile() {
        return segmented;
    }
}
