/*
 * Builds the view-model factories for the web browser screens and the collection screen, creating
 * a new factory on every call around repositories fetched with getInstance. The two web factories
 * take the same pair of auth-code and WPS id repositories. The collection factory gets its
 * repository through the private getter, typed as ICollectionRepository.
 */
package com.ixtavan.tata.common.utils

import com.ixtavan.tata.common.data.repo.CollectionRepository
import com.ixtavan.tata.common.data.repo.ICollectionRepository
import com.ixtavan.tata.common.data.repo.WpsIdApiRepository
import com.ixtavan.tata.common.data.viewmodel.CollectionViewModelFactory
import com.ixtavan.tata.common.webbrowser.WebBrowserActivityViewModelFactory
import com.ixtavan.tata.common.webbrowser.hybrid.NoahWebViewActivityViewModelFactory
import com.ixtavan.tata.message.data.repo.IxtavanAuthCodeApiRepository

object InjectorUtils {
    fun getWebBrowserActivityViewModelFactory(): WebBrowserActivityViewModelFactory {
        return WebBrowserActivityViewModelFactory(
            IxtavanAuthCodeApiRepository.getInstance(),
            WpsIdApiRepository.getInstance()
        )
    }

    private fun getCollectionRepository(): ICollectionRepository =
        CollectionRepository.getInstance()

    fun getCollectionViewModelFactory(): CollectionViewModelFactory {
        return CollectionViewModelFactory(getCollectionRepository())
    }

    fun getNoahWebViewActivityViewModelFactory(): NoahWebViewActivityViewModelFactory {
        return NoahWebViewActivityViewModelFactory(
            IxtavanAuthCodeApiRepository.getInstance(),
            WpsIdApiRepository.getInstance()
        )
    }
}
