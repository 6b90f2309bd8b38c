/*
 * Checks under Robolectric that opening the helper's database creates the Messages table with
 * seven columns in a fixed order, and that a direct onUpgrade from 1 to 2 then adds a note column.
 */
package com.example.obsato;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SendMessageDatasqlHelperTest {
    private static List<String> columns(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(Messages)", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(1));
            }
        }
        return names;
    }

    @Test
    public void createsMessagesTableAndUpgradeFromVersion1AddsNote() {
        try (SendMessageDatasqlHelper helper = new SendMessageDatasqlHelper(RuntimeEnvironment.getApplication())) {
            SQLiteDatabase db = helper.getWritableDatabase();
            assertEquals("[_id, contactno, name, message, datentime, photouri, currentdate]", columns(db).toString());
            helper.onUpgrade(db, 1, 2);
            // Index 7 means note comes after all seven created columns.
            assertEquals("note", columns(db).get(7));
        }
    }
}
