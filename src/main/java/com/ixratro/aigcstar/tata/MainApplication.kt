package com.ixratro.aigcstar.tata

import android.app.Application
import app.device.AppContextHolder
import app.device.Initializer
import com.alibaba.android.arouter.facade.template.IRouteGroup
import com.alibaba.android.arouter.facade.template.IRouteRoot
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.ixratro.aigcstar.tata.rnmodule.AppPackage
import com.ixratro.aigcstar.tata.utils.GlobalExceptionHandler
import com.ixtavan.ei.common.Config

/** The app's Application: React Native's host with the app's packages, and the start of the app's own parts. */
class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), AppPackage())

        override fun getJSMainModuleName(): String = "index"

        override fun getUseDeveloperSupport(): Boolean = BuildConfig.DEBUG

        override val isNewArchEnabled: Boolean = BuildConfig.IS_NEW_ARCHITECTURE_ENABLED
        override val isHermesEnabled: Boolean = BuildConfig.IS_HERMES_ENABLED
    }

    override fun onCreate() {
        super.onCreate()
        Thread.setDefaultUncaughtExceptionHandler(GlobalExceptionHandler())
        SoLoader.init(this, false)
        Config.init(this, BuildConfig.appId)
        ARouter.init(this)
        registerRoutes()
        AppContextHolder.getInstance().setContext(this)
        Initializer.registerHandlers()
    }

    /**
     * ARouter finds the route table its annotation processor wrote (module "app") by scanning the
     * APK's dex files or through its Gradle plugin; neither runs here, so the table's groups are
     * added through ARouter's own addRouteGroup. Without a generated table nothing is added.
     */
    private fun registerRoutes() {
        val root = runCatching { Class.forName("com.alibaba.android.arouter.routes.ARouter\$\$Root\$\$app") }.getOrNull() ?: return
        val groups = mutableMapOf<String, Class<out IRouteGroup>>()
        (root.getDeclaredConstructor().newInstance() as IRouteRoot).loadInto(groups)
        groups.values.forEach { ARouter.getInstance().addRouteGroup(it.getDeclaredConstructor().newInstance()) }
    }
}
