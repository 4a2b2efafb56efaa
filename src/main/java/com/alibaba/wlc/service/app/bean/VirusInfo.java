package com.alibaba.wlc.service.app.bean;

import java.io.Serializable;

public class VirusInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public String name;
    public long time;
    public Const.VirusType type;
    public Const.RiskLevel level;
    public String desc;
}
