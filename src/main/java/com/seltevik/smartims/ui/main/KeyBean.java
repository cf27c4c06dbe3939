/*
 * Holds one gate key record: a numeric gate id, a gate uid string, zone, building and gate names,
 * an online-status string and a per-gate open counter. KeyOrderManager stores these beans through
 * a DAO and matches rows by the strings in Properties, which spell the field names. A new bean
 * starts with gate_online as "" and openCount as 0. The two-argument constructor builds the
 * placeholder entry, with empty zone and gate names, that MainPresenter shows when there are no
 * keys.
 */
package com.seltevik.smartims.ui.main;

public class KeyBean {
    private int gate_id;    // 大门id
    private String gate_uid;
    private String zone_name;
    private String building_name;
    private String gate_name;
    /**
     * Starts as "" rather than null, so a bean that never had this set still returns an empty
     * string.
     */
    private String gate_online = "";
    /**
     * Copied forward by KeyOrderManager.insertKey when a gate is re-inserted, and used as the
     * descending sort column in getOrderedKeys.
     */
    private int openCount = 0;

    public KeyBean() {

    }

    /**
     * Used with ("", "") to build the placeholder shown when the key list is empty; the other
     * fields keep their defaults.
     */
    public KeyBean(String zone_name, String gate_name) {
        this.zone_name = zone_name;
        this.gate_name = gate_name;
    }

    public String getBuilding_name() {
        return building_name;
    }

    public void setBuilding_name(String building_name) {
        this.building_name = building_name;
    }

    public int getGate_id() {
        return gate_id;
    }

    public void setGate_id(int gate_id) {
        this.gate_id = gate_id;
    }

    public String getGate_uid() {
        return gate_uid;
    }

    public void setGate_uid(String gate_uid) {
        this.gate_uid = gate_uid;
    }

    public int getOpenCount() {
        return openCount;
    }

    public void setOpenCount(int openCount) {
        this.openCount = openCount;
    }

    public String getZone_name() {
        return zone_name;
    }

    public void setZone_name(String zone_name) {
        this.zone_name = zone_name;
    }

    public String getGate_name() {
        return gate_name;
    }

    public void setGate_name(String gate_name) {
        this.gate_name = gate_name;
    }

    public String getGate_online() {
        return gate_online;
    }

    public void setGate_online(String gate_online) {
        this.gate_online = gate_online;
    }

    @Override
    public String toString() {
        return "KeyBean{" +
                "gate_id=" + gate_id +
                ", gate_uid='" + gate_uid + '\'' +
                ", zone_name='" + zone_name + '\'' +
                ", building_name='" + building_name + '\'' +
                ", gate_name='" + gate_name + '\'' +
                ", gate_online='" + gate_online + '\'' +
                ", openCount=" + openCount +
                '}';
    }

    /**
     * Column names used in KeyOrderManager's selection and orderBy strings; each equals the
     * matching field name, so renaming a field needs the same change here.
     */
    public static class Properties {
        public static final String gateId = "gate_id";
        public static final String gateUid = "gate_uid";
        public static final String gateOnline = "gate_online";
        public static final String openCount = "openCount";
    }
}
