// Stand-in for the Drive API service (google-api-services-drive): Drive's server can't be reached, so files().create
// keeps each uploaded file in a folder on this machine, <app files dir>/drive/<account>/<file name>.
package com.google.api.services.drive;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.nio.file.StandardCopyOption;

/**
 * The builder's initializer must be the account credential, since its context and selected account
 * name fix the one folder that every create call copies into.
 */
public class Drive {
    private final java.io.File folder;

    private Drive(GoogleAccountCredential credential) {
        folder = new java.io.File(new java.io.File(credential.getContext().getFilesDir(), "drive"),
                credential.getSelectedAccountName());
    }

    public Files files() {
        return new Files();
    }

    public class Files {
        public Create create(File metadata, FileContent content) {
            return new Create(metadata, content);
        }

        public class Create {
            private final File metadata;
            private final FileContent content;

            Create(File metadata, FileContent content) {
                this.metadata = metadata;
                this.content = content;
            }

            public File execute() throws IOException {
                java.io.File stored = new java.io.File(folder, metadata.getName());
                folder.mkdirs();
                java.nio.file.Files.copy(content.getFile().toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);
                // Unlike Drive, where the server assigns an id, the id here is just the file name,
                // so uploads with the same name overwrite one another and share one id.
                return metadata.setId(stored.getName());
            }
        }
    }

    public static final class Builder {
        private final HttpRequestInitializer initializer;

        public Builder(HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {
            this.initializer = initializer;
        }

        public Builder setApplicationName(String applicationName) {
            return this;
        }

        public Drive build() {
            return new Drive((GoogleAccountCredential) initializer);
        }
    }
}
