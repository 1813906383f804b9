package com.pelrovia.tukhaidang.sdk.core.practical

import com.google.gson.JsonParser
import com.pelrovia.tukhaidang.sdk.core.ridge.Ridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The envelope of every request: three fields named gameId + letters + digit i, the tag (g, s, d)
 * at len(letters) - 1 - i; d is AES of the parameters' JSON (key md5(GameKey), IV md5(GameID)[5,21)).
 */
@RunWith(RobolectricTestRunner::class)
class RequestEnvelopeTest {

    @Test
    fun envelopeHasGameSignAndDataThatDecryptsToTheParameters() {
        PreferenceUtil.init(RuntimeEnvironment.getApplication())
        val ridge = Ridge.getInstance()
        val gameId = ridge.gameId
        assertEquals("2046", gameId) // the manifest's GameID

        val fields = ridge.decrypt.onEncrypt("/kkdeploy", mapOf("role" to "Hùng", "level" to 7))
        System.gc() // the fields outlive a collection before the request reads them

        val byTag = fields.entries.associate { (name, value) ->
            assertTrue(name, name.startsWith(gameId))
            val letters = name.substring(gameId.length, name.length - 1)
            val i = name.last().digitToInt()
            assertTrue(name, letters.length in 2..8 && i < letters.length)
            letters[letters.length - 1 - i].toString() to value.toString()
        }
        assertEquals(setOf("g", "s", "d"), byTag.keys)
        assertEquals(gameId, byTag["g"])
        assertTrue(byTag["s"]!!.matches(Regex("[0-9a-f]{32}")))

        val json = ApiCrypter.decrypt(
            byTag["d"], MD5Util.toMd5(ridge.gameKey), MD5Util.toMd5(gameId).substring(5, 21)
        )
        val data = JsonParser.parseString(json).asJsonObject
        assertEquals("Hùng", data["role"].asString)
        assertEquals("7", data["level"].asString)
        assertEquals(gameId, data["aps"].asString)
        // action, key and game take part in the sign only
        assertTrue(!data.has("key") && !data.has("action") && !data.has("game"))
    }
}
