/*
 * Plain holder for a success flag and a string payload.
 */
package com.cyvatix.childdraw.android.model;

public class UploadSignData {

    public boolean success;
    public String data;
}
