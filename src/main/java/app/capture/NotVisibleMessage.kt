/*
 * Lazily builds the log text for a view skipped as not visible.
 */
package app.capture

import android.view.View

class NotVisibleMessage(val view: View) : () -> String {

    override fun invoke(): String {
        return "View is not visible. Skipping. $view"
    }

}
