/*
 * In-memory flags shared across the process and lost when it ends.
 */
package config

object AppState {
    var isVipPageOpen = false
    var isPayPending = false
}
