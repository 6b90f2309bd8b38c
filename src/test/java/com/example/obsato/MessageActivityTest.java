package com.example.obsato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;


import com.obsato.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Test
    public void launchListsSavedMessagesNewestFirst() {
        SendMessageDatasqlHelper helper = new SendMessageDatasqlHelper(RuntimeEnvironment.getApplication());
        for (String name : new String[]{"Ann", "Bob"}) {
            ContentValues v = new ContentValues();
            v.put("contactno", "5551234567");
            v.put("name", name);
            v.put("message", "hi " + name);
            v.put("datentime", "12/17/26 3:05pm");
            v.put("photouri", "");
            helper.getWritableDatabase().insert("Messages", null, v);
        }
        MessageActivity activity = Robolectric.buildActivity(MessageActivity.class).setup().get();
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.list_recent_msgs);
        assertEquals(2, list.getCount());
        assertEquals("Bob", ((TextView) list.getChildAt(0).findViewById(R.id.txt_msg_name)).getText().toString());
    }
}
