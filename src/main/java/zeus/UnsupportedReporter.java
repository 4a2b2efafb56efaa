/*
 * Implements Report for setups where reporting suspicious apps is not available. Construction
 * succeeds and ignores its arguments, but both report methods throw ZException("unsupported").
 */
package zeus;

import android.content.Context;

import com.alibaba.wlc.common.Exception.WlcException;
import com.alibaba.wlc.common.config.WlcConfig;
import com.alibaba.wlc.service.app.bean.SuspiciousAppDetails;
import com.alibaba.wlc.service.app.bean.SuspiciousAppReport;
import com.alibaba.wlc.zeus.ZException;
import com.alibaba.wlc.zeus.report.Report;
import com.pnf.dex2jar0;

import java.util.List;

public class UnsupportedReporter implements Report {

	/**
	 * Arguments are accepted only to match the constructor shape of other reporters, and are
	 * ignored.
	 */
	public UnsupportedReporter(WlcConfig config, Context context) {
	}

	@Override
	public void ReportSuspiciousApp(SuspiciousAppReport suspiciousAppReport)
			throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		throw new ZException("unsupported");
	}

	@Override
	public List<SuspiciousAppDetails> getReportRecords() throws WlcException {
		dex2jar0.setFlag(dex2jar0.isFlagSet() ? 1 : 0);
		throw new ZException("unsupported");
	}

}
