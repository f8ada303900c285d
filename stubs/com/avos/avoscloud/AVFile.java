// Stand-in for the hosted back end's Android SDK, written for this app: it keeps the data in
// memory in the app's own process (see stubs/ in the README).
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A file: save() copies its bytes into the stand-in's file store (a folder under java.io.tmpdir)
 * and getUrl() then gives a file:// URL of the stored copy.
 */
public class AVFile {
    private final String name;
    private final File source;
    private String url;

    AVFile(String name, String url) {
        this.name = name;
        this.source = null;
        this.url = url;
    }

    private AVFile(String name, File source) throws FileNotFoundException {
        if (!source.isFile()) {
            throw new FileNotFoundException(source.getPath());
        }
        this.name = name;
        this.source = source;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalFilePath) throws FileNotFoundException {
        return new AVFile(name, new File(absoluteLocalFilePath));
    }

    public static AVFile withFile(String name, File file) throws FileNotFoundException {
        return new AVFile(name, file);
    }

    public String getName() {
        return name;
    }

    /** null until saved. */
    public String getUrl() {
        return url;
    }

    public void save() throws AVException {
        if (url != null) {
            return;
        }
        File dir = new File(System.getProperty("java.io.tmpdir"), "avfiles");
        File stored = new File(dir, AVStore.newId());
        try {
            dir.mkdirs();
            Files.copy(source.toPath(), stored.toPath());
        } catch (IOException e) {
            throw new AVException(AVException.FILE_UPLOAD_FAILURE, "File upload failed: " + e);
        }
        url = "file://" + stored.getAbsolutePath();
    }
}
