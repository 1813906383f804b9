/*
 * Looks up an international dialing code for a Locale's country. The code/country pairs are read
 * once from a string-array resource into the static map, and later lookups are answered from that
 * map.
 */
package com.pelrovia.tukhaidang.sdk.practical.calling_code;

import com.pelrovia.tukhaidang.sdk.R;
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip;

import java.util.HashMap;
import java.util.Locale;

/**
 * 功能描述: 国际电话区号
 */
public class JCountryUtils {

    // 懒加载的区号缓存
    private static final HashMap<String, String> countryCodeMap = new HashMap<>();

    public static String getCountryCodeByLanguage(Locale locale) {
        HashMap<String, String> codesByCountry = JCountryUtils.getCountryCodeFromMap();
        // Returns an empty string, never null, when the locale's country has no entry;
        // getCountry() keys the lookup.
        String countryCode = codesByCountry.get(locale.getCountry());
        countryCode = countryCode == null ? "" : countryCode;
        return countryCode;
    }

    private static HashMap<String, String> getCountryCodeFromMap() {
        // The array is read only while the map is empty, so an empty resource array is read again
        // on every call.
        if (countryCodeMap.size() == 0) {
            String[] countryCodes = TuhDangScrip.getContext().getResources().getStringArray(R.array.tuh_dang_CountryCodes);
            for (String code : countryCodes) {
                // Index 1 of each comma-split entry becomes the key and index 0 the code, so entry
                // "A,B" maps "B" to "A". An entry without a comma throws, and a repeated key keeps
                // the later code.
                String[] keyValue = code.split(",");
                countryCodeMap.put(keyValue[1], keyValue[0]);
            }

        }

        return countryCodeMap;
    }
}
