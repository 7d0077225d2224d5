/*
 * Exercises in-app buying through JNIBridge and checks the effects in two places: the orders the
 * StubServer recorded, and the purchases the IabHelper double holds as owned or consumed. Each
 * test logs in as guest and waits for the store products, then buys with or without
 * IabHelper.payNextPurchase and reads NativeGame.calls for the game's callbacks. Network loss is
 * made by clearing the shadow ConnectivityManager's active network, and server loss by stopping
 * the StubServer and starting it again on the same port. The helpers until, sdkOrder, lastOrderId
 * and consumed poll and query that shared state.
 */
package com.rendatix.tsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.nornevel.sdk.util.billing.google.IabHelper;
import com.nornevel.sdk.util.billing.google.Purchase;
import com.rendatix.tsdk.example.GameActivity;
import com.rendatix.tsdk.example.GameTestBase;
import com.rendatix.tsdk.example.NativeGame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The "ghwIab" component from the game's side: store products, buying (cancelled, refused, paid)
 * and GhwIabReporter keeping a paid purchase whose report could not be made and sending it later.
 */
public class PaymentTest extends GameTestBase {

    /**
     * Prefix of every payment error callback; await returns the whole recorded call, such as
     * "nativeInvokePayError(SDK_NOT_INIT)".
     */
    private static final String PAY_ERROR = "nativeInvokePayError(";

    /**
     * Buying needs both a logged-in user and the store's product list, so each buying test waits
     * for both callbacks.
     */
    private static void loginAndAwaitStore() {
        JNIBridge.login("ghwGuest");
        await("nativeInvokeLoginSuccess(");
        await("nativeNotifyStoreProductsReady(");
    }

    /**
     * Polls the condition while idling the main looper, failing after 15 s with the native calls
     * seen so far.
     */
    private static void until(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no " + what + "; calls " + NativeGame.calls);
            }
            idle();
            sleep();
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Finds a server order by id; a missing order throws AssertionError so the test fails with the
     * id.
     */
    private static JSONObject sdkOrder(String orderId) {
        for (JSONObject o : server.sdkOrders()) {
            if (o.optString("orderId").equals(orderId)) {
                return o;
            }
        }
        throw new AssertionError("no SDK order " + orderId);
    }

    private static String lastOrderId() {
        List<JSONObject> orders = server.sdkOrders();
        // The newest order is last in the server's list; with no orders at all this throws
        // IndexOutOfBoundsException.
        return orders.get(orders.size() - 1).optString("orderId");
    }

    private static boolean consumed(String orderId) {
        for (Purchase p : IabHelper.getConsumedPurchases()) {
            // Matches the order id as a compact JSON fragment inside the developer payload, so it
            // only matches a payload written without spaces, such as "orderId":"123".
            if (p.getDeveloperPayload().contains("\"orderId\":\"" + orderId + "\"")) {
                return true;
            }
        }
        return false;
    }

