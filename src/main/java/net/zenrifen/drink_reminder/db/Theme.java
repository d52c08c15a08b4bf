/*
 * Lists the selectable themes, each linking a stored numeric id to a style resource, with fromId
 * resolving a saved id back to a constant.
 */
package net.zenrifen.drink_reminder.db;

import net.zenrifen.drink_reminder.R;

public enum Theme {
    THEME_WATER(0, R.style.AppThemeWater),
    THEME1(1,R.style.AppTheme1),
    THEME2(2,R.style.AppTheme2),
    THEME3(3,R.style.AppTheme3),
    THEME4(4,R.style.AppTheme4),
    THEME5(5,R.style.AppTheme5);

    private final int id;
    private final int styleResId;

    Theme(int id, int styleResId) {
        this.id = id;
        this.styleResId = styleResId;
    }

    public int getId() { return id; }
    public int getStyleResId() { return styleResId; }

    /**
     * Unknown ids, such as 6 or -1, fall back to THEME1, not to THEME_WATER with id 0.
     */
    public static Theme fromId(int id) {
        for (Theme theme : values()) {
            if (theme.getId() == id) {
                return theme;
            }
        }
        return THEME1;
    }
}
