package com.cynoro.cynoro2;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.cynoro.stub.PortalServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

/** Shared by the tests: the stand-in portal, the main looper, and the hosts file that points the portal's names here. */
public final class TestSupport {

    private static final Path HOSTS = Paths.get(System.getProperty("jdk.net.hosts.file"));
    private static String originalHosts;

    private TestSupport() {}

    public static void startServer() {
        PortalServer.ensureStarted();
    }

    /** A page load of that URL: the web screen's own client decides where it goes. */
    public static boolean followLink(WebViewActivity web, String url) {
        WebView view = web.findViewById(R.id.webView);
        return shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url);
    }

    /** Opens the web screen, follows the link and returns the intent of the screen it starts. */
    public static Intent openLink(String url) {
        startServer();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        followLink(web, url);
        return shadowOf(web).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds; Volley answers on its own threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Takes a host down: it now resolves to an address where nothing listens. */
    public static void hostDown(String host) throws Exception {
        if (originalHosts == null) originalHosts = new String(Files.readAllBytes(HOSTS), StandardCharsets.UTF_8);
        String hosts = new String(Files.readAllBytes(HOSTS), StandardCharsets.UTF_8)
                .replaceAll(" " + host.replace(".", "\\.") + "(?=\\s)", "");
        writeHosts(hosts.trim() + "\n127.0.0.2 " + host + "\n");
    }

    /** Brings every host back up. */
    public static void hostsUp() throws Exception {
        if (originalHosts != null) writeHosts(originalHosts);
    }

    /** Replaces the file in one step: a lookup on another thread never reads it half written. */
    private static void writeHosts(String text) throws Exception {
        Path next = HOSTS.resolveSibling("hosts.next");
        Files.write(next, text.getBytes(StandardCharsets.UTF_8));
        Files.move(next, HOSTS, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }
}
