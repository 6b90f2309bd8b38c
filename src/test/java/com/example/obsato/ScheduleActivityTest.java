/*
 * Tests the schedule screen, ScheduleActivity, which is reached from compose with a recipient, a
 * message, a repeat option and an occurrence count. Each test picks a date and time, taps Send and
 * then calls runTasks so that the upload runs. Results are read back from three places: the rows
 * in the Messages table, the messages the server accepted with their UTC send times, and the free
 * and premium balances in preferences. Rejections are checked as dialog text, together with an
 * empty table.
 */
package com.example.obsato;

import static com.example.obsato.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;

import com.obsato.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScheduleActivityTest {
    @Rule
    public final TestApp app = new TestApp();

    /** From the list: compose to 5551234567 with the given repeat and count, then tap button. */
    private static ScheduleActivity schedule(int repeatOption, String count, int button) {
        NewMessageActivity compose = compose();
        // The repeat row must be opened before one of its options can be tapped.
        compose.findViewById(R.id.repeatrelativeLayout).performClick();
        compose.findViewById(repeatOption).performClick();
        ((EditText) compose.findViewById(R.id.editNumOccurances)).setText(count);
        ((EditText) compose.findViewById(R.id.editText1)).setText("5551234567");
        ((EditText) compose.findViewById(R.id.msg_bar)).setText("Pay rent");
        // The send button that is tapped decides the time the schedule screen opens with, or
        // whether it sends at once.
        compose.findViewById(button).performClick();
        return next(compose, ScheduleActivity.class);
    }

    private static void pick(ScheduleActivity schedule, Calendar when) {
        ((DatePicker) schedule.findViewById(R.id.datePicker)).updateDate(
                when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        TimePicker time = schedule.findViewById(R.id.timePicker);
        // setHour takes the 0 to 23 hour whatever the locale's clock format, so the same call
        // works in 12-hour and 24-hour locales.
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
    }

    /** Picks when, taps Send and runs the upload. */
    private static void send(ScheduleActivity schedule, Calendar when) {
        pick(schedule, when);
        schedule.findViewById(R.id.btn_send_msg).performClick();
        runTasks();
    }

    /** The 15th of next month at 3:05 PM, local time. */
    private static Calendar nextMonthAfternoon() {
        // Next month keeps the pick in the future whatever today is. Setting day 15 after the
        // month add keeps the date valid in every month. Seconds and milliseconds are kept from
        // now.
        Calendar when = Calendar.getInstance();
        when.add(Calendar.MONTH, 1);
        when.set(Calendar.DAY_OF_MONTH, 15);
        when.set(Calendar.HOUR_OF_DAY, 15);
        when.set(Calendar.MINUTE, 5);
        return when;
    }

    /** Asserts that the server holds one message a step apart from first, each at its right UTC time. */
    private static void assertServerTimes(Calendar first, int field, int step, int count) throws Exception {
        // The server's time text is parsed in UTC, so the instant can be compared directly with
        // the local Calendar.
        SimpleDateFormat sent = new SimpleDateFormat("MMM-dd,-yyyy, hh:mm:ss a", Locale.US);
        sent.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The server must hold exactly count messages, one per occurrence, in the order they were
        // sent.
        assertEquals(count, server.accepted.size());
        for (int i = 0; i < count; i++) {
            Calendar expected = (Calendar) first.clone();
            expected.add(field, i * step);
            // Each accepted entry holds the number, the message text and the time text, in that
            // order.
            String[] message = server.accepted.get(i);
            assertEquals("5551234567", message[0]);
            assertEquals("Pay rent", message[1]);
            // The shift is the sent instant minus the expected one. Under a minute allows for the
            // seconds the pickers cannot set.
            long shift = sent.parse(message[2]).getTime() - expected.getTimeInMillis();
            assertTrue("occurrence " + i + " sent as " + message[2], Math.abs(shift) < 60_000);
        }
    }

    private static List<String> storedTimes() {
        List<String> times = new ArrayList<String>();
        try (SendMessageDatasqlHelper helper = new SendMessageDatasqlHelper(RuntimeEnvironment.getApplication());
             Cursor c = helper.getReadableDatabase().rawQuery("SELECT datentime FROM Messages ORDER BY _id", null)) {
            while (c.moveToNext()) {
                times.add(c.getString(0));
            }
        }
        return times;
    }

    @Test
    public void pastDateTimeShowsDialog() {
        ScheduleActivity schedule = schedule(R.id.repeatOptions_never, "1", R.id.btn_send_msg_schedule);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        pick(schedule, yesterday);
        schedule.findViewById(R.id.btn_send_msg).performClick();
        // A time in the past is refused with a dialog, and nothing is stored.
        assertEquals(schedule.getString(R.string.datetime_exceed_dialog), dialogText(R.id.select_date_txt));
        assertEquals(0, storedTimes().size());
    }

    @Test
    public void zeroOccurrencesNamesThePickedDateAsPastTheEnd() {
        // With every-day repeat and a count of 0, the dialog names the picked date itself as
        // falling past the end of the repeat.
        ScheduleActivity schedule = schedule(R.id.repeatOptions_everyday, "0", R.id.btn_send_msg_schedule);
        Calendar when = nextMonthAfternoon();
        pick(schedule, when);
        schedule.findViewById(R.id.btn_send_msg).performClick();
        String picked = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.US).format(when.getTime());
        assertEquals("Scheduled Date: " + picked + " Exceeds the End Repeat Date\n NotNever",
                dialogText(R.id.select_date_txt));
        assertEquals(0, storedTimes().size());
    }

    @Test
    public void monthlyRepeatStoresChargesAndSendsEachOccurrenceAtItsTime() throws Exception {
        ScheduleActivity schedule = schedule(R.id.repeatOptions_everymonth, "3", R.id.btn_send_msg_schedule);
        Calendar first = nextMonthAfternoon();
        send(schedule, first);
        List<String> stored = storedTimes();
        assertEquals(3, stored.size());
        for (int i = 0; i < 3; i++) {
            Calendar c = (Calendar) first.clone();
            c.add(Calendar.MONTH, i);
            // Stored times are local: month/day/ followed by the year modulo 100, then a 12-hour
            // time, so 15:05 reads 3:05pm.
            assertEquals(new SimpleDateFormat("MM/dd/").format(c.getTime()) + c.get(Calendar.YEAR) % 100 + " 3:05pm", stored.get(i));
        }
        // 7 is 10 less the three occurrences.
        assertEquals(7, prefs().getInt("RemainderForFree", 10));
        assertServerTimes(first, Calendar.MONTH, 1, 3);
        // After sending, the repeat choice stored under txt reads Never again.
        assertEquals("Never", prefs().getString("txt", null));
    }

    @Test
    public void yearlyRepeatKeepsItsDateAcrossLeapDays() throws Exception {
        ScheduleActivity schedule = schedule(R.id.repeatOptions_everyyear, "3", R.id.btn_send_msg_schedule);
        // February 10 of a year before a leap year: one step reaches the leap year, one leaves it
        Calendar first = nextMonthAfternoon();
        int year = first.get(Calendar.YEAR) + 1;
        // year % 4 is 0 to 3, so adding 3 - year % 4 gives the next year with remainder 3, the one
        // before a year divisible by four. For example, a year with remainder 1 moves up by 2.
        first.set(year + (3 - year % 4), Calendar.FEBRUARY, 10);
        send(schedule, first);
        assertServerTimes(first, Calendar.YEAR, 1, 3);
    }

    @Test
    @Config(qualifiers = "en-rGB")
    public void twentyFourHourLocaleSendsTheRightTime() throws Exception {
        ScheduleActivity schedule = schedule(R.id.repeatOptions_never, "1", R.id.btn_send_msg_schedule);
        Calendar first = nextMonthAfternoon();
        send(schedule, first);
        assertServerTimes(first, Calendar.DATE, 0, 1);
    }

    @Test
    public void schedulingAgainOnTheSameScreenSendsEachMessageOnce() {
        ScheduleActivity schedule = schedule(R.id.repeatOptions_never, "1", R.id.btn_send_msg_schedule);
        pick(schedule, nextMonthAfternoon());
        schedule.findViewById(R.id.btn_send_msg).performClick();
        // a second tap while the first upload is still waiting, then one after it has finished
        prefs().edit().putString("message", "Call mum").commit();
        // This second tap comes before runTasks, while the first upload is still waiting. Each
        // message must reach the server once, and the second one carries the message changed in
        // preferences.
        schedule.findViewById(R.id.btn_send_msg).performClick();
        runTasks();
        assertEquals(2, server.accepted.size());
        assertEquals("Pay rent", server.accepted.get(0)[1]);
        assertEquals("Call mum", server.accepted.get(1)[1]);
        prefs().edit().putString("message", "Pay rent").commit();
        // A third tap after the queue has run adds exactly one more message, and the table holds
        // all three rows.
        schedule.findViewById(R.id.btn_send_msg).performClick();
        runTasks();
        assertEquals(3, server.accepted.size());
        assertEquals(3, storedTimes().size());
    }

    @Test
    public void freeMessagesAreSpentBeforePremiumOnes() throws Exception {
        // Starts with one free message and five premium ones.
        prefs().edit().putInt("RemainderForFree", 1).putString("RemainderForPremium", encodedPremium(5)).commit();
        ScheduleActivity schedule = schedule(R.id.repeatOptions_everyweek, "3", R.id.btn_send_msg_schedule);
        Calendar first = nextMonthAfternoon();
        send(schedule, first);
        assertEquals(0, prefs().getInt("RemainderForFree", 10));
        // Three weekly occurrences take the single free message, then two premium ones, leaving 3.
        assertEquals(encodedPremium(3), prefs().getString("RemainderForPremium", null));
        assertServerTimes(first, Calendar.DATE, 7, 3);

        // with no free messages left, a one-off is charged to premium alone
        schedule = schedule(R.id.repeatOptions_never, "1", R.id.btn_send_msg_schedule);
        // The one-off costs one premium message, leaving 2, and the table holds the three weekly
        // rows plus this one.
        send(schedule, first);
        assertEquals(encodedPremium(2), prefs().getString("RemainderForPremium", null));
        assertEquals(4, storedTimes().size());
    }

    @Test
    public void sendNowStoresAndUploadsWithoutATap() {
        // The send-now button makes the schedule screen store and upload without a Send tap, which
        // costs one free message.
        schedule(R.id.repeatOptions_never, "1", R.id.btn_send_msg_now);
        runTasks();
        assertEquals(1, storedTimes().size());
        assertEquals(1, server.accepted.size());
        assertEquals(9, prefs().getInt("RemainderForFree", 10));
    }

    @Test
    public void serverDownWhileSendingToasts() {
        ScheduleActivity schedule = schedule(R.id.repeatOptions_never, "1", R.id.btn_send_msg_schedule);
        pick(schedule, nextMonthAfternoon());
        // The server is stopped after the time is picked. The row is still stored, but the upload
        // toasts a failure.
        server.stop();
        schedule.findViewById(R.id.btn_send_msg).performClick();
        runTasks();
        assertEquals("Failed due to no internet", ShadowToast.getTextOfLatestToast());
        assertEquals(1, storedTimes().size());
    }

    @Test
    public void outOfAllowanceOnTheScheduleScreenShowsTheBalance() {
        ScheduleActivity schedule = schedule(R.id.repeatOptions_never, "1", R.id.btn_send_msg_schedule);
        pick(schedule, nextMonthAfternoon());
        // The allowance is drained after the screen opened. The 0 in the dialog shows that the
        // balance is read when Send is tapped, and nothing is stored.
        prefs().edit().putInt("RemainderForFree", 0).commit();
        schedule.findViewById(R.id.btn_send_msg).performClick();
        assertEquals("The scheduled messages exceed your balance. Messages left: 0", dialogText(R.id.scheduled_exceeds_txt));
        assertEquals(0, storedTimes().size());
    }
}
