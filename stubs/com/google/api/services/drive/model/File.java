// Stand-in for the Drive API's file metadata (google-api-services-drive): name, MIME type, id.
package com.google.api.services.drive.model;

public final class File {
    private String id;
    private String name;
    private String mimeType;

    public String getId() {
        return id;
    }

    public File setId(String id) {
        this.id = id;
        return this;
    }

    public String getName() {
        return name;
    }

    public File setName(String name) {
        this.name = name;
        return this;
    }

    public File setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }
}
