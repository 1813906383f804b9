/*
 * Process-wide singleton holding SDK settings in a map keyed by RidgeKey, read through getters
 * that fall back to AppInfo values when an entry is unset. configure fills in game id, game key
 * and the base URL once. It decrypts the URL from an encrypted string using values derived from
 * the id and key, then sets CONFIG_READY. The with setters write map entries at any time and
 * return the instance for chaining. The token flags, interceptors, decrypter and token handler are
 * kept here for other code to read. urlWrapper and urlWrapper2 turn relative request paths into
 * full URLs.
 */
package com.pelrovia.tukhaidang.sdk.core.ridge

import android.content.Context
import android.util.ArrayMap
import android.webkit.URLUtil

import androidx.annotation.LayoutRes
import androidx.annotation.StringRes

import com.blankj.utilcode.util.AppUtils
import com.pelrovia.tukhaidang.sdk.R
import com.pelrovia.tukhaidang.sdk.core.practical.ApiCrypter
import com.pelrovia.tukhaidang.sdk.core.practical.AppInfo
import com.pelrovia.tukhaidang.sdk.core.practical.JueParamDecrypt
import com.pelrovia.tukhaidang.sdk.core.practical.MD5Util
import com.pelrovia.tukhaidang.sdk.core.practical.PreferenceUtil
import com.pelrovia.tukhaidang.sdk.core.practical.http.OutOfToken
import com.pelrovia.tukhaidang.sdk.core.universal_model.GameConfigBean
import com.pelrovia.tukhaidang.sdk.core.universal_model.GameConfigHolder
import com.pelrovia.tukhaidang.sdk.core.universal_model.MenuButtonReadSatuWrapper
import com.pelrovia.tukhaidang.sdk.core.universal_model.TuhDangGameApi

import kotlin.jvm.JvmStatic

import okhttp3.Interceptor

class Ridge private constructor() {

  companion object {
    @JvmStatic
    fun getInstance() = Holder.instance

    @get:JvmName("instance")
    val instance: Ridge get() = Holder.instance
  }

  /**
   * The nested object is initialized on first access to instance, so the single Ridge is created
   * lazily.
   */
  private object Holder {
    val instance = Ridge()
  }

  /**
   * Every with setter writes here; values only get a type when read back through getConfiguration.
   */
  private val mConfigs = ArrayMap<Any, Any?>()
  /**
   * Accumulates across withInterceptor and withInterceptors calls, keeping duplicates, and this
   * same list object is stored under ApiInterceptor.
   */
  private val apiInterceptors = arrayListOf<Interceptor>()

  private var mDecrypt: JueParamDecrypt? = null

  private var mOutOfToken: OutOfToken? = null

  val outOfToken: OutOfToken? get() {
    return mOutOfToken
  }

  /**
   *
   * 是否初始化重新刷新token
   * */
  fun getInitReFreshToken(): Boolean {
    // An unset flag reads as false; getReFreshTokenOver behaves the same way.
    return getConfiguration<Boolean>(RidgeKey.InitReFreshToken) ?: false
  }

  /**
   *
   * 已经刷新了token
   * */
  fun getReFreshTokenOver(): Boolean {
    return getConfiguration<Boolean>(RidgeKey.ReFreshTokenOver) ?: false
  }

  private fun checkConfiguration() {
    val ready = (mConfigs[RidgeKey.CONFIG_READY] ?: false) as Boolean
    if (!ready) {
      throw RuntimeException("Configuration is not ready,call configure")
    }
  }

  /**
   * Prefers the URL stored by configure; otherwise it decrypts AppInfo.baseUrlCrypt() through
   * onBaseUrl.
   */
  private fun getBaseUrl(): String {
    return getConfiguration<String>(RidgeKey.GameBaseUrl) ?: onBaseUrl()
  }

