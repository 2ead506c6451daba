/*
 * Holds a maintenance-config reply: result plus the date, hour, minute and second fields.
 */
package com.zendevo.foscamnvr.model;

public class MaintainConfigModel {

    public String cmd = "";
    public int result;
    public int date;
    public int hour;
    public int minute;
    public int second;

}
