package org.quavero.app.safe.models.kba;

/**
 * One error of a KBA transaction.
 */
public class ErrorItem {
}
