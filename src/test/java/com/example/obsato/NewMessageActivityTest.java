/*
 * Tests the compose screen, NewMessageActivity, under Robolectric. It covers contact picking and
 * typed-name matching against the fake Contacts provider, the repeat options and the occurrence
 * counter, the checks the send buttons make, the time each send button presets on the schedule
 * screen, and the promo code dialog. The provider is registered before each test. The TestApp rule
 * supplies the compose screen, the shared preferences and the server the promo code request goes
 * to. Values handed between screens are read back from the preference keys number, photouri and
 * occurance.
 */
package com.example.obsato;

import static com.example.obsato.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.obsato.mobile.R;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewMessageActivityTest {
    /** The device's contacts, the host's part: one contact, matched by name or number. */
    public static class Contacts extends ContentProvider {
        /**
         * Holds the cursor returned by the latest query that yielded a row, so MessageActivityTest
         * can check that the caller closed it. A filter query that matches nothing returns early
         * and leaves last unchanged.
         */
        static MatrixCursor last;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Columns follow whatever projection the caller asked for, so each query gets exactly
            // the fields it named, in that order.
            MatrixCursor cursor = new MatrixCursor(projection);
            String filter = uri.getLastPathSegment();
            // Filter URIs carry the typed text as their last path segment. Text that is not a
            // substring of the name plus plain digits yields an empty cursor: "5551234567" and
            // "Ann" match, while "Zed" does not. A non-filter URI, such as a picked contact's,
            // always gets the one row.
            if (uri.getPathSegments().contains("filter") && !"Ann Lee 5551234567".contains(filter)) {
                return cursor;
            }
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // Known columns get the formatted number, the name and contact id 42. Any other
                // requested column is null.
                row[i] = projection[i].equals(Phone.NUMBER) ? "+1 (555) 123-4567"
                        : projection[i].equals(Phone.DISPLAY_NAME) ? "Ann Lee"
                        : projection[i].equals(Phone.CONTACT_ID) ? "42" : null;
            }
            cursor.addRow(row);
            return last = cursor;
        }

        /**
         * Returning true reports that the provider loaded.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        /**
         * The provider takes no writes: insert returns null, and delete and update report zero
         * rows changed.
         */
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Rule
    public final TestApp app = new TestApp();

    @Before
    public void setUp() {
        // Registered under the contacts authority, so ContactsContract queries made by the
        // activity reach the fake.
        Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void pickedContactFillsNameAndNumber() {
        NewMessageActivity compose = compose();
        compose.findViewById(R.id.btn_contacts).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(compose).getNextStartedActivityForResult();
        // The contacts button starts a pick for a result. The reply is fed back as a phone data
        // URI with row id 7, and the fake answers it with its one row whatever the id.
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(compose).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(Phone.CONTENT_URI, "7")));
        assertEquals("Ann Lee", text(compose, R.id.editText1));
        // The picked number is stored as the provider gave it, formatting included, and the
        // contact id goes to photouri.
        assertEquals("+1 (555) 123-4567", prefs().getString("number", null));
        assertEquals("42", prefs().getString("photouri", null));
    }

    @Test
    public void typedNameOrNumberIsMatchedOnEnter() {
        NewMessageActivity compose = compose();
        View to = compose.findViewById(R.id.editText1);
        type(compose, R.id.editText1, "5551234567");
        // Enter on the recipient field triggers the lookup. Typed digits are matched through the
        // filter, and the field is then replaced by the contact's name.
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Ann Lee", text(compose, R.id.editText1));
        // The stored number is the typed digits, not the provider's formatted form.
        assertEquals("5551234567", prefs().getString("number", null));

        type(compose, R.id.editText1, "Zed");
        to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Zed", text(compose, R.id.editText1));
        // When nothing matches, the typed text stays as it was and the static flag reads 0.
        assertEquals(0, NewMessageActivity.flagContactSelected);
    }

    @Test
    public void repeatOptionAndOccurrenceCount() {
        NewMessageActivity compose = compose();
        // Tapping the repeat row shows the options. Picking one hides them again, shows its label
        // and marks it with the tick drawable.
        compose.findViewById(R.id.repeatrelativeLayout).performClick();
        assertEquals(View.VISIBLE, compose.findViewById(R.id.repeatOptionsLayout).getVisibility());
        compose.findViewById(R.id.repeatOptions_everyweek).performClick();
        assertEquals(View.GONE, compose.findViewById(R.id.repeatOptionsLayout).getVisibility());
        assertEquals("Every Week", text(compose, R.id.repeatselectedtxt));
        assertEquals(R.drawable.tick, shadowOf(compose.findViewById(R.id.imgCheckedTxtEveryweek).getBackground()).getCreatedFromResId());

        // The occurrence count starts at 1, so one Plus gives 2. Two Minus taps stop at 1 rather
        // than reaching 0, and each change is mirrored in the occurance preference.
        compose.findViewById(R.id.btnPlus).performClick();
        assertEquals("2", text(compose, R.id.editNumOccurances));
        assertEquals(2, prefs().getInt("occurance", 0));
        compose.findViewById(R.id.btnMinus).performClick();
        compose.findViewById(R.id.btnMinus).performClick();
        assertEquals("1", text(compose, R.id.editNumOccurances));
        assertEquals(1, prefs().getInt("occurance", 0));
    }

    @Test
    public void sendButtonsCheckTheRecipientRepeatAndAllowance() {
        NewMessageActivity compose = compose();
        // With the recipient empty, the one-hour button refuses before checking anything else.
        compose.findViewById(R.id.btn_send_msg_one_hr).performClick();
        assertEquals("Sorry ! No number found", ShadowToast.getTextOfLatestToast());
        type(compose, R.id.editText1, "12345");
        compose.findViewById(R.id.btn_send_msg_one_day).performClick();
        // "12345" has five digits, not ten.
        assertEquals("Invalid Number,Should be 10 digit number", ShadowToast.getTextOfLatestToast());
        type(compose, R.id.editText1, "55512345ab");
        compose.findViewById(R.id.btn_send_msg_one_week).performClick();
        // "55512345ab" is ten characters long but contains letters, so it gets a different toast
        // from the length check.
        assertEquals("Invalid Number,Please enter the valid number", ShadowToast.getTextOfLatestToast());

        compose.findViewById(R.id.repeatrelativeLayout).performClick();
        compose.findViewById(R.id.repeatOptions_everyday).performClick();
        // With every-day repeat and an empty occurrence count, the tap opens the set-both-values
        // dialog and starts no screen.
        type(compose, R.id.editNumOccurances, "");
        compose.findViewById(R.id.btn_send_msg_one_month).performClick();
        assertEquals("Please set both the values", dialogText(R.id.select_date_txt));
        assertNull(shadowOf(compose).getNextStartedActivity());

        // The free allowance is set to 0 before a fresh compose screen opens. A valid recipient
        // then meets the balance dialog, whose text ends with the 0 left.
        prefs().edit().putInt("RemainderForFree", 0).commit();
        compose = compose();
        type(compose, R.id.editText1, "5551234567");
        compose.findViewById(R.id.btn_send_msg_schedule).performClick();
        assertEquals(compose.getString(R.string.schedule_msg_exceeds) + "0", dialogText(R.id.scheduled_exceeds_txt));
    }

    @Test
    public void sendButtonsOpenTheScheduleScreenPreset() {
        // Each row holds a button, a Calendar field and an amount, and the schedule screen should
        // open preset to now plus that amount. For example, the one-week button is DATE plus 7,
        // and the plain schedule button is now itself.
        int[][] presets = {{R.id.btn_send_msg_schedule, Calendar.MINUTE, 0}, {R.id.btn_send_msg_one_hr, Calendar.HOUR, 1},
                {R.id.btn_send_msg_one_day, Calendar.DATE, 1}, {R.id.btn_send_msg_one_week, Calendar.DATE, 7},
                {R.id.btn_send_msg_one_month, Calendar.MONTH, 1}};
        for (int[] preset : presets) {
            NewMessageActivity compose = compose();
            type(compose, R.id.editText1, "5551234567");
            type(compose, R.id.msg_bar, "Pay rent");
            compose.findViewById(preset[0]).performClick();
            // expected is taken right after the tap, so it is close to the time the screen used
            // when it opened.
            Calendar expected = Calendar.getInstance();
            expected.add(preset[1], preset[2]);
            ScheduleActivity schedule = next(compose, ScheduleActivity.class);
            DatePicker date = schedule.findViewById(R.id.datePicker);
            TimePicker time = schedule.findViewById(R.id.timePicker);
            Calendar shown = Calendar.getInstance();
            // Rebuilds the preset moment from the pickers. Seconds and milliseconds remain those
            // of now, and the pickers hold whole minutes, which the two-minute tolerance absorbs.
            shown.set(date.getYear(), date.getMonth(), date.getDayOfMonth(), time.getHour(), time.getMinute());
            assertTrue("preset " + preset[1] + "+" + preset[2],
                    Math.abs(shown.getTimeInMillis() - expected.getTimeInMillis()) < 120_000);
        }
        // The recipient's digits are also left in the number preference.
        assertEquals("5551234567", prefs().getString("number", null));
    }

    @Test
    public void promoCodeRegistersOnceThenIsUsedAndNoAnswerIsAFailure() {
        NewMessageActivity compose = compose();
        // The same ID and code are submitted three times. The first is accepted, the second is
        // refused as already used, and the third, with the server stopped, is reported as having
        // no internet.
        for (String expected : new String[]{"Inserted successfully", "ID is already used", "Failed due to no internet"}) {
            if (expected.startsWith("Failed")) {
                server.stop();
            }
            compose.findViewById(R.id.txt_newmessage).performClick();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.enterID)).setText("ID-7731");
            ((EditText) dialog.findViewById(R.id.enterPC)).setText("SPRING");
            dialog.findViewById(R.id.btnSubmit).performClick();
            // Submit must close the dialog at once. The answer's toast is read only after runTasks
            // has run.
            assertEquals(false, dialog.isShowing());
            runTasks();
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }
    }
}
