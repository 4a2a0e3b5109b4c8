// Stand-in for the Google API client's FileContent (google-http-client): a local file as upload content.
package com.google.api.client.http;

import java.io.File;

public final class FileContent {
    private final String type;
    private final File file;

    public FileContent(String type, File file) {
        this.type = type;
        this.file = file;
    }

    public File getFile() {
        return file;
    }
}
