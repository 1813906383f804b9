/*
 * Timer unit choices; Second is the only value.
 */
package com.pelrovia.tukhaidang.sdk.core.practical.timer

enum class TimerUnit {
  Second
}
