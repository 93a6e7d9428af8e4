/*
 * Holds the integer codes for the two test panel types, regular and extensive.
 */
package org.quavero.app.safe.api;

public class ApiConstants {


    public interface ITestPanelType {
        int REGULAR = 0;
        int EXTENSIVE = 1;
    }
}
