/*
 * Runs a local HTTP server in place of the ad server: /ads answers with a fixed JSON body and
 * records each request, and /logo.png serves a small PNG. The system property adServerUrl carries
 * the server's base address. The first test follows home's request, the stored answer and the demo
 * screen built from it, then goes back to home. The second test shows that with no network nothing
 * is requested and the splash opens the demo. await polls with the main looper idled, because the
 * HTTP replies and the image load finish on other threads.
 */
package com.b01t.textreader.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.b01t.textreader.R;
import com.b01t.textreader.TestSupport;
import com.b01t.textreader.activities.DemoActivity;
import com.b01t.textreader.activities.MainActivity;
import com.b01t.textreader.activities.SplashActivity;
import com.bumptech.glide.Glide;
import com.common.module.storage.AppPref;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import app.ui.dialog.AdDataStore;

/** Home asks the ad server, stores its answer, and the demo screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class ServerAdsTest {
    private Application app;
    private HttpServer server;
    /**
     * The server's handler thread writes to this list while the test thread reads it, hence a
     * copy-on-write list.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();
    /**
     * Kept as a field so the stored answer can be compared with exactly what was served.
     */
    private String json;

    @Before
    public void setUp() throws Exception {
        // Resets Glide's process-wide instance so each test starts with a fresh one.
        Glide.tearDown();
        app = TestSupport.startApp();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // Port 0 lets the system pick a free port, and base is then built from the port actually
        // bound.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort() + "/";
        // buttonText holds two parts joined by "##": the demo shows the first part as the name and
        // the second as the button label.
        json = "{\"isError\":false,\"data\":[{\"adsOfThisCategory\":[{}]}],\"changeStatus\":{\"appLogo\":\"" + base
                + "logo.png\",\"description\":\"Reads your notes aloud\",\"buttonText\":\"Note Reader##Install\",\"playStoreUrl\":\"market://details?id=com.example.notes\"}}";
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8×8 RGB image encoded as PNG, used as the body of /logo.png.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        server.createContext("/ads", exchange -> {
            asked.add(exchange.getRequestURI().toString());
            answer(exchange, json.getBytes(StandardCharsets.UTF_8), "application/json");
        });
        server.createContext("/logo.png", exchange -> answer(exchange, png.toByteArray(), "image/png"));
        server.start();
        System.setProperty("adServerUrl", base);
    }

    /**
     * Headers must go out before the body, with a fixed length of body.length; closing the
     * response stream ends the exchange.
     */
    private static void answer(com.sun.net.httpserver.HttpExchange exchange, byte[] body, String type) throws java.io.IOException {
        exchange.getResponseHeaders().add("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty("adServerUrl");
    }

    /**
     * Runs up to 100 rounds of 100 ms, about 10 s, then asserts, so a condition that never comes
     * true fails the test instead of hanging it.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void homeStoresServerAdsAndOpensDemo() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Home finishes after it has stored the answer and started the demo, so isFinishing marks
        // that point.
        await(home::isFinishing);
        assertEquals("/ads?app_key=YOUR_APP_KEY", asked.get(0));
        assertTrue(AppPref.getInstance(app).getValue("isStatusChanged", false));
        // the models keep every field that was served
        assertEquals(JsonParser.parseString(json), JsonParser.parseString(AdDataStore.load(app)));

        // The demo is built from the very intent home started, so it gets whatever extras home
        // passed.
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("Note Reader", ((TextView) demo.findViewById(R.id.tvName)).getText().toString());
        assertEquals("Install", ((TextView) demo.findViewById(R.id.tvNavigate)).getText().toString());
        assertEquals("Reads your notes aloud", ((TextView) demo.findViewById(R.id.tvDescription)).getText().toString());
        ImageView logo = demo.findViewById(R.id.ivLogo);
        // The logo loads asynchronously from /logo.png, so the test waits for the drawable.
        await(() -> logo.getDrawable() != null);

        demo.findViewById(R.id.tvNavigate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.example.notes", shadowOf(demo).getNextStartedActivity().getDataString());
        demo.findViewById(R.id.tvSkip).performClick();
        // Skip starts home again with comeFromDemo set and finishes the demo.
        Intent back = shadowOf(demo).getNextStartedActivity();
        assertTrue(back.getBooleanExtra("comeFromDemo", false));
        assertTrue(demo.isFinishing());

        MainActivity again = Robolectric.buildActivity(MainActivity.class, back).setup().get();
        // Home opened from the demo asks the server a second time; the extra 500 ms and idle give
        // it time to finish if it were going to, and it must not.
        await(() -> asked.size() == 2);
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isFinishing());
    }

    @Test
    public void offlineNothingIsAskedAndSplashOpensDemo() {
        // The flag is preset as if an answer had already been stored. With no active network, home
        // sends no request and stays open, and the splash, after 10 s of looper time, opens the
        // demo.
        AppPref.getInstance(app).setValue("isStatusChanged", true);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(DemoActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(asked.isEmpty());
        assertFalse(home.isFinishing());
    }
}
