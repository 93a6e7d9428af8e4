/*
 * A plain mutable holder for one contact row, filled by its setters with no checks, so any field
 * stays null until set.
 */
package org.quavero.app.safe.activities.statusshare;

import com.amulyakhare.textdrawable.TextDrawable;

/**
 * A device contact in the contact search list.
 */
public class ContactDTO {

    private String id;
    private String name;
    private String imagUri;
    /**
     * A ready TextDrawable stored beside the text fields; this class neither builds nor changes
     * it.
     */
    private TextDrawable roundNameDrawable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImagUri() {
        return imagUri;
    }

    public void setImagUri(String imagUri) {
        this.imagUri = imagUri;
    }

    public TextDrawable getRoundNameDrawable() {
        return roundNameDrawable;
    }

    public void setRoundNameDrawable(TextDrawable roundNameDrawable) {
        this.roundNameDrawable = roundNameDrawable;
    }
}
