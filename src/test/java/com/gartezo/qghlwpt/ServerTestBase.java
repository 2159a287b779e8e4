/*
 * Starts StandInServer once before a test class and stops it afterwards, so all tests in a class
 * share its accounts. await polls a condition every 10 ms for up to 10 seconds. Each time it idles
 * the main looper, so that callbacks posted from xUtils threads can run.
 */
package com.gartezo.qghlwpt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.robolectric.shadows.ShadowToast;

import stubs.StandInServer;

/** Starts the server stand-in for a test class; await() lets xUtils' callbacks reach the main thread. */
public abstract class ServerTestBase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start(StandInServer.DEFAULT_PORT);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    protected static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Fails with timed out instead of hanging when the condition never holds.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected static void awaitToast(String text) throws InterruptedException {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
        // Resetting means a later awaitToast for the same text needs a new toast, as when one
        // message is expected twice in a row.
        ShadowToast.reset();
    }
}
