/*
 * Request body carrying the link id and accepted flag that the details screen sends when it
 * fetches a shared status.
 */
package org.quavero.app.safe.activities.statusreceive;

public class FetchStatusRequest {
    private String linkId;
    private boolean isAccepted;

    FetchStatusRequest(String linkId, boolean isAccepted) {
        this.linkId = linkId;
        this.isAccepted = isAccepted;
    }
}
