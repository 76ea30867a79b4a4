/*
 * Registers SearchComponent as a React Native view with no props or commands.
 */
package com.ixratro.aigcstar.tata.rnmodule.message

import com.ixtavan.tata.message.search.SearchComponent
import com.facebook.react.uimanager.SimpleViewManager
import com.facebook.react.uimanager.ThemedReactContext

/**
 * Search Component Manager
 * For component-based search functionality in RN
 */
class SearchComponentManager : SimpleViewManager<SearchComponent>() {
    
    override fun getName(): String {
        return "SearchComponent"
    }
    
    /**
     * Each view is a new SearchComponent built from the themed context.
     */
    override fun createViewInstance(reactContext: ThemedReactContext): SearchComponent {
        return SearchComponent(reactContext)
    }
}
