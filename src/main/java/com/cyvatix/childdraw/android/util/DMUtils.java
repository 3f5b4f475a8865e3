package com.cyvatix.childdraw.android.util;

import android.util.Patterns;

import java.util.Locale;

public class DMUtils {

    /**
     * Same rule as SubscribeManager.sendAppLanguageMessage: only zh_TW, zh_HK and zh_MO are
     * traditional Chinese.
     */
    public static boolean isTraditionalChineseCharacters() {
        String language = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
        return language.equals("zh_TW") || language.equals("zh_HK") || language.equals("zh_MO");
    }

    public static boolean checkEmailString(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
