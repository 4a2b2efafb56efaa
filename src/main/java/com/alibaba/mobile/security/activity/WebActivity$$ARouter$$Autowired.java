/*
 * Copies route arguments into a WebActivity when ARouter injects it. inject fetches the
 * serialization service, casts the target to WebActivity, and sets url from the launching intent's
 * "url" extra, which is null when that extra is absent.
 */
package com.alibaba.mobile.security.activity;

import com.alibaba.android.arouter.facade.service.SerializationService;
import com.alibaba.android.arouter.facade.template.ISyringe;
import com.alibaba.android.arouter.launcher.ARouter;
import com.pnf.dex2jar0;

public class WebActivity$$ARouter$$Autowired implements ISyringe {
    private SerializationService serializationService;

    @Override public void inject(Object target) {
        dex2jar0.b(dex2jar0.a() ? 1 : 0);
        serializationService = ARouter.getInstance().navigation(SerializationService.class);
        WebActivity substitute = (WebActivity)target;
        substitute.url = substitute.getIntent().getStringExtra("url");
    }
}
