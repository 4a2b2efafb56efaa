/*
 * Holds the result of scanning one SMS: an id, a category, an SmsType, phone-number and URL
 * results keyed by string, and a map of string extras. The EXTRA_ constants are fixed key names.
 * Extras go through null-tolerant helpers that create the map on first add. No method here fills
 * the two result maps, so they stay null until assigned directly.
 */
package com.alibaba.wlc.service.sms.bean;

import com.alibaba.wlc.service.ldt.bean.PhoneNumber;
import com.alibaba.wlc.service.url.bean.UrlResult;

import java.util.HashMap;
import java.util.Map;

public class SmsScanResult {

    public static final String EXTRA_MD5 = "md5";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_QQ = "qq";
    public static final String EXTRA_TELEPHONE = "telephone";
    public static final String EXTRA_CARD_NUMBER = "card_number";
    public static final String EXTRA_400_NUMBER = "400_number";
    public static final String EXTRA_QD_TIPS = "qd_tips";
    public static final String EXTRA_RULER_ID = "ruler_id";
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_SECOND_CLASS_ID = "second_class_id";
    public static final String EXTRA_MODEL_CATEGORY = "model_category";
    public static final String EXTRA_MODEL_CATEGORY_PROB = "model_category_prob";
    public static final String EXTRA_MODEL_UNSAFE_PROB = "model_unsafe_prob";

    public String id;
    public String category;
    public SmsType type;
    public Map<String, PhoneNumber> phoneNumberScanResult;
    public Map<String, UrlResult> urlScanResult;

    public Map<String, String> extraInfo;

    /**
     * Returns null alike for a missing map, a null key or an absent key, since addExtraInfo never
     * stores a null value.
     */
    public String getExtraInfoValue(String key) {
        return extraInfo == null || key == null ? null : extraInfo.get(key);
    }

    public void addExtraInfo(String key, String value) {
        if(key == null || value == null){
            return;
        }

        if(extraInfo == null){
            extraInfo = new HashMap<String, String>();
        }

        extraInfo.put(key, value);
    }

    /**
     * Removing the last key leaves an empty map rather than null, so getExtraInfoValue still
     * returns null but a check for extraInfo != null sees a map.
     */
    public void delExtraInfo(String key) {
        if(key == null || extraInfo == null) {
            return;
        }

        extraInfo.remove(key);
    }
}
