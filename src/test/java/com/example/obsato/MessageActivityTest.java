/*
 * Drives MessageActivity under Robolectric from the state the TestApp rule sets up. Rows are
 * written straight into the Messages table with save, then the list is launched and its rows,
 * permission handling, deletion and buttons are checked. Navigation is checked by taking the next
 * activity started from the current screen, so a test that expects nothing more started asserts
 * that the next intent is null. The compose button's reachability check depends on the rule's
 * server, and stopping that server turns the same tap into a toast.
 */
package com.example.obsato;

import static com.example.obsato.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obsato.mobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public final TestApp app = new TestApp();

    /**
     * Writes one Messages row with a fixed number and date. contactId goes into the photouri
     * column, and the first test expects the bundled contact picture for a row whose photouri is
     * empty.
     */
    private static void save(String name, String message, String contactId) {
        ContentValues v = new ContentValues();
        v.put("contactno", "0412345678");
        v.put("name", name);
        v.put("message", message);
        v.put("datentime", "12/17/26 3:05pm");
        v.put("photouri", contactId);
        // try-with-resources closes the helper after the insert, and closing the helper closes its
        // open database.
        try (SendMessageDatasqlHelper helper = new SendMessageDatasqlHelper(RuntimeEnvironment.getApplication())) {
            helper.getWritableDatabase().insert("Messages", null, v);
        }
    }

    /** The list with Ann's message saved first, then Bob's. */
    private static MessageActivity launchListOfTwo() {
        save("Ann", "Dentist at 4", "");
        save("Bob", "Pay rent", "");
        return launchList();
    }

    /**
     * getChildAt indexes laid-out child views, not adapter positions, so a position here matches a
     * row only while the list shows its first row at the top.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getChildAt(position).findViewById(id)).getText().toString();
    }

    @Test
    public void launchAsksForContactsThenListsMessagesNewestFirst() {
        MessageActivity list = launchListOfTwo();
        // The activity asks for contacts access at launch, and only the first permission of that
        // request is checked.
        assertEquals("android.permission.READ_CONTACTS",
                shadowOf(list).getLastRequestedPermission().requestedPermissions[0]);
        ListView rows = list.findViewById(R.id.list_recent_msgs);
        assertEquals(2, rows.getCount());
        // Bob was saved after Ann, so newest first puts Bob at position 0 and Ann at position 1.
        assertEquals("Bob", row(rows, 0, R.id.txt_msg_name));
        assertEquals("Pay rent", row(rows, 0, R.id.txt_msg_contents));
        assertEquals("12/17/26 3:05pm", row(rows, 0, R.id.txt_msg_datetime));
        assertEquals("Ann", row(rows, 1, R.id.txt_msg_name));
        ImageView picture = rows.getChildAt(0).findViewById(R.id.img_contacts);
        // An empty photouri must give the bundled drawable, which is identified by the resource it
        // was created from.
        assertEquals(R.drawable.img_contact_photo, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void contactPictureLookupIsClosed() {
        // Registers the fake contacts provider under the contacts authority, so the picture lookup
        // for contact id 42 reaches it and records its cursor in last.
        Robolectric.setupContentProvider(NewMessageActivityTest.Contacts.class, "com.android.contacts");
        save("Ann", "Dentist at 4", "42");
        launchList();
        // The activity must close the cursor it got once the picture has been read.
        assertTrue(NewMessageActivityTest.Contacts.last.isClosed());
    }

    @Test
    public void deniedContactsShowsToastThenBackGoesHomeAndCloses() {
        // setup takes the activity through create, start and resume before the permission answer
        // is delivered.
        ActivityController<MessageActivity> controller = Robolectric.buildActivity(MessageActivity.class).setup();
        MessageActivity list = controller.get();
        // -1 is PackageManager.PERMISSION_DENIED.
        list.onRequestPermissionsResult(100, new String[]{"android.permission.READ_CONTACTS"}, new int[]{-1});
        assertEquals("Until you grant the permission, we can,t display the contacts and messages",
                ShadowToast.getTextOfLatestToast());
        list.onBackPressed();
        // After a denial, Back must start the home screen, which is checked by its action and
        // category.
        Intent home = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertEquals(true, home.hasCategory(Intent.CATEGORY_HOME));
        // The controller drives the remaining lifecycle so that the activity is torn down through
        // destroy.
        controller.pause().stop().destroy();
    }

    @Test
    public void tappedMessageOpensInCompose() {
        MessageActivity list = launchListOfTwo();
        ListView rows = list.findViewById(R.id.list_recent_msgs);
        // Position 1 is Ann's row, the older of the two messages.
        rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
        NewMessageActivity compose = next(list, NewMessageActivity.class);
        assertEquals("Ann", text(compose, R.id.editText1));
        assertEquals("Dentist at 4", text(compose, R.id.msg_bar));
        // The tapped row's number reaches compose through the number preference, while the
        // recipient field itself shows the name.
        assertEquals("0412345678", prefs().getString("number", null));
    }

    @Test
    public void checkedRowsAreDeletedThenTheListReloadsOnce() {
        // Cy is saved before the two added by launchListOfTwo, so newest first the rows are Bob,
        // Ann, Cy, and checking positions 0 and 2 leaves only Ann.
        save("Cy", "Call mum", "");
        MessageActivity list = launchListOfTwo();
        ListView rows = list.findViewById(R.id.list_recent_msgs);
        rows.getChildAt(0).findViewById(R.id.cb_msg_select).performClick();
        rows.getChildAt(2).findViewById(R.id.cb_msg_select).performClick();
        list.findViewById(R.id.btn_del_msg).performClick();
        // Deleting starts a fresh MessageActivity, and the null next intent afterwards shows that
        // it was started only once.
        ListView after = next(list, MessageActivity.class).findViewById(R.id.list_recent_msgs);
        assertEquals(1, after.getCount());
        assertEquals("Ann", row(after, 0, R.id.txt_msg_name));
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void deleteWithNoMessagesToasts() {
        // With the table empty, the delete button only toasts.
        launchList().findViewById(R.id.btn_del_msg).performClick();
        assertEquals("No Messages to delete", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void composeOpensEmptyWithServerUpAndToastsWithItDown() {
        save("Ann", "Dentist at 4", "");
        MessageActivity list = launchList();
        ListView rows = list.findViewById(R.id.list_recent_msgs);
        rows.performItemClick(rows.getChildAt(0), 0, rows.getItemIdAtPosition(0));
        // Opening a saved message first fills compose. That started intent is drained so the next
        // intent read comes from the new-message button.
        shadowOf(list).getNextStartedActivity();
        list.findViewById(R.id.btn_new_msg).performClick();
        NewMessageActivity compose = next(list, NewMessageActivity.class);
        // The new-message button must open compose with empty fields, even right after a saved
        // message was opened.
        assertEquals("", text(compose, R.id.editText1));
        assertEquals("", text(compose, R.id.msg_bar));

        // With the server stopped, the reachability check fails and a toast appears instead of an
        // activity start.
        server.stop();
        list.findViewById(R.id.btn_new_msg).performClick();
        assertEquals("Please enable internet to create and send message", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void aboutShowsBothBalances() {
        // Sets seven free messages and 25 premium ones. The premium count is stored in the encoded
        // form that AboutActivity decodes, so both lines are expected to show plain counts.
        prefs().edit().putInt("RemainderForFree", 7).putString("RemainderForPremium", encodedPremium(25)).commit();
        MessageActivity list = launchList();
        list.findViewById(R.id.btn_about).performClick();
        AboutActivity about = next(list, AboutActivity.class);
        assertEquals("Free messages left: 7", text(about, R.id.txt_free_msg_bal));
        assertEquals("Premium messages left: 25", text(about, R.id.txt_premium_msg_bal));
    }
}
