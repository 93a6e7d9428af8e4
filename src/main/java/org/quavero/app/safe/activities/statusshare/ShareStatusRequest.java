/*
 * Carries the link id, recipient phone number and share type for a share status call; only the
 * constructor sets them.
 */
package org.quavero.app.safe.activities.statusshare;

public class ShareStatusRequest {

    private String linkId, recipientPhoneNumber;
    private int shareType;

    public ShareStatusRequest(String linkId, String recipientPhoneNumber, int shareType) {
        this.linkId = linkId;
        this.recipientPhoneNumber = recipientPhoneNumber;
        this.shareType = shareType;
    }
}
