/*
 * Key-name constants compared against KeyCode.key; TestKeys uses POWER.
 */
package unnamed;

/**
 * Key names as brand data writes them.
 */
public final class KeyNames {
    public static final String POWER = "POWER";
}
