package org.quavero.app.safe.models;

/**
 * Body of v2/insurance/set.
 */
public class InsuranceSetRequest {
}
