/*
 * Pairs a phone number with the verification code entered for it.
 */
package com.jaldevex.install.data

data class VerificationCode(
    val phone: String,
    val verificationcode: String
)
