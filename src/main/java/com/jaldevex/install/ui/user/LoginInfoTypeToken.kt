package com.jaldevex.install.ui.user

import com.jaldevex.install.data.LoginInfo

import e.d.a.a0.a

/**
 * Concrete subclass so the generic LoginInfo type is captured for the deserializer.
 */
class LoginInfoTypeToken: a<LoginInfo>() {
}
