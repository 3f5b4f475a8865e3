/*
 * Gson fills these public fields by matching their names to JSON keys in the bundled or cached
 * config.
 */
package com.cyvatix.childdraw.android.config;

public class CDConfigData {

    public String subscribeDesc;

    public String urlPrivacyCN;
    public String urlPrivacyTC;

    public String urlUserCN;
    public String urlUserTC;

    public String urlTermsCN;
    public String urlTermsTC;

    public String shareType;

    public String shareText;

    /**
     * Eleven share links follow; each must be non-null for a cached config to be accepted, though
     * empty strings pass.
     */
    public String shareUrlHuawei;
    public String shareUrlOppo;
    public String shareUrlVivo;
    public String shareUrlXiaomi;
    public String shareUrlBaidu;
    public String shareUrlWandoujia;
    public String shareUrlYingyongbao;
    public String shareUrlMeizu;
    public String shareUrl360;
    public String shareUrlGoogleplay;
    public String shareUrlSamsung;

    public String subscribeFlag;
    public String rateTitle;
    public String rateDesc;

}
