package com.example.obsato;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import java.io.IOException;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import smsserver.SmsServer;

/** Starts the app as a user does, with the replacement server of stubs/ on this machine. */
public final class TestApp extends ExternalResource {
    static SmsServer server;
    private static PausedExecutorService tasks;

    @Override
    protected void before() throws IOException {
        start();
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** A fresh process: the replacement server up, static state as at first launch. */
    static void start() throws IOException {
        server = new SmsServer(0);
        Constants.host = Constants.adminHost = "http://127.0.0.1:" + server.port();
        NewMessageActivity.send_now = "schedule";
        NewMessageActivity.flagContactSelected = 0;
        tasks = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(tasks);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("newfile", 0);
    }

    static MessageActivity launchList() {
        MessageActivity list = Robolectric.buildActivity(MessageActivity.class).setup().get();
        shadowOf(list.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        list.onRequestPermissionsResult(100, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(list).clearNextStartedActivities();
        idle();
        return list;
    }

    /** The compose screen, opened from the list's compose button. */
    static NewMessageActivity compose() {
        MessageActivity list = launchList();
        list.findViewById(com.obsato.mobile.R.id.btn_new_msg).performClick();
        return next(list, NewMessageActivity.class);
    }

    /** Builds the activity that {@code from} started last, which must be of class cls. */
    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the AsyncTasks started so far, then what they post to the main thread. */
    static void runTasks() {
        tasks.runAll();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String dialogText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static String encodedPremium(int count) {
        return Long.toBinaryString(Long.parseLong(AboutActivity.encrypt_value + count));
    }
}
