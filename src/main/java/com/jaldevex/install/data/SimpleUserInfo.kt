/*
 * Carries only a user's username and nickname, without other profile fields.
 */
package com.jaldevex.install.data

data class SimpleUserInfo(
    val username: String,
    val nickname: String
)
