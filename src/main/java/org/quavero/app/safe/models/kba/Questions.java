package org.quavero.app.safe.models.kba;

/**
 * The questions of a KBA response.
 */
public class Questions {
}
