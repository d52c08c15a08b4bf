// Stand-in for Google Drive (com.google.android.gms.drive, a server): Filters, builds query conditions.
package com.google.android.gms.drive.query;

public class Filters {

    /** the field equals the value */
    public static Filter eq(final SearchableField field, final Object value) {
        return metadata -> value.equals(field.valueOf(metadata));
    }

    /** the text field contains the value */
    public static Filter contains(final SearchableField field, final String value) {
        return metadata -> {
            Object text = field.valueOf(metadata);
            return text != null && text.toString().contains(value);
        };
    }
}
