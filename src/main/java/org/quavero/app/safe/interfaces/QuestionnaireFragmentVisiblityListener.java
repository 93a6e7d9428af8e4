/*
 * Told when a questionnaire fragment is shown or hidden.
 */
package org.quavero.app.safe.interfaces;

public interface QuestionnaireFragmentVisiblityListener {
    void onVisibleChange(boolean isVisible);
}
