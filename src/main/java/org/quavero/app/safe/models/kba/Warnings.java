package org.quavero.app.safe.models.kba;

/**
 * The warnings of a KBA transaction.
 */
public class Warnings {
}
