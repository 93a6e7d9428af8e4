/*
 * Holds a person's contact details and addresses in package-private fields with no accessors.
 */
package org.quavero.app.safe.models;

public class Person {

    int id;
    String name;
    String email;
    String phone;
    String dob;
    String gender;
    String photo_url;
    Address[] addresses;

}
