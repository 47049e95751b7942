/*
 * Runs under Configured, an application that writes the font path, the logging flag and the
 * logging tag into its manifest meta-data. It also clears the cached font provider and loggers
 * before FendatraApplication.onCreate reads them. The tests then check four things: that a
 * skeleton screen's status text carries the provider's typeface, and that ArabicTextView wraps its
 * text in directional marks. They also check that L logs under the manifest tag only while logging
 * is on, and that ImageViewLoading fetches and decodes a PNG served locally.
 */
package com.fendatra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.fendatra.LocalServer;
import com.fendatra.example.ExampleListActivity;
import com.fendatra.space.FendatraApplication;
import com.fendatra.space.FendatraSpace;
import com.fendatra.util.fonts.ResourcesFontProvider;
import com.fendatra.util.logging.L;
import com.fendatra.util.ui.ArabicTextView;
import com.fendatra.util.ui.ImageViewLoading;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.StandInServer;

/** The font, logging flag and tag named in the manifest's meta-data; the Arabic text view; the image view loading a URL. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LibraryViewsTest.Configured.class)
public class LibraryViewsTest {

    /** the application of a caller whose manifest names the font and turns logging on under its tag */
    public static class Configured extends FendatraApplication {
        @Override
        public void onCreate() {
            Bundle meta = new Bundle();
            meta.putString(FendatraSpace.PROPERTY_TYPEFACE, "fonts/Kaff-Regular.OTF");
            meta.putString(FendatraSpace.PROPERTY_LOGGING, "true");
            meta.putString(FendatraSpace.PROPERTY_LOGGING_TAG, "ray-lib");
            // Puts the bundle on the package info that the package manager hands out, so reads of
            // metaData see it. This must come before super.onCreate.
            shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).applicationInfo.metaData = meta;
            // The font provider and the four loggers are static and outlive an application within
            // one JVM. Clearing them makes them be built again from this meta-data.
            ReflectionHelpers.setStaticField(ResourcesFontProvider.class, "instance", null);
            for (String logger : new String[]{"verboseLog", "errorLog", "debugLog", "infoLog"}) {
                ReflectionHelpers.setStaticField(L.class, logger, null);
            }
            super.onCreate();
        }
    }

    @Test
    public void aSkeletonScreenShowsItsTextsInTheManifestsFont() throws Exception {
        LocalServer server = new LocalServer(null);
        // An empty list is enough, since only the screen's text views are needed.
        server.reply(200, "{\"items\": []}");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExampleListActivity.class)
                .putExtra(ExampleListActivity.EXTRA_URL, server.url("/names"));
        ExampleListActivity screen = Robolectric.buildActivity(ExampleListActivity.class, intent).setup().get();
        StandInServer.settle();
        server.stop();
        TextView status = screen.findViewById(R.id.textView_status);
        assertNotNull(status.getTypeface());
        // The view must hold the same Typeface object that the provider gives for that view, not
        // merely some typeface.
        assertSame(FendatraApplication.get().getFontProvider().getTypeface(status), status.getTypeface());

        ArabicTextView arabic = new ArabicTextView(screen);
        arabic.setText("مرحبا");
        // U+202B (right-to-left embedding) and U+202C (pop directional formatting) enclose the
        // text. contains allows other characters around them.
        assertTrue(arabic.getText().toString().contains("\u202Bمرحبا\u202C"));
    }

    @Test
    public void loggingFollowsItsFlagAndTag() {
        // Cleared so that only this test's entries are counted.
        ShadowLog.clear();
        L.d().log("shown");
        L.createE("ray-extra").log("also shown");
        // Replaces the application's space with one that has logging off. The next log is dropped,
        // so L checks the flag at the time it logs.
        ReflectionHelpers.setField(RuntimeEnvironment.getApplication(), "mSpace", new FendatraSpace.Builder().enableLogging(false, "ray-lib").build());
        L.createI("ray-extra").log("hidden");

        // Two entries: "shown" under ray-lib and "also shown" under ray-extra.
        assertEquals(2, ShadowLog.getLogs().stream().filter(log -> log.tag.startsWith("ray-")).count());
        ShadowLog.LogItem first = ShadowLog.getLogsForTag("ray-lib").get(0);
        assertEquals(Log.DEBUG, first.type);
        assertEquals("shown", first.msg);
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("ray-extra").get(0).type);
        assertFalse(ShadowLog.getLogs().stream().anyMatch(log -> "hidden".equals(log.msg)));
    }

    @Test
    public void anImageViewLoadsItsUrl() throws Exception {
        BufferedImage image = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 3 PNG is made in memory, so the server needs no file.
        ImageIO.write(image, "png", png);
        LocalServer server = new LocalServer(null);
        server.reply(200, "image/png", png.toByteArray());
        // ImageLoader must be initialised before the view asks it for a load.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));

        final Bitmap[] loaded = new Bitmap[1];
        ImageViewLoading view = new ImageViewLoading(RuntimeEnvironment.getApplication());
        view.setListener(new Loaded() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                loaded[0] = loadedImage;
            }
        });
        assertTrue(view.setImageDrawable(server.url("/photo.png")));
        // Returns true for a new URL; setting the same URL again returns false.
        assertFalse(view.setImageDrawable(server.url("/photo.png")));
        // Polls for up to 10 seconds, idling the main looper every 20 ms so that callbacks posted
        // to the main thread can run.
        for (long end = System.currentTimeMillis() + 10000; loaded[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        server.stop();
        assertNotNull(loaded[0]);
        assertEquals(4, loaded[0].getWidth());
        assertEquals(server.url("/photo.png"), view.getUrl());
    }

    /**
     * Gives empty bodies to the other callbacks. It stays abstract so each use supplies only
     * onLoadingComplete.
     */
    private abstract static class Loaded implements ImageLoadingListener {
        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }
}
