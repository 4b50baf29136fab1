package com.jaldevex.install.data

data class CodeApiResult<T>(
    val code: Int, val msg: String?, val data: T? = null
) {
    companion object {
        private val EMPTY = CodeApiResult<Any>(-1, "网络连接错误")
        /**
         * One shared instance serves every T, since data stays null; code -1 marks the failure
         * (callers read code 0 as success).
         */
        fun <T> empty() = EMPTY as CodeApiResult<T>
    }
}
