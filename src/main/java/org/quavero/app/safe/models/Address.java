/*
 * Package-private address fields, coordinates, phone and id, with no accessors.
 */
package org.quavero.app.safe.models;

public class Address {
    String label, street, street2, city;
    double latitude, longitude;
    String country, state, zip;
    String phone;
    int id;


}
