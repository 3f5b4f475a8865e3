/*
 * Gson target for the check/modifyidfa reply: success flag and replacement device ID.
 */
package com.cyvatix.childdraw.android.util.userid;

public class ModifyIDData {
    public boolean success;
    public String newdevice;
}
