/*
 * Holds a login result: an optional script, a reassignable token and the user's profile, with Gson
 * mapping the JSON keys "userinfo", "gender" and "renamable" onto differently named properties.
 */
package com.jaldevex.install.data

import com.google.gson.annotations.SerializedName

data class LoginInfo(
    val script: String?,
    var token: String,
    @SerializedName("userinfo") val userInfo: UserInfo
) {
    /**
     * Set from the millisecond clock when constructed; as a body property it is left out of
     * equals, hashCode and copy.
     */
    var lastLogin = System.currentTimeMillis()

    data class UserInfo(
        val username: String,
        val nickname: String,
        val uid: String,
        val avatar: String,
        val mobile: String?,
        val birth: String,
        @SerializedName("gender") val sex: Int,
        @SerializedName("renamable") val couldRename: Boolean
    )
}
