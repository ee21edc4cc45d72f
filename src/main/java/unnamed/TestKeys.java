/*
 * Builds the short list of keys tried when a remote is tested.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import universal.tv.remote.control.forall.roku.entity.RemoteControl;
import universal.tv.remote.control.forall.roku.entity.RemoteControl.KeyCode;

/**
 * The keys a remote is tested with: its POWER key first when it has one, then its other keys in
 * order, COUNT at most.
 */
public final class TestKeys {
    public static final int COUNT = 3;

    public final List<KeyCode> keys = new ArrayList<>();

    public static TestKeys from(RemoteControl remote) {
        TestKeys testKeys = new TestKeys();
        for (KeyCode key : remote.getKeys()) {
            if (KeyNames.POWER.equals(key.getKey())) {
                // Every POWER key goes to the front, so when there are several, the last one found
                // ends up first.
                testKeys.keys.add(0, key);
            } else {
                testKeys.keys.add(key);
            }
        }
        // Example: keys A, POWER, B, C become POWER, A, B, and C is dropped. A remote with three
        // keys or fewer keeps them all.
        while (testKeys.keys.size() > COUNT) {
            testKeys.keys.remove(COUNT);
        }
        return testKeys;
    }
}
