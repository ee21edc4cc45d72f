/*
 * Tells whether the device has a consumer IR emitter, first checking that the IR service exists at
 * all.
 */
package unnamed;

import android.content.Context;
import android.hardware.ConsumerIrManager;

public final class IrUtils {

    /**
     * A phone with no IR service at all (getSystemService gives null) has no emitter either.
     */
    public static boolean hasIrBlaster(Context context) {
        ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        return manager != null && manager.hasIrEmitter();
    }
}
