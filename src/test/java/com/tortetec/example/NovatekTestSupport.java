package com.tortetec.example;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.tortetec.util.Util;
import com.zenvitor.util.ThreadPoolProxyFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import standin.NovatekCamera;

/** Starts the stand-in camera on loopback and points the app at it. */
public abstract class NovatekTestSupport {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    protected NovatekCamera cam;
    protected File card;

    @Before
    public void startCamera() throws Exception {
        card = tmp.newFolder("card");
        cam = new NovatekCamera().start(0, card);
        System.setProperty("brica.novatek.host", cam.host());
        System.setProperty("brica.novatek.eventport", String.valueOf(cam.eventPort()));
        Util.setDeciceIP(cam.host());
    }

    /** Lets the app's camera calls end before the camera goes away. */
    @After
    public void stopCamera() throws Exception {
        final ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadPoolProxyFactory.getNormalThreadPoolProxy();
        waitFor(() -> pool.getActiveCount() == 0);
        cam.stop();
    }

    /** Runs the main looper until cond holds (the app's camera calls run on worker threads). */
    protected static void waitFor(Callable<Boolean> cond) throws Exception {
        for (int i = 0; i < 600; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** A dialog button; its listener runs through the main looper. */
    protected static void click(android.app.Dialog dialog, int which) {
        ((android.app.AlertDialog) dialog).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
