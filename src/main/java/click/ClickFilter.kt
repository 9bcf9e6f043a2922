package click

import android.os.SystemClock

/** Tells a second tap on the same view within [INTERVAL] ms, so that a double tap acts once. */
object ClickFilter {
    private const val INTERVAL = 600L
    private var lastId: Int? = null
    private var lastTime = 0L

    fun isFastClick(id: Int?): Boolean {
        val now = SystemClock.uptimeMillis()
        if (id == lastId && now - lastTime < INTERVAL) return true
        lastId = id
        lastTime = now
        return false
    }
}
