/*
 * Holds a Wi-Fi channel reply: result plus the enable flag and channel.
 */
package com.zendevo.foscamnvr.model;

public class GetWiFiChannelModel {
    public String cmd;
    public int result;
    public int enable;
    public int channel;
}
