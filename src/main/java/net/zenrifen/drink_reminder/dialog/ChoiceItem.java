/*
 * Holds one option of a single-choice list as a key with an optional label and description;
 * equality and hashing depend only on the key.
 */
package net.zenrifen.drink_reminder.dialog;

/**
 * Single choice options item.
 */
public class ChoiceItem {
    public String key;
    public String label;
    public String description;

    public ChoiceItem() {
    }

    public ChoiceItem(String key) {
        this(key, null);
    }

    public ChoiceItem(String key, String label) {
        this(key, label, null);
    }

    public ChoiceItem(String key, String label, String description) {
        this.key = key;
        this.label = label;
        this.description = description;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null || getClass() != obj.getClass())
            return false;
        ChoiceItem choice = (ChoiceItem) obj;
        // Items with the same key but different labels count as equal, and a null key here throws
        // NullPointerException.
        return key.equals(choice.key);
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the key, so items work as set or map keys.
        return key.hashCode();
    }
}
