package com.jaldevex.install.data

data class CodeApiResult<T>(
    val code: Int, val msg: String?, val data: T? = null
) {
    companion object {
        private val EMPTY = CodeApiResult<Any>(0, "网络连接错误")
        /**
         * One shared instance serves every T, since data stays null; code 0 marks the failure.
         */
        fun <T> empty() = EMPTY as CodeApiResult<T>
    }
}
