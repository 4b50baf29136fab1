/*
 * Holds an API reply's status, message and optional data; empty() returns a shared failure.
 */
package com.jaldevex.install.data

data class BoolApiResult<T>(
    val status: Boolean, val msg: String?, val data: T? = null
) {
    companion object {
        private val EMPTY = BoolApiResult<Any>(false, "网络连接错误")
        fun <T> empty() = EMPTY as BoolApiResult<T>
    }
}
