package org.quavero.app.safe.models.laboratory;

/**
 * A laboratory of the laboratory calls.
 */
public class Laboratory {
}
