/*
 * Gson target for the check/modifyidfaflag reply: success and the flag string.
 */
package com.cyvatix.childdraw.android.util.userid;

public class ModifyIDFlagData {
    public boolean success;
    public String flag;
}
