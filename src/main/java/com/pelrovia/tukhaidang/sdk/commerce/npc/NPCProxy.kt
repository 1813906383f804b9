/*
 * Keeps one process-wide holder of four role-info strings: server, level, role name and gid.
 * Callers fill the strings through the setters and read them back as a map. The map starts with
 * every key present and set to an empty string. Each setter overwrites one fixed key, so the map
 * never gains or loses keys through this class. getInstance creates the holder on its first call
 * and returns that same object afterwards.
 */
package com.pelrovia.tukhaidang.sdk.commerce.npc

class NPCProxy private constructor() {

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                   VARIABLES
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    private val mRoleInfo = mutableMapOf(
        "role_info_server" to "",
        "role_info_level" to "",
        "role_info_rolename" to "",
        "role_info_gid" to "",
    )

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                     支持
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    fun roleInfoServer(server: String) {
        mRoleInfo["role_info_server"] = server
    }

    fun roleInfoLevel(level: String) {
        mRoleInfo["role_info_level"] = level
    }

    fun roleInfoRoleName(roleName: String) {
        mRoleInfo["role_info_rolename"] = roleName
    }

    fun roleInfoGid(gid: String) {
        mRoleInfo["role_info_gid"] = gid
    }

    /**
     * Returns the backing map itself, not a copy, so values set later through the setters also
     * show up in a map obtained earlier.
     */
    fun roleInfo(): Map<String, Any> {
        return this.mRoleInfo
    }

    /**
     * Builds a fresh NPCModel on every call, and the stored role info is not passed to it here.
     */
    fun onUpLoadRole(): NPCModel {
        return NPCModel()
    }

    /*  -------------------------------------------------------------------
        -------------------------------------------------------------------
                                     单例
        -------------------------------------------------------------------
        ------------------------------------------------------------------- */

    companion object {

        @JvmStatic
        fun getInstance(): NPCProxy {
            mInstance?.also { return it }
            NPCProxy().also {
                mInstance = it
                return it
            }
        }

        private var mInstance: NPCProxy? = null

    }

}
