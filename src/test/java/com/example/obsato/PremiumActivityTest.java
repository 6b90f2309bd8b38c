/*
 * Tests the premium pack screen, PremiumActivity. It checks which product each pack button asks
 * the store for, how a returned purchase adds to the stored premium balance shown on the About
 * screen, and how the billing buttons behave before and after the store connection is reported.
 * Store requests are caught as the next activity started for a result. A purchase is simulated by
 * feeding that same intent back as an OK result.
 */
package com.example.obsato;

import static com.example.obsato.TestApp.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.obsato.mobile.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    @Rule
    public final TestApp app = new TestApp();

    /** Picks a pack, taps Buy, and returns what the store was asked for. */
    private static ShadowActivity.IntentForResult buy(PremiumActivity premium, int pack) {
        // A pack has to be selected before Buy is tapped.
        premium.findViewById(pack).performClick();
        premium.findViewById(R.id.buy_button).performClick();
        return shadowOf(premium).getNextStartedActivityForResult();
    }

    @Test
    public void packsAskTheStoreAndNothingIsPaid() {
        // idle after setup lets the store connection report arrive before any button is used.
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        idle();
        // The 25-message pack maps to pack01.
        assertEquals("pack01", buy(premium, R.id.btn_25_txt_msg_reminders).intent.getStringExtra("productId"));
        // The 250-message pack maps to pack02.
        assertEquals("pack02", buy(premium, R.id.btn_250_txt_msg_reminders).intent.getStringExtra("productId"));
        assertEquals("pack01 is not purchased", text(premium, R.id.titleTextView));
        assertEquals("com.anjlab.test.iab.subs1 is not subscribed", text(premium, R.id.subscriptionIdTextView));
        // With no result returned from the store, nothing is added to the premium balance.
        assertEquals(null, prefs().getString("RemainderForPremium", null));
        premium.findViewById(R.id.btn_close_goback).performClick();
        // Close leads back to the message list.
        next(premium, MessageActivity.class);
    }

    @Test
    public void packBoughtFromAboutAddsToTheBalanceShownThere() {
        // Starts with 3 premium messages, in the stored encoded form.
        prefs().edit().putString("RemainderForPremium", encodedPremium(3)).commit();
        MessageActivity list = launchList();
        list.findViewById(R.id.btn_about).performClick();
        AboutActivity about = next(list, AboutActivity.class);
        about.findViewById(R.id.btn_premium_msg_pack).performClick();
        PremiumActivity premium = next(about, PremiumActivity.class);
        ShadowActivity.IntentForResult store = buy(premium, R.id.btn_25_txt_msg_reminders);
        // The request intent doubles as the result data. pack01's 25 added to 3 gives 28, stored
        // in the same encoded form, and packid records pack1.
        shadowOf(premium).receiveResult(store.intent, Activity.RESULT_OK, store.intent);
        assertEquals(encodedPremium(28), prefs().getString("RemainderForPremium", null));
        assertEquals("pack1", prefs().getString("packid", null));
        assertEquals("pack01 is not purchased", text(premium, R.id.titleTextView));
        // The purchase starts a new About screen, which shows the new balance.
        assertEquals("Premium messages left: 28", text(next(premium, AboutActivity.class), R.id.txt_premium_msg_bal));

        store = buy(premium, R.id.btn_250_txt_msg_reminders);
        shadowOf(premium).receiveResult(store.intent, Activity.RESULT_OK, store.intent);
        // pack02 adds 250 to 28, giving 278.
        assertEquals(encodedPremium(278), prefs().getString("RemainderForPremium", null));
        assertEquals("pack2", prefs().getString("packid", null));
    }

    @Test
    public void billingButtonsWaitForInitialisationThenAskTheStandIn() {
        // the store's connection is reported once the main thread runs on after onCreate
        PremiumActivity premium = Robolectric.buildActivity(PremiumActivity.class).create().get();
        // Before idle, the purchase button only toasts that billing is not initialized.
        premium.findViewById(R.id.purchaseButton).performClick();
        assertEquals("Billing not initialized.", ShadowToast.getTextOfLatestToast());
        idle();
        premium.findViewById(R.id.productDetailsButton).performClick();
        // The product details button reports by toast that the store has no listing for pack01.
        assertEquals("pack01: no store listing on this host", ShadowToast.getTextOfLatestToast());
        premium.findViewById(R.id.subscribeButton).performClick();
        // Subscribe asks the store for the subscription product.
        ShadowActivity.IntentForResult store = shadowOf(premium).getNextStartedActivityForResult();
        assertEquals("com.anjlab.test.iab.subs1", store.intent.getStringExtra("productId"));
        premium.findViewById(R.id.purchaseButton).performClick();
        assertEquals("pack01", shadowOf(premium).getNextStartedActivityForResult().intent.getStringExtra("productId"));
        premium.findViewById(R.id.consumeButton).performClick();
        // Consume leaves pack01 shown as not purchased.
        assertEquals("pack01 is not purchased", text(premium, R.id.titleTextView));
        premium.findViewById(R.id.launchMoreButton).performClick();
        // More starts another activity, passing 2 as activity_num.
        assertEquals(2, shadowOf(premium).getNextStartedActivity().getIntExtra("activity_num", 0));
    }
}
