package com.pelrovia.tukhaidang.sdk.practical.calling_code;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One country of the calling-code list: ISO code, dial code, names in English and Vietnamese.
 * Equal when the ISO code is, so a set holds each country once.
 */
public class CountryCodingV2 {

    private final String phoneCode;
    private final String code;
    private final String nameEN;
    private final String nameVI;

    /**
     * Index letter, set by the list (PinyinConverter of the name).
     */
    public String firstLetter = "";
    /**
     * The search text, whose match in the name is highlighted.
     */
    public String keyWord = "";
    /**
     * Set on the first entry of each letter group.
     */
    public CountryCodingV2 mLast;

    public CountryCodingV2(String phoneCode, String isoCountry, String nameEN, String nameVI) {
        this.phoneCode = phoneCode;
        this.code = isoCountry;
        this.nameEN = nameEN;
        this.nameVI = nameVI;
    }

    public String getCode() {
        return code;
    }

    /**
     * The dial code as shown, e.g. "+84".
     */
    public String getOnCode() {
        return "+" + phoneCode;
    }

    /**
     * The flag emoji: the ISO letters as regional indicator symbols.
     */
    public String getFlagUnicode() {
        StringBuilder flag = new StringBuilder();
        for (char c : code.toUpperCase(Locale.US).toCharArray()) {
            flag.appendCodePoint(0x1F1E6 + c - 'A');
        }
        return flag.toString();
    }

    public String getCountryName() {
        return TextUtils.isEmpty(nameVI) ? nameEN : nameVI;
    }

    public String getOnFirstLetter() {
        return firstLetter == null ? "" : firstLetter.toUpperCase(Locale.US);
    }

    /**
     * The part of the shown name that matches keyWord (case ignored); none without a match.
     */
    public Iterable<String> getRelatedKeyWord() {
        List<String> words = new ArrayList<>();
        String name = getCountryName();
        if (!TextUtils.isEmpty(keyWord)) {
            int i = name.toLowerCase(Locale.ROOT).indexOf(keyWord.toLowerCase(Locale.ROOT));
            if (i >= 0) {
                words.add(name.substring(i, i + keyWord.length()));
            }
        }
        return words;
    }

    /**
     * An empty key matches all; otherwise either name, the dial code or the ISO code must contain
     * it (case ignored).
     */
    public boolean compared(String key) {
        if (TextUtils.isEmpty(key)) {
            return true;
        }
        String k = key.toLowerCase(Locale.ROOT);
        for (String s : new String[]{nameVI, nameEN, getOnCode(), code}) {
            if (s != null && s.toLowerCase(Locale.ROOT).contains(k)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CountryCodingV2 && code.equals(((CountryCodingV2) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }
}
