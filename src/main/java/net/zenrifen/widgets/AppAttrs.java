/*
 * Copies styleable and integer resource ids from the generated R class under nested names, so
 * widget code can read its custom XML attributes through AppAttrs. Each widget group has an int[]
 * of attribute ids, which is passed to obtainStyledAttributes. It is followed by int indexes into
 * that array, which are passed to the TypedArray getters. Anim holds one integer resource id.
 */
package net.zenrifen.widgets;

import net.zenrifen.drink_reminder.R;

/**
 * Resource ids of the widget attributes and values, declared in res/values/attrs.xml.
 */
public class AppAttrs {

    /**
     * A widget reads its attributes with obtainStyledAttributes(attrs, Styleables.RoundButton) and
     * then, for example, getBoolean(Styleables.RoundButton_rb_is_rounded, false). An index only
     * fits the array of its own group.
     */
    public static class Styleables {
        /**
         * This refers to the same array object as R, not a copy, so changing its elements also
         * changes R.styleable.AbstractButton.
         */
        public static final int[] AbstractButton = R.styleable.AbstractButton;
        /**
         * These values are positions within the AbstractButton array, not attribute ids. Pass them
         * to the TypedArray getters.
         */
        public static final int AbstractButton_ab_background_color = R.styleable.AbstractButton_ab_background_color;
        public static final int AbstractButton_ab_text_color = R.styleable.AbstractButton_ab_text_color;
        public static final int AbstractButton_ab_text_size = R.styleable.AbstractButton_ab_text_size;
        public static final int AbstractButton_ab_enabled = R.styleable.AbstractButton_ab_enabled;
        public static final int AbstractButton_ab_text_align = R.styleable.AbstractButton_ab_text_align;

        public static final int[] RoundButton = R.styleable.RoundButton;
        public static final int RoundButton_rb_is_icon_from_left = R.styleable.RoundButton_rb_is_icon_from_left;
        public static final int RoundButton_rb_is_rounded = R.styleable.RoundButton_rb_is_rounded;
        public static final int RoundButton_rb_icon_highlight = R.styleable.RoundButton_rb_icon_highlight;

        public static final int[] RoundCheckBox = R.styleable.RoundCheckBox;
        public static final int RoundCheckBox_rc_icon_checked = R.styleable.RoundCheckBox_rc_icon_checked;

        public static final int[] CircleButton = R.styleable.CircleButton;
        public static final int CircleButton_cb_color = R.styleable.CircleButton_cb_color;
        public static final int CircleButton_cb_stroke_color = R.styleable.CircleButton_cb_stroke_color;
        public static final int CircleButton_cb_stroke_width = R.styleable.CircleButton_cb_stroke_width;

        public static final int[] CircleCheckBox = R.styleable.CircleCheckBox;
        public static final int CircleCheckBox_ccb_checked_color = R.styleable.CircleCheckBox_ccb_checked_color;
        public static final int CircleCheckBox_ccb_stroke_width = R.styleable.CircleCheckBox_ccb_stroke_width;
        public static final int CircleCheckBox_ccb_text_size = R.styleable.CircleCheckBox_ccb_text_size;
        public static final int CircleCheckBox_ccb_text_color = R.styleable.CircleCheckBox_ccb_text_color;

        public static final int[] EllipseDecoration = R.styleable.EllipseDecoration;
        public static final int EllipseDecoration_ed_color = R.styleable.EllipseDecoration_ed_color;
        public static final int EllipseDecoration_ed_radius = R.styleable.EllipseDecoration_ed_radius;

        public static final int[] PagerIndicator = R.styleable.PagerIndicator;
        public static final int PagerIndicator_pi_color = R.styleable.PagerIndicator_pi_color;
        public static final int PagerIndicator_pi_active_color = R.styleable.PagerIndicator_pi_active_color;
        public static final int PagerIndicator_pi_radius = R.styleable.PagerIndicator_pi_radius;
        public static final int PagerIndicator_pi_margin = R.styleable.PagerIndicator_pi_margin;
        public static final int PagerIndicator_pi_active_index = R.styleable.PagerIndicator_pi_active_index;
        public static final int PagerIndicator_pi_size = R.styleable.PagerIndicator_pi_size;

        /**
         * Like every group above, the array comes first and each constant after it is an index
         * into that array.
         */
        public static final int[] LinearExpandablePanel = R.styleable.LinearExpandablePanel;
        public static final int LinearExpandablePanel_lep_children_always_visible = R.styleable.LinearExpandablePanel_lep_children_always_visible;
        public static final int LinearExpandablePanel_lep_collapsed = R.styleable.LinearExpandablePanel_lep_collapsed;
        public static final int LinearExpandablePanel_lep_animation_duration = R.styleable.LinearExpandablePanel_lep_animation_duration;
    }

    /**
     * Holds a plain resource id, not an index, so its value is read with
     * getResources().getInteger(AppAttrs.Anim.anim_quick).
     */
    public static class Anim {
        public static final int anim_quick = R.integer.anim_quick;
    }
}
