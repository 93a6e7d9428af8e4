// Stand-in for the PickImage library (com.vansuita.pickimage), which no registry serves: the picker's
// settings; the app uses the defaults.
package com.vansuita.pickimage.bundle;

public class PickSetup {
}
