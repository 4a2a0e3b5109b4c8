// Stand-in for the Google API client's JsonFactory (google-http-client).
package com.google.api.client.json;

public abstract class JsonFactory {
}
