// Stand-in for the Google API client's GsonFactory (google-http-client-gson).
package com.google.api.client.json.gson;

import com.google.api.client.json.JsonFactory;

public class GsonFactory extends JsonFactory {
}
