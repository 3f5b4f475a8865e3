/*
 * Plain holder for a template ID string and its lock state string.
 */
package com.cyvatix.childdraw.android.model;

public class ClickTemplateData {

    public String templateID;
    public String lockState;

}
