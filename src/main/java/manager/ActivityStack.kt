/*
 * Keeps live activities in creation order; BaseActivity adds and removes them.
 */
package manager

import android.app.Activity

class ActivityStack private constructor() {

    private val activities = ArrayList<Activity>()

    fun add(activity: Activity) = activities.add(activity)

    fun remove(activity: Activity) = activities.remove(activity)

    /**
     * Returns the latest instance of exactly that class; subclasses do not match.
     */
    fun getActivity(cls: Class<*>): Activity? = activities.lastOrNull { it.javaClass == cls }

    fun finishAbove(cls: Class<*>) {
        val index = activities.indexOfLast { it.javaClass == cls }
        // Only finishes the activities; each entry leaves the list when its own onDestroy removes
        // it.
        activities.drop(index + 1).forEach { it.finish() }
    }

    companion object {
        private val instance = ActivityStack()
        fun getInstance() = instance
    }
}
