package org.quavero.app.safe.models;

/**
 * Reply of Norrilin/manageacuantdata.
 */
public class NorrilinResponse {
}
