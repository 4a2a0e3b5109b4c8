// Stand-in for the Google API client's AndroidHttp (google-http-client-android).
package com.google.api.client.extensions.android.http;

import com.google.api.client.http.HttpTransport;

public final class AndroidHttp {
    public static HttpTransport newCompatibleTransport() {
        return new HttpTransport() {
        };
    }
}
