// Stand-in for com.vanniktech.emoji.common (Emoji, renamed package): hands on to the served emoji 0.15.0.
package com.vanniktech.emoji.common

typealias Emoji = com.vanniktech.emoji.Emoji

typealias EmojiManager = com.vanniktech.emoji.EmojiManager
