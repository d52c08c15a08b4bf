/*
 * Carries one drink type's id, name, name and icon references and hydration factor; values enter
 * only through the constructor and are read back through getters, since there are no setters.
 */
package net.zenrifen.drink_reminder.db.entries;

public class DrinkTypeEntry {
    /**
     * Leaves every field null, so each getter, getHydrationKf included, returns null.
     */
    public DrinkTypeEntry() {

    }

    public DrinkTypeEntry(Long id, String name, String nameRef, String iconRef, float hydrationKf) {
        this.id = id;
        this.name = name;
        this.nameRef = nameRef;
        this.iconRef = iconRef;
        this.hydrationKf = hydrationKf;
    }


    private Long id;
    private String name;
    private String nameRef;
    private String iconRef;
    private Float hydrationKf;


    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNameRef() {
        return nameRef;
    }

    public String getIconRef() {
        return iconRef;
    }

    public Float getHydrationKf() {
        return hydrationKf;
    }
}
