package mtopsdk.mtop.intf;

import android.content.Context;

import com.alibaba.mobile.security.R;

import mtopsdk.mtop.domain.IMTOPDataObject;

/**
 * Stand-in for the mtop server gateway SDK (not available). Requests go to the app's server
 * setting {@code server_base_url}, which points at the server stand-in.
 */
public class Mtop {

    private final String baseUrl;

    private Mtop(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public static Mtop instance(Context context) {
        return instance(context, null);
    }

    public static Mtop instance(Context context, String instanceId) {
        return new Mtop(context.getString(R.string.server_base_url));
    }

    public MtopBuilder build(IMTOPDataObject request, String ttid) {
        return new MtopBuilder(baseUrl, request);
    }
}
