/*
 * Service interface that starts UCrop image cropping for a target image path.
 */
package com.ixtavan.tata.common.provider

import android.app.Activity
import com.alibaba.android.arouter.facade.template.IProvider

interface IUCropProvider : IProvider {
  fun startUCrop(activity: Activity, targetImagePath: String)
}
