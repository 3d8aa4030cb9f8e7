package com.zalritra.consignee.model.shipment;

/**
 * A titled comment row; the comment changes as the user types.
 */
public class OPCommentItem {

    private String title;
    private String comment;

    public OPCommentItem(String title, String comment) {
        this.title = title;
        this.comment = comment;
    }

    public String getTitle() {
        return title;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
