/*
 * Service interface for compressing images and videos given by file path.
 */
package com.ixtavan.tata.common.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

interface ICompressProvider : IProvider {
    /**
     * Returns a nullable path, while videoCompress returns nothing.
     */
    fun imageCompress(context: Context, path: String): String?
    fun videoCompress(context: Context, path: String)
    fun cancelVideoCompression(videoCanceledPath: String)
}
