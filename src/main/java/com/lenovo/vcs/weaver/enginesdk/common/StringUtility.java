/*
 * Builds request URIs from their parts with the multi-argument URI constructor, which quotes
 * characters that are not legal in a URI. That constructor requires the path to be empty or to
 * start with "/", so "3rd_party_login" without a slash fails.
 */
package com.lenovo.vcs.weaver.enginesdk.common;

import java.net.URI;
import java.net.URISyntaxException;

public class StringUtility {

    /**
     * Builds scheme://host[path]. The path may be null (a bare host URI, as the logic modules use
     * for registration) and comes back unchanged from getPath(), so handlers can compare it with
     * "/x" literals.
     */
    public static URI generateUri(String scheme, String host, String path) {
        try {
            return new URI(scheme, host, path, null);
        } catch (URISyntaxException e) {
            // The checked URISyntaxException is rethrown unchecked, so the module constructors and
            // field initializers that call this need no try block.
            throw new IllegalArgumentException("Bad request uri: " + scheme + "://" + host + path, e);
        }
    }
}
