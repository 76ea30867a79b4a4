/*
 * Maps a debug flag to an OkHttp logging level: BODY when debugging, otherwise BASIC.
 */
@file:JvmName("RetrofitServiceRepositoryKt")

package com.netease.yunxin.kit.roomkit.impl.repository

import okhttp3.logging.HttpLoggingInterceptor

fun legacyHttpLoggingLevel(isDebug: Boolean): HttpLoggingInterceptor.Level =
  if (isDebug) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.BASIC
