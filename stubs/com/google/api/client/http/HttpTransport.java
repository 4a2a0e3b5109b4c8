// Stand-in for the Google API client's HttpTransport (google-http-client): the stand-in Drive needs no network.
package com.google.api.client.http;

public abstract class HttpTransport {
}
