package org.quavero.app.safe.interfaces;

/**
 * Listener interface for showing a PDF file
 *
 */
public interface PDFViewListener {
    /**
     * Despite its name, pageCount is a boolean flag, not a number.
     */
    void showPdfFile(int index, boolean pageCount);
}
