package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.ViewModel

/**
 * Common ViewModel base that can also observe a lifecycle.
 */
open class BaseViewModel : ViewModel(), LifecycleObserver
