// Stand-in for google-http-client's JsonFactory: the Drive stand-in keeps metadata with
// org.json, so it carries nothing.
package com.google.api.client.json;

public class JsonFactory {
}
