package org.quavero.app.safe.models;

/**
 * Reply of the allcount calls.
 */
public class ServerResponse {
}
