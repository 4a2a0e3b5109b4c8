// Stand-in for the Google API client's HttpRequestInitializer (google-http-client): what a service's requests
// are set up with, here the account credential.
package com.google.api.client.http;

public interface HttpRequestInitializer {
}
