// Stand-in for Google Drive (com.google.android.gms.drive, a server): DriveResourceClient; each file is <id> plus <id>.meta (title, modified date, custom properties) in the folder.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.CustomPropertyKey;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class DriveResourceClient {

    private static final String PROPERTY = "property.";

    private final File folder;

    DriveResourceClient(File folder) {
        this.folder = folder;
    }

    /** MODE_READ_ONLY reads the file, MODE_WRITE_ONLY replaces it on commit */
    public Task<DriveContents> openFile(final DriveFile file, final int mode) {
        return Tasks.call(Drive.executor, () -> {
            File data = new File(folder, file.id);
            if (!data.exists()) {
                throw new FileNotFoundException("no drive file " + file.id);
            }
            if (mode == DriveFile.MODE_READ_ONLY) {
                return new DriveContents(file.id, new FileInputStream(data), null, null);
            }
            File temp = newTempFile();
            return new DriveContents(file.id, null, temp, new FileOutputStream(temp));
        });
    }

    /** the written contents become the file's, with the changes (if any) to its metadata */
    public Task<Void> commitContents(final DriveContents contents, final MetadataChangeSet changeSet) {
        return Tasks.call(Drive.executor, () -> {
            contents.out.close();
            moveInto(contents.temp, new File(folder, contents.id));
            writeMetadata(contents.id, changeSet);
            return null;
        });
    }

    public Task<DriveFolder> getRootFolder() {
        return Tasks.forResult(new DriveFolder());
    }

    public Task<DriveContents> createContents() {
        return Tasks.call(Drive.executor, () -> {
            File temp = newTempFile();
            return new DriveContents(null, null, temp, new FileOutputStream(temp));
        });
    }

    /** in the (root) folder with the given metadata and contents */
    public Task<DriveFile> createFile(final DriveFolder parent, final MetadataChangeSet changeSet, final DriveContents contents) {
        // The parent folder argument is ignored: each new file lands in the one local folder under
        // a fresh random id, whereas the Drive API files it under the given folder.
        return Tasks.call(Drive.executor, () -> {
            String id = UUID.randomUUID().toString();
            contents.out.close();
            moveInto(contents.temp, new File(folder, id));
            writeMetadata(id, changeSet);
            return new DriveFile(id);
        });
    }

    /** the metadata of every file that matches */
    public Task<MetadataBuffer> query(final Query query) {
        // Scans each .meta file in the local folder and keeps those that pass the query's own
        // matches method, whereas the Drive API evaluates the query on the server.
        return Tasks.call(Drive.executor, () -> {
            List<Metadata> found = new ArrayList<>();
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    String name = file.getName();
                    if (name.endsWith(".meta")) {
                        Metadata metadata = readMetadata(name.substring(0, name.length() - ".meta".length()));
                        if (query.matches(metadata)) {
                            found.add(metadata);
                        }
                    }
                }
            }
            return new MetadataBuffer(found);
        });
    }

    private File newTempFile() {
        return new File(folder, UUID.randomUUID() + ".tmp");
    }

    private static void moveInto(File from, File to) throws IOException {
        if (!from.renameTo(to)) {
            throw new IOException("can not move " + from + " to " + to);
        }
    }

    private Properties loadProperties(String id) throws IOException {
        Properties properties = new Properties();
        File file = new File(folder, id + ".meta");
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                properties.load(in);
            }
        }
        return properties;
    }

    /** applies the change set and stamps the modified date */
    private void writeMetadata(String id, MetadataChangeSet changeSet) throws IOException {
        // Only the title, custom properties and modified date are kept, so any other metadata the
        // Drive API stores is dropped here.
        Properties properties = loadProperties(id);
        if (changeSet != null) {
            if (changeSet.title != null) {
                properties.setProperty("title", changeSet.title);
            }
            for (Map.Entry<CustomPropertyKey, String> property : changeSet.customProperties.entrySet()) {
                CustomPropertyKey key = property.getKey();
                properties.setProperty(PROPERTY + key.getVisibility() + "." + key.getKey(), property.getValue());
            }
        }
        // The modified date comes from this machine's clock when the file is created or committed,
        // whereas the Drive API sets it on the server.
        properties.setProperty("modified", String.valueOf(System.currentTimeMillis()));
        File temp = newTempFile();
        try (OutputStream out = new FileOutputStream(temp)) {
            properties.store(out, null);
        }
        moveInto(temp, new File(folder, id + ".meta"));
    }

    private Metadata readMetadata(String id) throws IOException {
        Properties properties = loadProperties(id);
        Map<CustomPropertyKey, String> customProperties = new HashMap<>();
        for (String name : properties.stringPropertyNames()) {
            if (name.startsWith(PROPERTY)) {
                String[] parts = name.substring(PROPERTY.length()).split("\\.", 2);
                customProperties.put(new CustomPropertyKey(parts[1], Integer.parseInt(parts[0])), properties.getProperty(name));
            }
        }
        return new Metadata(new DriveId(id), properties.getProperty("title"),
                new Date(Long.parseLong(properties.getProperty("modified", "0"))), customProperties);
    }
}
