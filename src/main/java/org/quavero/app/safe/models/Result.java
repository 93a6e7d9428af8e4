package org.quavero.app.safe.models;

/**
 * A result of the results calls.
 */
public class Result {
}