  /**
   * Both decrypt arguments come from reversed MD5 strings: the whole one for the game id, and 16
   * characters from index 12 for the game key, which needs a string of at least 28 characters.
   * Changing either value changes the decrypted URL.
   */
  private fun getBaseUrl(urlCrypt: String): String {
    val gameId = this.gameId
    val gameVar = StringBuilder(MD5Util.toMd5(gameId)).reverse().toString()
    val gameKey = this.gameKey
    val gameCrypt = StringBuilder(MD5Util.toMd5(gameKey)).reverse().toString()
      .substring(12, 28)
    return ApiCrypter.decrypt(urlCrypt, gameVar, gameCrypt)
  }

  private fun getBaseUrlCrypt(): String {
    return getConfiguration<String>(RidgeKey.GameBaseUrlCrypt) ?: AppInfo.baseUrlCrypt()
  }

  /**
   * A missing key gives null; because T is reified the cast is checked, so a value of another type
   * stored under the key throws ClassCastException.
   */
  private inline fun <reified T> getConfiguration(key: Any): T? {
    if (mConfigs[key] == null) {
      return null
    }
    return mConfigs[key] as T?
  }

  @LayoutRes
  private fun getLoadingLayoutId(): Int {
    return getConfiguration<Int>(RidgeKey.GameLoadingLayout)
      ?: R.layout.tuh_h_g_baes_july_load_view
  }

  @StringRes
  private fun getRequestWaitingMsgId(): Int {
    return getConfiguration<Int>(RidgeKey.GameRequestWaiting) ?: R.string.tuh_h_state_layout_no_data
  }

  private fun onBaseUrl(): String {
    val baseUrlCrypt = AppInfo.baseUrlCrypt()
    return getBaseUrl(baseUrlCrypt)
  }

  /**
   * Id and key come from the map or from AppInfo, and the encrypted URL is stored alongside its
   * decrypted form.
   */
  private fun onDefaultConfigure() {
    withGameId(gameId)
    withGameKey(gameKey)
    val baseUrlCrypt = getBaseUrlCrypt()
    withGameBaseUrlCrypt(baseUrlCrypt)
    val baseUrl = getBaseUrl(baseUrlCrypt)
    withGameBaseUrl(baseUrl)
  }

  private fun withGameBaseUrl(baseUrl: String): Ridge {
    mConfigs[RidgeKey.GameBaseUrl] = baseUrl
    return this
  }

  private fun withGameBaseUrlCrypt(gameBaseUrl: String): Ridge {
    mConfigs[RidgeKey.GameBaseUrlCrypt] = gameBaseUrl
    return this
  }

  private fun withGameId(gameId: String): Ridge {
    mConfigs[RidgeKey.GameId] = gameId
    return this
  }

  private fun withGameKey(gameKey: String): Ridge {
    mConfigs[RidgeKey.GameKey] = gameKey
    return this
  }

  /**
   * Once CONFIG_READY is true nothing is recomputed, so later calls do not pick up changed AppInfo
   * values.
   */
  fun configure() {
    if (!isReady()) {
      // configuration is not ready, default configure
      onDefaultConfigure()
      mConfigs[RidgeKey.CONFIG_READY] = true
    }
  }

  fun firstLaunched(isFirstLaunched: Boolean) {
    PreferenceUtil.getInstance().setAppFlag("isFirstLaunched", isFirstLaunched)
  }

  fun getCheckBoxAppInstalled(context: Context): Boolean {
    return AppUtils.isAppInstalled(AppInfo.boxPackageName())
  }

  val decrypt: JueParamDecrypt get() {
    // With no decrypter set, each read builds a new JueParamDecrypt.
    return mDecrypt ?: JueParamDecrypt()
  }

  fun getGameApiUrl(): TuhDangGameApi? {
    return getConfiguration<TuhDangGameApi>(RidgeKey.GameApiUrl)
  }

  val gameBackground: GameConfigBean? get() {
    return getConfiguration<GameConfigBean>(RidgeKey.GameBackground)
  }

  val gameId: String get() {
    // Falls back to AppInfo until configure stores a value; gameKey works the same way.
    return getConfiguration<String>(RidgeKey.GameId) ?: AppInfo.gameId()
  }

