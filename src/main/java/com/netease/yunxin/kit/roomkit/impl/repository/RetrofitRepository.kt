package com.netease.yunxin.kit.roomkit.impl.repository

/**
 * A repository backed by one Retrofit service interface, T.
 */
interface RetrofitRepository<T> {
  fun getServiceType(): Class<T>
}
