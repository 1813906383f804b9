package com.pelrovia.tukhaidang.sdk.practical

import com.pelrovia.tukhaidang.sdk.core.practical.JueParamDecrypt

/**
 * The game's request envelope: JueParamDecrypt's fields and key names as they are.
 */
class GameParamDecrypt : JueParamDecrypt()