  val gameKey: String get() {
    return getConfiguration<String>(RidgeKey.GameKey) ?: AppInfo.gameKey()
  }

  val gameReadSatu: MenuButtonReadSatuWrapper? get() {
    return getConfiguration<MenuButtonReadSatuWrapper>(RidgeKey.GameMsgRead)
  }

  fun isFirstLaunched(): Boolean {
    // Passes true as the default value for a flag that was never written.
    return PreferenceUtil.getInstance().getAppFlag("isFirstLaunched", true)
  }

  fun isReady(): Boolean {
    // A missing CONFIG_READY entry counts as not ready.
    return (mConfigs[RidgeKey.CONFIG_READY] ?: false) as Boolean
  }

  fun setGameParamDecrypt(decrypt: JueParamDecrypt?): Ridge {
    this.mDecrypt = decrypt
    return this
  }

  fun setOutOfToken(outOfToken: OutOfToken?): Ridge {
    this.mOutOfToken = outOfToken
    return this
  }

  fun urlWrapper(url: String?): String {
    val api = getGameApiUrl()
    // Absolute http or https URLs pass through unchanged; no url gives an empty one.
    if (url == null || URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
      return url ?: ""
    }
    // Relative paths get the API prefix by plain concatenation: api.url "A/" and url "b" give
    // "A/b". Without an API the path comes back unchanged.
    if (api != null)
      return api.url + url
    return url.toString()
  }

  /**
   *
   * 相对地址在未设置接口地址时拼接基础地址
   * */
  fun urlWrapper2(url: String?): String {
    val api = getGameApiUrl()
    if (URLUtil.isHttpsUrl(url) || URLUtil.isHttpUrl(url)) {
      return url ?: ""
    }
    // Unlike urlWrapper, a missing API falls back to the base URL, which is decrypted on demand if
    // configure has not run.
    if (api != null)
      return api.url + url
    val baseUrl = getBaseUrl()
    return baseUrl + url
  }

  fun withGameApiUrl(api: TuhDangGameApi?): Ridge {
    mConfigs[RidgeKey.GameApiUrl] = api
    return this
  }

  fun withGameBackground(mGameBackground: GameConfigBean?): Ridge {
    // Also hands the bean to GameConfigHolder before storing it here.
    GameConfigHolder.getInstance().setConfig(mGameBackground)
    mConfigs[RidgeKey.GameBackground] = mGameBackground
    return this
  }

  fun withGameMsgRead(wrapper: MenuButtonReadSatuWrapper?): Ridge {
    mConfigs[RidgeKey.GameMsgRead] = wrapper
    return this
  }

  /**
   *
   * 是否初始化重新刷新token
   * */
  fun withInitReFreshToken(mInitReFreshToken: Boolean): Ridge {
    mConfigs[RidgeKey.InitReFreshToken] = mInitReFreshToken
    return this
  }

  fun withInterceptor(interceptor: Interceptor): Ridge {
    apiInterceptors.add(interceptor)
    mConfigs[RidgeKey.ApiInterceptor] = apiInterceptors
    return this
  }

  fun withInterceptors(vararg interceptors: Interceptor): Ridge {
    interceptors.forEach {
      apiInterceptors.add(it)
    }
    mConfigs[RidgeKey.ApiInterceptor] = apiInterceptors
    return this
  }

  fun withLoadingLayoutId(@LayoutRes loadingLayoutResId: Int): Ridge {
    mConfigs[RidgeKey.GameLoadingLayout] = loadingLayoutResId
    return this
  }

  /**
   *
   * 已经刷新了token
   * */
  fun withReFreshTokenOver(mReFreshTokenOver: Boolean): Ridge {
    mConfigs[RidgeKey.ReFreshTokenOver] = mReFreshTokenOver
    return this
  }

  fun withRequestWaitingMsgId(@StringRes mRequestWaitingMsgId: Int): Ridge {
    mConfigs[RidgeKey.GameRequestWaiting] = mRequestWaitingMsgId
    return this
  }
}
