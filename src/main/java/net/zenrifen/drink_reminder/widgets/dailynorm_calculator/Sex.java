/*
 * Enumerates MALE and FEMALE, each holding only a title string resource.
 */
package net.zenrifen.drink_reminder.widgets.dailynorm_calculator;

import net.zenrifen.drink_reminder.R;

public enum Sex {
    MALE(R.string.sex_male),
    FEMALE(R.string.sex_female);

    private final int titleRes;

    Sex(int titleRes) {
        this.titleRes = titleRes;
    }
}
