/*
 * A singleton that sends a key's IR pattern. App.onCreate has to call init first, because send
 * reads the stored context.
 */
package unnamed;

import android.content.Context;
import android.hardware.ConsumerIrManager;

import universal.tv.remote.control.forall.roku.entity.RemoteControl;

/**
 * Sends keys through the phone's IR emitter. The Application gives it its context at start.
 */
public final class IrManager {
    private static final IrManager INSTANCE = new IrManager();
    private Context context;

    public static IrManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        // Keeps the application context, which lives as long as the process.
        this.context = context.getApplicationContext();
    }

    /**
     * Transmits the key's pattern at its frequency; without an emitter nothing is sent.
     */
    public void send(RemoteControl.KeyCode keyCode) {
        // Checked on every send. On a phone without an emitter, send returns quietly and the key
        // does nothing.
        if (IrUtils.hasIrBlaster(context)) {
            ConsumerIrManager manager = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
            manager.transmit(keyCode.getFrequency(), keyCode.getPattern());
        }
    }
}
