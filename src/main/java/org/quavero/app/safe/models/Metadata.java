/*
 * Empty package-private class with no fields or methods.
 */
package org.quavero.app.safe.models;

class Metadata {
}
