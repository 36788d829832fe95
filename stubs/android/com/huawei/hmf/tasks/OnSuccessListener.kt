// Stand-in for Huawei HMS's task listener (HMS is not served by the registries).
package com.huawei.hmf.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}
