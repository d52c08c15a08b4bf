// Stand-in for Google Drive (com.google.android.gms.drive, a server): Metadata of one file.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;

import java.util.Date;
import java.util.Map;

public class Metadata {

    private final DriveId driveId;
    private final String title;
    private final Date modifiedDate;
    private final Map<CustomPropertyKey, String> customProperties;

    Metadata(DriveId driveId, String title, Date modifiedDate, Map<CustomPropertyKey, String> customProperties) {
        this.driveId = driveId;
        this.title = title;
        this.modifiedDate = modifiedDate;
        this.customProperties = customProperties;
    }

    public Map<CustomPropertyKey, String> getCustomProperties() {
        return customProperties;
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public String getTitle() {
        return title;
    }

    /** a copy that stays valid once its buffer is released (these metadata are plain values already) */
    public Metadata freeze() {
        return this;
    }
}
