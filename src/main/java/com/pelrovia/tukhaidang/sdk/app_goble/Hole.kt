package com.pelrovia.tukhaidang.sdk.app_goble

/**
 * Created lazily on first access and shared by the token refresh flow.
 */
internal class Hole private constructor() {
    companion object {
        private var instance: Hole? = null

        val ins: Hole
            get() {
                return if (instance == null) {
                    instance = Hole()
                    instance!!
                } else {
                    instance!!
                }
            }

    }

    var isRefreshToken: Boolean = false
    /**
     * Starts true so the first refreshToken call requests a token.
     */
    var toRefreshToken: Boolean = true
}
