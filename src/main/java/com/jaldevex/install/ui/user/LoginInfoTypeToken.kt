/*
 * Captures LoginInfo as a Gson TypeToken for generic-aware deserialization.
 */
package com.jaldevex.install.ui.user

import com.jaldevex.install.data.LoginInfo

import com.google.gson.reflect.TypeToken

class LoginInfoTypeToken: TypeToken<LoginInfo>() {
}
