/*
 * Callback for update and report outcomes. updateComplete receives one of the codes below together
 * with a message.
 */
package com.misarel.av.util;

public interface UpdateVersionListener {

    public static final int UPDATE_SUCCESS = 0;
    public static final int UPDATE_FAILD = 1;
    public static final int VERSION_NEWEST = 2;
    public static final int UPDATE_NET_ERROR = 4;
    public static final int REPORT_SUCCESS = 5;
    public static final int REPORT_FAILD = 6;

    public void updateComplete(int result, String msg);

}
