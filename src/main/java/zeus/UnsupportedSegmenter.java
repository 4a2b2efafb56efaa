/*
 * Segment uploader that always refuses: its constructor throws WlcException("unsupported"), so no
 * instance can exist and uploadSegments can never be called on one.
 */
package zeus;

import android.content.Context;

import com.alibaba.wlc.common.Exception.WlcException;
import com.alibaba.wlc.common.config.WlcConfig;
import com.alibaba.wlc.service.app.bean.SegmentInfo;
import com.pnf.dex2jar0;

import java.util.List;

public class UnsupportedSegmenter extends Thread {

	public UnsupportedSegmenter(WlcConfig config, Context context)
			throws WlcException {
		throw new WlcException("unsupported");
	}

	public void uploadSegments(String md5, List<SegmentInfo> segmentInfo) throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		throw new WlcException("unsupported");
	}
}
