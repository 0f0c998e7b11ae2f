// Working replacement of LeanCloud's file: saving keeps the file's bytes in this JVM under a new URL.
package com.avos.avoscloud;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AVFile {
    // saved files by URL
    public static final Map<String, byte[]> files = new HashMap<>();
    private final String name;
    private final File file;
    private String url;

    private AVFile(String name, File file) {
        this.name = name;
        this.file = file;
    }

    public static AVFile withAbsoluteLocalPath(String name, String absoluteLocalPath) throws FileNotFoundException {
        File f = new File(absoluteLocalPath);
        if (!f.isFile()) throw new FileNotFoundException(absoluteLocalPath);
        return new AVFile(name, f);
    }

    public void saveInBackground(final SaveCallback callback) {
        // Reads and stores on the calling thread, unlike LeanCloud, which uploads in the
        // background; only the callback is posted.
        AVException e = null;
        try {
            byte[] bytes = Files.readAllBytes(file.toPath());
            url = "http://files.leancloud.example/" + UUID.randomUUID().toString().replace("-", "") + "/" + name;
            synchronized (files) {
                files.put(url, bytes);
            }
        } catch (IOException x) {
            e = new AVException(1, x.getMessage());
        }
        final AVException error = e;
        AVObject.post(() -> callback.done(error));
    }

    public String getUrl() {
        return url;
    }
}
