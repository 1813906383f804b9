// Stand-in for com.vanniktech.emoji.common.search (Emoji, renamed package): hands on to the served emoji 0.15.0.
package com.vanniktech.emoji.common.search

typealias NoSearchEmoji = com.vanniktech.emoji.search.NoSearchEmoji
