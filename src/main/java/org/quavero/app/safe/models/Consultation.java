package org.quavero.app.safe.models;

/**
 * Reply of consultation/{id}.
 */
public class Consultation {
}
