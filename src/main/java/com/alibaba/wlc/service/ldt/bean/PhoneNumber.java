/*
 * Holds what is known about one phone number, including place fields and string extras, and is
 * Serializable and Cloneable. The add and delete helpers keep the extras in a HashMap created on
 * first add. clone copies the names list and the extras map, so the copy can change them without
 * touching the original.
 */
package com.alibaba.wlc.service.ldt.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhoneNumber implements Serializable, Cloneable {

    public String number;
    public String name;
    public Integer type;
    public String areaCode;
    public Integer category;
    public Integer carrier;// 运营商类型
    public Integer level;
    public Integer subtype;
    public Integer eventCount;
    /**
     * Raw List; clone copies it only when it is an ArrayList, otherwise the copy shares the same
     * list.
     */
    public List names;
    public String source;
    // 下面是属地信息
    public String country;// 国家
    public String countryCode;// 国家代码
    public String location;
    public String province;// 省
    public String city;// 市
    public String address;// 地址
    public String logo;
    public String slogan;
    public String website;

    public Map<String, String> extraInfo;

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

    public void delExtraInfo(String key) {
        if(key == null || extraInfo == null) {
            return;
        }

        extraInfo.remove(key);
    }

    /**
     * ArrayList.clone and HashMap.clone are shallow, so elements are shared; a map created by
     * addExtraInfo is a HashMap and gets copied. The catch branch is not reached because the class
     * implements Cloneable, and if it were, the method would return null.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
            if (this.names != null && this.names instanceof ArrayList) {
                ((PhoneNumber) object).names = (List) ((ArrayList) this.names)
                        .clone();
            }
            if (this.extraInfo != null && this.extraInfo instanceof HashMap) {
                ((PhoneNumber) object).extraInfo = (Map) ((HashMap) this.extraInfo)
                        .clone();
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return object;
    }
}
