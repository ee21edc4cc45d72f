/*
 * Gives IrManager its context at process start, before any key can be sent.
 */
package universal.tv.remote.control.forall.roku

import android.app.Application
import unnamed.IrManager

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        IrManager.getInstance().init(this)
    }
}
