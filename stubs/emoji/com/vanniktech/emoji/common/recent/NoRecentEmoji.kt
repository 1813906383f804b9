// Stand-in for com.vanniktech.emoji.common.recent (Emoji, renamed package): hands on to the served emoji 0.15.0.
package com.vanniktech.emoji.common.recent

typealias NoRecentEmoji = com.vanniktech.emoji.recent.NoRecentEmoji
