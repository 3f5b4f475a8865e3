/*
 * Gson target for the check/getuid reply: success and the email-linked user ID.
 */
package com.cyvatix.childdraw.android.util.userid;

public class TempUserIDData {
    public boolean success;
    public String uid;
}
