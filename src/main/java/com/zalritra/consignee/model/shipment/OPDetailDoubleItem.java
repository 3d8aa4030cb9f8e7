/*
 * Carries two title-and-subtitle text pairs, one for a left side and one for a right side, with
 * plain getters and setters and no checks; any field may be null.
 */
package com.zalritra.consignee.model.shipment;

public class OPDetailDoubleItem {

    private String leftTitle;
    private String leftSubtitle;
    private String rightTitle;
    private String rightSubtitle;

    /**
     * Arguments run left pair then right pair, title before subtitle in each, so swapping two
     * strings here silently swaps the values the getters return.
     */
    public OPDetailDoubleItem(String leftTitle, String leftSubtitle, String rightTitle, String rightSubtitle) {
        this.leftTitle = leftTitle;
        this.leftSubtitle = leftSubtitle;
        this.rightTitle = rightTitle;
        this.rightSubtitle = rightSubtitle;
    }

    public String getLeftTitle() {
        return leftTitle;
    }

    public void setLeftTitle(String leftTitle) {
        this.leftTitle = leftTitle;
    }

    public String getLeftSubtitle() {
        return leftSubtitle;
    }

    public void setLeftSubtitle(String leftSubtitle) {
        this.leftSubtitle = leftSubtitle;
    }

    public String getRightTitle() {
        return rightTitle;
    }

    public void setRightTitle(String rightTitle) {
        this.rightTitle = rightTitle;
    }

    public String getRightSubtitle() {
        return rightSubtitle;
    }

    public void setRightSubtitle(String rightSubtitle) {
        this.rightSubtitle = rightSubtitle;
    }
}
