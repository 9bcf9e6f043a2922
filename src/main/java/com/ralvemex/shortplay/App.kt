/*
 * Publishes the Application through instance and opens the preferences store before any activity
 * is created.
 */
package com.ralvemex.shortplay

import android.app.Application
import com.ralvemex.shortplay.utils.SpHelper

class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        SpHelper.getInstance().init(this)
    }

    companion object {
        lateinit var instance: App
    }
}
