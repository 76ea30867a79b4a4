package com.ixratro.aigcstar.tata

import android.app.Application
import app.device.AppContextHolder
import app.device.Initializer
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.launcher.ARouter
import com.facebook.react.ReactApplication
import com.facebook.react.ReactNativeHost
import com.facebook.react.ReactPackage
import com.facebook.react.defaults.DefaultReactNativeHost
import com.facebook.react.shell.MainReactPackage
import com.facebook.soloader.SoLoader
import com.ixratro.aigcstar.tata.rnmodule.AppPackage
import com.ixratro.aigcstar.tata.rnmodule.action.initAction
import com.ixratro.aigcstar.tata.rnmodule.message.InstantMessagePackage
import com.ixratro.aigcstar.tata.utils.GlobalExceptionHandler
import com.ixtavan.ei.common.Config

/** The app's Application: React Native's host with the app's packages, and the start of the app's own parts. */
class MainApplication : Application(), ReactApplication {

    override val reactNativeHost: ReactNativeHost = object : DefaultReactNativeHost(this) {
        override fun getPackages(): List<ReactPackage> = listOf(MainReactPackage(), AppPackage(), InstantMessagePackage())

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
        registerRoutes()
        ARouter.init(this)
        AppContextHolder.getInstance().setContext(this)
        Initializer.registerHandlers()
        initAction()
    }

    companion object {
        /**
         * ARouter finds the route tables its annotation processor wrote (this app's module "app" and
         * its own "arouterapi") by scanning the APK's dex files, or through its Gradle plugin, which
         * adds a LogisticsCenter.register call for each table; neither runs here, so the same calls
         * are made before ARouter.init, which then also finds its interceptor service. The debug
         * MessageApplication calls it too.
         */
        fun registerRoutes() {
            val register = LogisticsCenter::class.java.getDeclaredMethod("register", String::class.java).apply { isAccessible = true }
            listOf("Root\$\$app", "Providers\$\$app", "Root\$\$arouterapi", "Providers\$\$arouterapi")
                .map { "com.alibaba.android.arouter.routes.ARouter\$\$$it" }
                .filter { runCatching { Class.forName(it) }.isSuccess }
                .forEach { register.invoke(null, it) }
        }
    }
}
