/*
 * Implements Uploader for setups without uploading. Construction and release do nothing, while
 * uploadFile, cancelTask, restoreAllTasks and cancelAllTasks all throw ZException("unsupported").
 */
package zeus;

import android.content.Context;

import com.alibaba.wlc.common.Exception.WlcException;
import com.alibaba.wlc.common.config.WlcConfig;
import com.alibaba.wlc.zeus.ZException;
import com.alibaba.wlc.zeus.upload.Uploader;
import com.pnf.dex2jar0;
import com.uploader.export.IUploaderTask;

public class UnsupportedUploader implements Uploader {

	public UnsupportedUploader(WlcConfig config, Context context) {
	}

	/**
	 * Unlike the task methods, release does not throw, so teardown code can call it without a
	 * guard.
	 */
	@Override
	public void release() {
	}

	@Override
	public void uploadFile(IUploaderTask uploadTask) throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		throw new ZException("unsupported");
	}

	@Override
	public void cancelTask(IUploaderTask uploadTask) throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		throw new ZException("unsupported");
	}

	@Override
	public void restoreAllTasks() throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		throw new ZException("unsupported");
	}

	@Override
	public void cancelAllTasks() throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		throw new ZException("unsupported");
	}

}