    private static void setConnected(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Disconnected means no active network at all; connected means a Wi-Fi network in the
        // CONNECTED state.
        shadowOf(cm).setActiveNetworkInfo(!connected ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Billing not set up yet (just after the game's onCreate), or no user logged in: refused. */
    @Test
    public void buyBeforeBillingSetupOrLoginIsRefused() {
        NativeGame.calls.clear();
        // Only onCreate runs, so billing setup has not finished when the buy comes.
        Robolectric.buildActivity(GameActivity.class).create();
        JNIBridge.buyProduct("ghwIab", 1, "gold_100", "role-1");
        assertEquals("nativeInvokePayError(SDK_NOT_INIT)", await(PAY_ERROR));
        // After setup reports, billing is ready but no one has logged in, and the product list is
        // not loaded.
        await("nativeNotifySetupResult(");
        NativeGame.calls.clear();
        int orders = server.sdkOrders().size();
        JNIBridge.buyProduct("ghwIab", 1, "gold_100", "role-1");
        assertEquals("nativeInvokePayError(PRODUCT_ID_NOT_EXIST)", await(PAY_ERROR));
        // The refusal happens before an order is created on the server.
        assertEquals(orders, server.sdkOrders().size());
    }

    /** The list carries the store's fields once the store is ready; only products both sell are buyable. */
    @Test
    public void storeProductsReadyAfterLogin() throws Exception {
        assertFalse(JNIBridge.isStoreProductReady());
        // Before the store is ready the list is an empty string, not an empty JSON array.
        assertEquals("", JNIBridge.getProductListString());
        loginAndAwaitStore();
        assertTrue(JNIBridge.isStoreProductReady());
        JSONArray list = new JSONArray(JNIBridge.getProductListString());
        assertEquals(3, list.length());
        // gold_1200 comes from the server but the store does not sell it, so its store fields stay
        // empty.
        String[][] expected = {{"gold_100", "$0.99", "USD"}, {"gold_500", "$4.99", "USD"}, {"gold_1200", "", ""}};
        for (int i = 0; i < expected.length; i++) {
            JSONObject p = list.getJSONObject(i);
            assertEquals(expected[i][0], p.getString("productId"));
            assertEquals(expected[i][1], p.optString("priceText"));
            assertEquals(expected[i][2], p.optString("currencyCode"));
        }
        int orders = server.sdkOrders().size();
        // gold_9999 is unknown to both sides and gold_1200 is known only to the server; both are
        // refused and neither creates an order.
        for (String id : new String[]{"gold_9999", "gold_1200"}) {
            NativeGame.calls.clear();
            JNIBridge.buyProduct("ghwIab", 1, id, "role-1");
            assertEquals("nativeInvokePayError(PRODUCT_ID_NOT_EXIST)", await(PAY_ERROR));
        }
        assertEquals(orders, server.sdkOrders().size());
    }

    /** An unpaid store cancels the order on the server; a second buy while one is pending is refused. */
    @Test
    public void unpaidBuyIsCancelledAndLocksOtherBuys() throws Exception {
        loginAndAwaitStore();
        int orders = server.sdkOrders().size();
        JNIBridge.buyProduct("ghwIab", 1, "gold_100", "role-1");
        // The second buy comes while the first order is still pending, so it is refused with
        // CREATE_ORDER_FAIL.
        JNIBridge.buyProduct("ghwIab", 1, "gold_500", "role-1");
        assertEquals("nativeInvokePayError(CREATE_ORDER_FAIL)", await(PAY_ERROR));
        // Without payNextPurchase the store does not pay, and the first buy ends in a cancel.
        await("nativeInvokePayCancel(");
        // Only the first buy created a server order.
        assertEquals(orders + 1, server.sdkOrders().size());
        String orderId = lastOrderId();
        JSONObject order = sdkOrder(orderId);
        assertEquals("gold_100", order.getString("productId"));
        assertEquals("1", order.getString("serverId"));
        assertEquals("role-1", order.getString("extInfo"));
        // The cancel report reaches the server asynchronously, so its status is polled.
        until("cancel report", () -> "cancelled".equals(sdkOrder(orderId).optString("status")));
        assertTrue(IabHelper.getOwnedPurchases().isEmpty());
    }

    /** A paying store: success, the server's order paid with the store's transaction, the purchase consumed. */
    @Test
    public void paidBuySucceedsAndIsConsumed() throws Exception {
        loginAndAwaitStore();
        IabHelper.payNextPurchase();
        JNIBridge.buyProduct("ghwIab", 2, "gold_500", "role-2");
        await("nativeInvokePaySuccess(");
        String orderId = lastOrderId();
        JSONObject order = sdkOrder(orderId);
        assertEquals("gold_500", order.getString("productId"));
        assertEquals("paid", order.getString("status"));
        until("consume", () -> consumed(orderId));
        // The server stores the store's order id as the transaction id of the paid order.
        assertEquals(IabHelper.getConsumedPurchases().get(0).getOrderId(), order.getString("trxId"));
        assertTrue(IabHelper.getOwnedPurchases().isEmpty());
    }

    /** Paid while offline: the report is kept, the purchase stays owned, and the next buy of it sends it. */
    @Test
    public void paidReportKeptOfflineIsSentByNextBuy() throws Exception {
        loginAndAwaitStore();
        setConnected(false);
        IabHelper.payNextPurchase();
        JNIBridge.buyProduct("ghwIab", 1, "gold_100", "role-1");
        // The payment succeeded in the store, but the report could not be sent, so the game gets
        // ERROR_UNKNOWN.
        assertEquals("nativeInvokePayError(ERROR_UNKNOWN)", await(PAY_ERROR));
        String orderId = lastOrderId();
        // The server order stays "created", and the purchase stays owned because it is consumed
        // only after a report.
        assertEquals("created", sdkOrder(orderId).getString("status"));
        assertEquals(1, IabHelper.getOwnedPurchases().size());
        setConnected(true);
        NativeGame.calls.clear();
        int orders = server.sdkOrders().size();
        // The repeat buy still ends in ERROR_UNKNOWN for the game, but before that the kept report
        // is sent, the old order becomes paid and its purchase is consumed.
        JNIBridge.buyProduct("ghwIab", 1, "gold_100", "role-1");
        assertEquals("nativeInvokePayError(ERROR_UNKNOWN)", await(PAY_ERROR));
        until("resent report and consume", () -> consumed(orderId));
        assertEquals("paid", sdkOrder(orderId).getString("status"));
        // No new order was created for the repeat buy.
        assertEquals(orders, server.sdkOrders().size());
    }

    /** Paid while the server is down: the report is retried a minute later and the purchase then consumed. */
    @Test
    public void paidReportFailingIsRetriedLater() throws Exception {
        loginAndAwaitStore();
        int orders = server.sdkOrders().size();
        IabHelper.payNextPurchase();
        JNIBridge.buyProduct("ghwIab", 1, "gold_100", "role-1");
        // Without running the main looper: wait until the order is made and the store's answer
        // posted, then take the server down before the purchase is reported.
        long end = System.currentTimeMillis() + 15000;
        // The main looper is not idled here, so the store's answer stays queued; the loop waits
        // until the order exists and the billing thread has ended.
        while (server.sdkOrders().size() == orders || billingThreadAlive()) {
            assertTrue("no order", System.currentTimeMillis() < end);
            sleep();
        }
        String orderId = lastOrderId();
        // Stopping now makes the report of the already paid purchase fail.
        server.stop();
        assertEquals("nativeInvokePayError(ERROR_UNKNOWN)", await(PAY_ERROR));
        assertEquals(1, IabHelper.getOwnedPurchases().size());
        server = StubServer.start(18080);
        // Moves the paused main looper's clock on by 60 s, so the delayed retry runs against the
        // restarted server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        until("retried report and consume", () -> consumed(orderId));
        assertEquals(1, server.payResults().size());
        assertEquals(orderId, server.payResults().get(0).getString("orderId"));
        // Exactly one pay result reached the server, for this order, with reported set to 1.
        assertEquals(1, server.payResults().get(0).getInt("reported"));
    }

    private static boolean billingThreadAlive() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Matches the class itself and its nested or anonymous classes, whose names share this
            // prefix.
            if (t.getClass().getName().startsWith("com.nornevel.sdk.billing.GhwSdkGoogleIabImpl")) {
                return true;
            }
        }
        return false;
    }
}
