package com.pelrovia.tukhaidang.sdk.practical

import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.pool.TuhDangScrip
import com.pelrovia.tukhaidang.sdk.practical.calling_code.CountryCodingV2
import com.pelrovia.tukhaidang.sdk.practical.calling_code.JCountryUtils
import java.util.Locale

/**
 * The last crash text (kept until /kkerrors took it) and the default phone country.
 */
object HoleUtil {
    private const val CLASH = "clash"

    @JvmStatic
    fun saveClash(text: String) {
        PreferenceUtil.getInstance().addCustomAppProfile(CLASH, text)
    }

    /**
     * "" when nothing is stored.
     */
    @JvmStatic
    fun getClashInfo(): String? = PreferenceUtil.getInstance().getCustomAppProfile(CLASH)

    /**
     * The SDK's own country (vi_VN), named in English and Vietnamese.
     */
    @JvmStatic
    fun createCurrentCountryCode(): CountryCodingV2 {
        val locale = TuhDangScrip.locale()
        return CountryCodingV2(
            JCountryUtils.getCountryCodeByLanguage(locale), locale.country,
            locale.getDisplayCountry(Locale.US), locale.getDisplayCountry(locale)
        ).apply {
            firstLetter = PinyinConverter.onConverter(countryName)[0].toString()
        }
    }
}
