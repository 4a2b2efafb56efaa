package com.alibaba.wlc.service.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PluginInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int id;
    public long time;
    public String name;
    public String company;
    public List<Const.PluginType> types;
    public List<Const.PluginAction> actions;

    public void addToTypes(Const.PluginType type) {
        if (types == null) {
            types = new ArrayList<Const.PluginType>();
        }
        types.add(type);
    }

    public void addToActions(Const.PluginAction action) {
        if (actions == null) {
            actions = new ArrayList<Const.PluginAction>();
        }
        actions.add(action);
    }
}
