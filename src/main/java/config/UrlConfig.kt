package config

import com.ralvemex.shortplay.App
import com.ralvemex.shortplay.R

object UrlConfig {
    /** The API server's base URL, a setting (`api_base_url`). */
    fun baseUrl(): String = App.instance.getString(R.string.api_base_url)
    fun membersUrl() = baseUrl() + "members.html"
}
