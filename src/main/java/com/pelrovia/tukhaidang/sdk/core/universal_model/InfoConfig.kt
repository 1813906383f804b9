package com.pelrovia.tukhaidang.sdk.core.universal_model

/**
 * The "info" object of the log-in reply; no field of it is read.
 */
class InfoConfig
