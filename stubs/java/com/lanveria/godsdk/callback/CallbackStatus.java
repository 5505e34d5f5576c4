/*
 * Stand-in for the GodSDK channel-aggregator SDK (not served): the status object its callbacks carry.
 */
package com.lanveria.godsdk.callback;

import java.util.Map;

public class CallbackStatus {
    private int mainStatus;
    private int subStatus;
    private String msg;
    private Map<String, Object> extras;

    public static CallbackStatus obtain() {
        return new CallbackStatus();
    }

    public int getMainStatus() { return mainStatus; }

    public void setMainStatus(int mainStatus) { this.mainStatus = mainStatus; }

    public int getSubStatus() { return subStatus; }

    public void setSubStatus(int subStatus) { this.subStatus = subStatus; }

    public String getMsg() { return msg; }

    public void setMsg(String msg) { this.msg = msg; }

    public Map<String, Object> getExtras() { return extras; }

    public void setExtras(Map<String, Object> extras) { this.extras = extras; }

    @Override
    public String toString() {
        return "CallbackStatus{mainStatus=" + mainStatus + ", subStatus=" + subStatus + ", msg=" + msg
                + ", extras=" + extras + "}";
    }
}
