// Stand-in for the payment SDK's subscription state (com.cyvatix.pymanager). data: 0 never
// subscribed, 1 lapsed, 2 subscribed; the times are whole seconds.
package com.cyvatix.pymanager;

public class PYSubscribeQueryModel {
    public int data;
    public String from_time;
    public String to_time;
    public String today_time;
}
