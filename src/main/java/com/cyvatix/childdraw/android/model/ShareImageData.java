/*
 * Plain holder for three strings: type, image and verification.
 */
package com.cyvatix.childdraw.android.model;

public class ShareImageData {

    public String type;
    public String image;
    public String verification;
}
