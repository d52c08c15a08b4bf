/*
 * Enumerates climate options, each holding a title string resource, a description resource and an
 * amount: 0 for COLD, 500 for NORMAL, 1500 for HOT.
 */
package net.zenrifen.drink_reminder.widgets.dailynorm_calculator;

import net.zenrifen.drink_reminder.R;

public enum Climate {
    COLD(R.string.climate_cold, null, 0),
    NORMAL(R.string.climate_normal, null, 500),
    HOT(R.string.climate_hot, null, 1500);

    private final int titleRes;
    private final Integer descriptionRes;
    private final int amount;

    Climate(int titleRes, Integer descriptionRes, int amount) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.amount = amount;
    }

    /**
     * Every constant passes null here, so this always returns null.
     */
    public Integer getDescriptionRes() {
        return descriptionRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getAmount() {
        return amount;
    }
}
