package com.cynoro.cynoro2.links;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.qr_redere.QRActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.cynoro.cynoro2.ui.youtube.YoutubeActivity;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ScanAndWatchTest {

    private static QRActivity scan(Intent intent, String text) {
        QRActivity qr = Robolectric.buildActivity(QRActivity.class, intent).setup().get();
        qr.handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        return qr;
    }

    @Test
    public void bottomBarScanOpensPortalCodesWithTheMemberNumbers() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewActivity web = Web.open();
        for (String code : new String[] {"https://dclub.example/gift", "https://elsewhere.example/x"}) {
            web.findViewById(R.id.web_button_qr).performClick();
            ShadowActivity.IntentForResult asked = shadowOf(web).getNextStartedActivityForResult();
            QRActivity qr = scan(asked.intent, code);
            assertTrue(qr.isFinishing());
            shadowOf(web).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(qr).getResultIntent());
        }
        assertEquals("https://dclub.example/gift/1001/5555", Web.lastUrl(web));
    }

    @Test
    public void outlinkScanOffersTheTextInTheBrowser() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        WebViewActivity web = Web.open();
        Web.follow(web, "https://dclub.example/gmaster_qr");
        QRActivity qr = scan(shadowOf(web).getNextStartedActivity(), "shop.example/sale");
        assertEquals("shop.example/sale", shadowOf(Web.dialog()).getMessage());
        Web.press(Web.dialog(), DialogInterface.BUTTON_POSITIVE);
        Intent browser = shadowOf(qr).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/sale", browser.getDataString());
    }

    private static YoutubeActivity watch(WebViewActivity web, String url) {
        Web.follow(web, url);
        return Robolectric.buildActivity(YoutubeActivity.class, shadowOf(web).getNextStartedActivity()).setup().get();
    }

    @Test
    public void youtubeLinksCueTheVideoOrThePlaylist() {
        WebViewActivity web = Web.open();
        YoutubeActivity video = watch(web, "https://dclub.example/youtube_api/dQw4w9");
        YoutubeActivity list = watch(web, "https://dclub.example/youtube_list/PL123");
        assertEquals("dQw4w9", ((YouTubePlayerView) video.findViewById(R.id.ytPlayer)).getCuedVideo());
        assertEquals("PL123", ((YouTubePlayerView) list.findViewById(R.id.ytPlayer)).getCuedPlaylist());
        assertEquals("תנאי השימוש של Youtube", ((TextView) video.findViewById(R.id.ytubeTermsTV)).getText().toString());

        Web.follow(web, "https://dclub.example/youtube_api/");
        assertNull(shadowOf(web).getNextStartedActivity());
        assertTrue(Robolectric.buildActivity(YoutubeActivity.class).setup().get().isFinishing());
    }
}
