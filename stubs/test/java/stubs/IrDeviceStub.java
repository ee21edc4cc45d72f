/*
 * Registers one instance under Robolectric's consumer IR service name. Each transmit is added to a
 * thread-safe list, and uninstall removes only the registration, not that list.
 */
package stubs;

import android.content.Context;
import android.hardware.IConsumerIrService;
import android.os.IBinder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * STAND-IN for the phone's IR emitter, which Robolectric lacks: an IR service that reports an
 * emitter and records each transmit. install() puts it in place before the app asks for it.
 */
public final class IrDeviceStub implements IConsumerIrService {
    public final List<Transmit> transmits = new CopyOnWriteArrayList<>();

    public static IrDeviceStub install() {
        IrDeviceStub device = new IrDeviceStub();
        ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, device);
        return device;
    }

    /** Takes it away again: Robolectric keeps added services from one test to the next. */
    public static void uninstall() {
        Map<String, ?> services = ReflectionHelpers.getStaticField(ShadowServiceManager.class, "binderServices");
        services.remove(Context.CONSUMER_IR_SERVICE);
    }

    @Override
    public boolean hasIrEmitter() {
        return true;
    }

    @Override
    public void transmit(String packageName, int carrierFrequency, int[] pattern) {
        transmits.add(new Transmit(carrierFrequency, pattern));
    }

    @Override
    public int[] getCarrierFrequencies() {
        return new int[] {30000, 60000};
    }

    @Override
    public IBinder asBinder() {
        return null;
    }

    public static final class Transmit {
        public final int frequency;
        public final int[] pattern;

        Transmit(int frequency, int[] pattern) {
            this.frequency = frequency;
            this.pattern = pattern;
        }
    }
}
