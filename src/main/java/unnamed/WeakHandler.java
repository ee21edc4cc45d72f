/*
 * Delivers main-looper messages to an owner held only through a WeakReference, and drops them once
 * that owner has been garbage-collected.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * A main-looper Handler that holds its owner weakly, so pending posts don't keep it alive, and
 * passes messages to it.
 */
public class WeakHandler<T extends WeakHandler.Callback> extends Handler {
    private final WeakReference<T> owner;

    public WeakHandler(T owner) {
        super(Looper.getMainLooper());
        this.owner = new WeakReference<>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        T callback = owner.get();
        // Null means the owner was collected, so the message is discarded rather than delivered.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface Callback {
        void handleMessage(Message message);
    }
}
