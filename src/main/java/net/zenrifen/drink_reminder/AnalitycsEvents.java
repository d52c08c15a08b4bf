package net.zenrifen.drink_reminder;

public enum  AnalitycsEvents {

    // App theme is selected
    THEME_SELECT,
    // App theme is deselected
    THEME_DESELECT,


    SD_CARD_EXPORT,
    SD_CARD_IMPORT;
}
