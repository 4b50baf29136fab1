/*
 * Holds a response's integer status, optional message and optional payload.
 */
package com.jaldevex.install.data

data class IntApiResult<T>(
    val status:Int,
    val msg:String?,
    val data:T? = null
){
    companion object{
        private val EMPTY = IntApiResult<Any>(0, "网络连接错误", null)
        @Suppress("UNCHECKED_CAST")
        fun <T> empty():IntApiResult<T>{
            // One shared instance serves every T, since its data is null.
            return EMPTY as IntApiResult<T>
        }
    }
}
