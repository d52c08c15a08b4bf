/*
 * Builds one shared, static PopupManager at class load time, holding the five prompts in the order
 * they are listed here.
 */
package net.zenrifen.drink_reminder.prompts;

import java.util.Arrays;

import net.zenrifen.widgets.popup.PopupManager;

public class PromptList extends PopupManager{

    public static final PopupManager prompts = new PopupManager(Arrays.asList(
            new HelpTooltipPrompt(),
            new SyncPrompt(),
            new RateAppPrompt(),
            new RemoveAdsPrompt(),
            new WaterAppPrompt()
    ));
}
