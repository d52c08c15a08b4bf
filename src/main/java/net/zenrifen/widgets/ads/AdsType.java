/*
 * Maps config type codes to ad kinds. fromCode matches codes exactly and throws
 * IllegalArgumentException for anything else, including null.
 */
package net.zenrifen.widgets.ads;

public enum AdsType {
    ADMOB ("admob"),
    EC_BANNER    ("banner"),
    EC_DIALOG       ("image");

    private final String code;

    AdsType(String code) {
        this.code = code;
    }

    public static AdsType fromCode(String code) {
        for (AdsType type : values()) {
            if (type.code.equals(code)) {
                return type;
            }
        }
        throw new IllegalArgumentException("can not find AdsType by code: \"" + code + "\"");
    }
}
