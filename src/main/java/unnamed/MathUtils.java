/*
 * A linear mapping helper. Example: fraction 0.75, from 0.5, slope 40 and base 10 give 10 + 40 ×
 * 0.25 = 20.
 */
package unnamed;

public final class MathUtils {

    /**
     * base + slope × (fraction − from): a straight segment that starts at base when fraction is from.
     */
    public static float scaleFrom(float fraction, float from, int slope, int base) {
        return base + slope * (fraction - from);
    }
}
