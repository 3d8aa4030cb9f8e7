/*
 * Realm schema migration: on an upgrade from schema version 0 it creates the OPLabelData table
 * with a long primary key "id" and two string columns that match the OPLabelData model fields.
 */
package com.zalritra.consignee.model.realm;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.RealmMigration;
import io.realm.RealmSchema;

public class MyMigration implements RealmMigration {

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();

        // create new table
        if (oldVersion == 0) {
            schema.create("OPLabelData")
                    .addField("id", long.class, FieldAttribute.PRIMARY_KEY)
                    .addField("labelCode", String.class)
                    .addField("labelText", String.class);
        }
    }
}
