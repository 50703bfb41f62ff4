/*
 * Percent-encodes spaces in a redirect's Location header, then lets DefaultRedirectHandler build
 * the URI from the rewritten header, since java.net.URI rejects a raw space.
 */
package com.teldetro.downloader.io;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.protocol.HttpContext;

import java.net.URI;

/**
 * Follows redirects whose Location holds raw spaces, writing them as %20 first.
 */
@SuppressWarnings("deprecation")
public class SpaceRedirectHandler extends DefaultRedirectHandler {

    @Override
    public URI getLocationURI(HttpResponse response, HttpContext context)
            throws ProtocolException {
        Header location = response.getFirstHeader("Location");
        if (location != null) {
            // The value is written back into the response so the parent reads it; other characters
            // pass unchanged.
            response.setHeader("Location", location.getValue().replace(" ", "%20"));
        }
        return super.getLocationURI(response, context);
    }
}
