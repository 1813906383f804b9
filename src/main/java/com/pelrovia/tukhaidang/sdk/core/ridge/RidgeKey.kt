/*
 * Keys for Ridge's configuration map, one per stored setting or flag.
 */
package com.pelrovia.tukhaidang.sdk.core.ridge

enum class RidgeKey {
  CONFIG_READY, GameId, GameKey, GameBaseUrlCrypt, GameBaseUrl, GameLoadingLayout, GameRequestWaiting, GameApiUrl, GameBackground, GameMsgRead, ApiInterceptor, COOKIEJAR, InitReFreshToken, ReFreshTokenOver
}
