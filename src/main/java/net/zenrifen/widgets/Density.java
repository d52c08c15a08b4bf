package net.zenrifen.widgets;

import android.content.Context;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.Collection;
import java.util.Set;

/**
 * Screen density buckets, named as the resource qualifiers ("mdpi", "xhdpi", ...).
 */
public enum Density {
    LDPI ("ldpi", DisplayMetrics.DENSITY_LOW),
    MDPI ("mdpi", DisplayMetrics.DENSITY_MEDIUM),
    HDPI ("hdpi", DisplayMetrics.DENSITY_HIGH),
    XHDPI ("xhdpi", DisplayMetrics.DENSITY_XHIGH),
    XXHDPI ("xxhdpi", DisplayMetrics.DENSITY_XXHIGH),
    XXXHDPI ("xxxhdpi", DisplayMetrics.DENSITY_XXXHIGH);

    private final String name;
    private final int dpi;

    Density(String name, int dpi) {
        this.name = name;
        this.dpi = dpi;
    }

    public static Density fromContext(Context context) {
        // Snaps the device dpi to the nearest bucket. E.g. 420 dpi is 60 from xxhdpi (480) and 100
        // from xhdpi (320), so it becomes xxhdpi.
        return nearest(Arrays.asList(values()), context.getResources().getDisplayMetrics().densityDpi);
    }

    /**
     * @return the density of that name, or null if there is none
     */
    public static Density fromName(String name) {
        for (Density density : values()) {
            // Case-insensitive, so "XHDPI" matches too; a null name matches nothing.
            if (density.name.equalsIgnoreCase(name)) {
                return density;
            }
        }
        return null;
    }

    /**
     * @return the density of available nearest to wanted (the higher one on a tie), null if available is empty
     */
    public static Density closest(Set<Density> available, Density wanted) {
        // wanted must not be null.
        return nearest(available, wanted.dpi);
    }

    /**
     * The tie rule makes the result independent of iteration order: 400 dpi is 80 from both xhdpi
     * and xxhdpi and gets xxhdpi. An empty collection gives null.
     */
    private static Density nearest(Collection<Density> densities, int dpi) {
        Density result = null;
        for (Density density : densities) {
            if (result == null || Math.abs(density.dpi - dpi) < Math.abs(result.dpi - dpi)
                    || (Math.abs(density.dpi - dpi) == Math.abs(result.dpi - dpi) && density.dpi > result.dpi)) {
                result = density;
            }
        }
        return result;
    }
}
