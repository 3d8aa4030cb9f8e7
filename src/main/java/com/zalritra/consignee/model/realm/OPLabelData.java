/*
 * Realm-persisted row that pairs a label code with its display text under a long primary key; its
 * fields must stay in line with the OPLabelData table that MyMigration creates.
 */
package com.zalritra.consignee.model.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

public class OPLabelData extends RealmObject {

    @PrimaryKey
    private long id;
    private String labelCode;
    private String labelText;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getLabelCode() {
        return labelCode;
    }

    public void setLabelCode(String labelCode) {
        this.labelCode = labelCode;
    }

    public String getLabelText() {
        return labelText;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }
}
