package com.jaldevex.install.data

/**
 * 一个键值对（如请求头）
 */
data class KeyValue(val key: String, val value: String?)
