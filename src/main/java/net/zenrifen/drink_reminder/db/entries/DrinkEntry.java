/*
 * Holds one drink record: its time, a drink type id, an amount in millilitres, a label, and sync
 * fields (sync id, last-modified time and a deleted flag). It converts to string arrays of three
 * basic or six full fields, and the String[] constructor parses either form back, tolerating bad
 * fields by logging them. formatAmount turns the stored millilitres into the unit picked by a
 * metric id.
 */
package net.zenrifen.drink_reminder.db.entries;

import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

import net.zenrifen.drink_reminder.db.DefaultDrinkType;
import net.zenrifen.drink_reminder.db.DrinkTable;
import net.zenrifen.drink_reminder.db.Metric;
import net.zenrifen.drink_reminder.db.Table;
import net.zenrifen.widgets.WeightUtils;

public class DrinkEntry implements Serializable {


    private Long id = null;
    private String syncId = null;
    private Date date;
    private long amount = 0;
    /**
     * With nothing else setting it, the no-argument constructor and the copy constructor given
     * null keep WATER's id.
     */
    private long drinkTypeId = DefaultDrinkType.WATER.getId();
    private String label = "";
    /**
     * 0 means no modification time; the three-argument constructor sets the current time instead.
     */
    private Long lastModified = 0L;
    private boolean deleted = false;

    public DrinkEntry() {
        this.date = new Date();
    }


    public DrinkEntry(Date date, long drinkTypeId, long amount) {
        // Supplies an empty label, the current time as lastModified, not deleted, and a fresh sync
        // id from DrinkTable.generateSyncId.
        this(date, drinkTypeId, amount, "", System.currentTimeMillis(), false, DrinkTable.generateSyncId());
    }


    public DrinkEntry(Date date, long drinkTypeId, long amount, String label, Long lastModified, boolean deleted, String syncId) {
        this.date = date;
        this.drinkTypeId = drinkTypeId;
        this.amount = amount;
        this.label = label;
        this.lastModified = lastModified;
        this.deleted = deleted;
        this.syncId = syncId;
    }


    public DrinkEntry(DrinkEntry source) {
        // Copies only the drink type and amount and stamps the current time, so id and syncId stay
        // null; a null source gives an amount of 200 with the WATER default.
        this.date = new Date();
        if (source == null) {
            this.amount = 200;
        } else {
            this.drinkTypeId = source.getDrinkTypeId();
            this.amount = source.getAmount();
        }

    }

    public DrinkEntry(String[] s) {
        // On a parse failure date stays null, and getDateText then returns an empty string.
        try {
            this.date = Table.dateTimeMillisFormat.parse(s[0]);
        } catch (ParseException e) {
            Log.e("EC_DRINK_ENTRY", "Can not parse a date: " + s[0]);
        }
        // Each failed number parse is logged and leaves that field at its default; an array
        // shorter than 3 throws ArrayIndexOutOfBoundsException.
        try {
            this.amount = Long.parseLong(s[1]);
        } catch (NumberFormatException e) {
            Log.e("EC_DRINK_ENTRY", "Can not parse an amount: " + s[1]);
        }
        try {
            this.drinkTypeId = Long.parseLong(s[2]);
        } catch (NumberFormatException e) {
            Log.e("EC_DRINK_ENTRY", "Can not parse a drinkTypeId: " + s[2]);
        }
        // Only arrays of five or more entries carry lastModified and deleted, so a three-entry
        // toBasicArray result keeps 0 and false.
        if (s.length >= 5) {
            try {
                this.lastModified = Long.valueOf(s[3]);
            } catch (NumberFormatException e) {
                Log.e("EC_DRINK_ENTRY", "Can not parse a lastModified: " + s[3]);
            }
            this.deleted = "1".equals(s[4]);
        }
        // Only exactly six entries supply a sync id; a longer array also falls into the else
        // branch.
        if (s.length == 6) {
            syncId = s[5];
        } else {
            // without a stored sync id, the date text is used as one
            syncId = s[0];
        }
    }

    public String[] toBasicArray() {

        // The order date, amount, type id matches the indices the String[] constructor reads.
        return new String[]{getDateText(), "" + amount, "" + drinkTypeId};
    }


    public String[] toFullArray() {

        // The deleted flag is written as 1 or 0 to match the "1" check in the String[]
        // constructor, so this array round-trips all six fields.
        return new String[]{getDateText(), "" + amount, "" + drinkTypeId, "" + getLastModified(), isDeleted() ? "1" : "0", syncId};
    }

    public String formatAmount(int metricId) {
        double unitAmount = amount;
        // Ids other than the two imperial ones leave the amount in millilitres.
        if (metricId == Metric.IMPERIAL_UK.getId()) {
            unitAmount = WeightUtils.mlToUkOz(amount);
        } else if (metricId == Metric.IMPERIAL_US.getId()) {
            unitAmount = WeightUtils.mlToUsOz(amount);
        }
        int[] wholeAndTenths = WeightUtils.splitWholeAndTenths(unitAmount);
        // Rebuilds the number from its whole and tenths parts, e.g. [8, 4] becomes 8 + 4/10 = 8.4,
        // then prints one decimal using the default locale's separator.
        double res = 1.0 * wholeAndTenths[0] + (1.0 * wholeAndTenths[1]) / 10;
        return String.format("%.1f", res);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }


    public String getDateText() {
        return this.date != null ? Table.dateTimeMillisFormat.format(this.getDate()) : "";
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public long getAmount() {
        return amount;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }


    public long getDrinkTypeId() {
        return drinkTypeId;
    }

    public void setDrinkTypeId(long drinkTypeId) {
        this.drinkTypeId = drinkTypeId;
    }

    public String describe() {
        // The type id is cast to int for DefaultDrinkType.fromId, and the amount is always
        // formatted with metric id 1.
        String drinkName = DefaultDrinkType.fromId((int) this.getDrinkTypeId()).name();
        return getDateText() + " : " + drinkName + " = " + this.formatAmount(1) + " | " + syncId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Long getLastModified() {
        return lastModified;
    }

    public void setLastModified(Long lastModified) {
        this.lastModified = lastModified;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getSyncId() {
        return syncId;
    }

    public void setSyncId(String syncId) {
        this.syncId = syncId;
    }
}
