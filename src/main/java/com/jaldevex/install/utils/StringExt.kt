package com.jaldevex.install.utils

/**
 * 文本转整数：null 或不是整数时为 0
 */
fun String?.safeToInt(): Int = this?.trim()?.toIntOrNull() ?: 0
