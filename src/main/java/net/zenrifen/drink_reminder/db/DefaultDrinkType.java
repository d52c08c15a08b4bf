/*
 * Defines the fixed set of built-in drink types, each pairing a numeric id with a display string,
 * an icon and a hydration factor; fromId maps a stored id back to its constant.
 */
package net.zenrifen.drink_reminder.db;

import net.zenrifen.drink_reminder.R;

public enum DefaultDrinkType {
    WATER(1, R.string.drink_type_water, R.drawable.ic_water, 1f, true),
    COFEE(2, R.string.drink_type_coffee, R.drawable.ic_coffee, 0.99f, true),
    TEA(3, R.string.drink_type_tea, R.drawable.ic_tea, 0.99f, true),
    JUICE(4, R.string.drink_type_juice, R.drawable.ic_juice, 0.92f, true),
    COKE(5, R.string.drink_type_coke, R.drawable.ic_coke, 0.95f, true),
    /**
     * Hydration factors run from 1 for water down to negative values for the alcoholic entries,
     * the lowest being -4.8 for hard liquor.
     */
    BEER(6, R.string.drink_type_beer, R.drawable.ic_beer, -1.56f, true),
    WINE(7, R.string.drink_type_wine, R.drawable.ic_wine, -0.6f, true),
    HARD_LIQUOR(8, R.string.drink_type_hard_liquors, R.drawable.ic_whiskey, -4.8f, true);

    private final long id;
    private final int nameResId;
    private final int iconResId;
    private final float hydrationFactor;
    private final boolean builtIn;

    DefaultDrinkType(long id, int nameResId, int iconResId, float hydrationFactor, boolean builtIn) {
        this.id = id;
        this.nameResId = nameResId;
        this.iconResId = iconResId;
        this.hydrationFactor = hydrationFactor;
        this.builtIn = builtIn;
    }

    public long getId() { return id; }
    public int getNameResId() { return nameResId; }
    public int getIconResId() { return iconResId; }
    public float getHydrationFactor() { return hydrationFactor; }
    public boolean isBuiltIn() { return builtIn; }

    /**
     * Scans the constants in declaration order; the int argument widens to long for comparison,
     * and any unmatched id, such as 0 or 9, yields WATER rather than null.
     */
    public static DefaultDrinkType fromId(int id) {
        for (DefaultDrinkType type : values()) {
            if (type.getId() == id) {
                return type;
            }
        }
        return WATER;
    }
}
