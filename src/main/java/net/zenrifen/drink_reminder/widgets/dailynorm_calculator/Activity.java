/*
 * Enumerates activity levels, each holding a title string resource, an optional description
 * resource and an amount that grows from 0 for NONE to 2000 for PHISYCAL_WORK.
 */
package net.zenrifen.drink_reminder.widgets.dailynorm_calculator;

import net.zenrifen.drink_reminder.R;

public enum Activity {

    NONE(R.string.activity_none, null, 0),
    LITE(R.string.activity_lite, R.string.activity_lite_description, 500),
    HIGH(R.string.activity_high, R.string.activity_high_description, 1000),
    PHISYCAL_WORK(R.string.activity_phisycal_work, null, 2000)
    ;

    private final int titleRes;
    private final Integer descriptionRes;
    private final int amount;

    Activity(int titleRes, Integer descriptionRes, int amount) {
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.amount = amount;
    }

    /**
     * Returns null for NONE and PHISYCAL_WORK, so callers must check.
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
