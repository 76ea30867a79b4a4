// Stand-in for XKit common's network callback: the answer of one server request.
package com.netease.yunxin.kit.common.network

interface NetRequestCallback<T> {
  fun success(info: T?)

  fun error(code: Int, msg: String?)
}
