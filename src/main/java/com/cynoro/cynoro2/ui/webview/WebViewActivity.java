/*
 * Hosts the app's web portal in a WebView and turns chosen page URLs into native screens, dialogs
 * and background requests. onCreate sets up the WebView, a WebViewClient that inspects every
 * finished page and every navigation, a WebChromeClient for permission prompts, the image chooser
 * and progress, and a download listener, then gives the start URL to the presenter. Connectivity
 * and server checks (isNetAviable, postServerCheck) gate most user actions and toggle an offline
 * image and a checklist button. Volley POSTs on one shared static queue fetch terms approval, quiz
 * data, company lists and ticket lists, and, for scanner admins, a chain of halls, members,
 * entrance lists and paged member images, each stored as a string through getDefaults/setDefaults.
 * Location sharing uses a GPS listener that removes itself after the first fix it accepts and
 * sends that fix as a map link through a messaging share URL.
 */
package com.cynoro.cynoro2.ui.webview;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.PermissionRequest;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;
import androidx.transition.TransitionManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.f2prateek.rx.preferences.RxSharedPreferences;
import com.cynoro.MyFirebaseMessagingService;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.data.DownloadRequest;
import com.cynoro.cynoro2.injection.component.ActivityComponent;
import com.cynoro.cynoro2.ui.attendance.AttendanceActivity;
import com.cynoro.cynoro2.ui.base.BaseActivity;
import com.cynoro.cynoro2.ui.car_accident.CarAccidentActivity;
import com.cynoro.cynoro2.ui.chat.ChatActivity;
import com.cynoro.cynoro2.ui.entry_check.OfflineActivity;
import com.cynoro.cynoro2.ui.events_history.EventsActivity;
import com.cynoro.cynoro2.ui.events_history.historyModel;
import com.cynoro.cynoro2.ui.fuel_calculator.CalculatorListActivity;
import com.cynoro.cynoro2.ui.fuel_calculator.FuelCalculatorActivity;
import com.cynoro.cynoro2.ui.gshot.gShotActivity;
import com.cynoro.cynoro2.ui.login.CompanyModule;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.qr_redere.InOutGoingQrScanerActivity;
import com.cynoro.cynoro2.ui.qr_redere.NetworkChangeReceiver;
import com.cynoro.cynoro2.ui.qr_redere.QRActivity;
import com.cynoro.cynoro2.ui.qr_ticked_code.QrTicketActivity;
import com.cynoro.cynoro2.ui.qr_ticked_code.QrTicketNoDataBaseActivity;
import com.cynoro.cynoro2.ui.quiz.ExamsModel;
import com.cynoro.cynoro2.ui.quiz.MainQuizList;
import com.cynoro.cynoro2.ui.quiz.QuizRulesActivity;
import com.cynoro.cynoro2.ui.send_whatsapp.SendWhatsappActivity;
import com.cynoro.cynoro2.ui.youtube.YoutubeActivity;
import com.cynoro.cynoro2.widget.ProgressView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;

import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements WebViewMvpView so the presenter can call back into loadUrl and hideCardAndHomeButton.
 * The presenter is attached in onCreate before the first URL is loaded and detached in onDestroy,
 * so callbacks are expected only between those two points.
 */
public class WebViewActivity extends BaseActivity implements WebViewMvpView {

    /**
     * Intent extra key written by newIntent and read twice in onCreate: once to load the start
     * URL, and once to fall back to onClickHome when the extra is null.
     */
    private static final String EXTRA_URL = "url";

    @BindView(R.id.webView) WebView webView;
    @BindView(R.id.webView_wrapper) ViewGroup webViewWrapper;
    @BindView(R.id.web_button_home) View homeButton;
    @BindView(R.id.web_button_card) View cardButton;
    @BindView(R.id.web_button_qr) View qrButton;
    @BindView(R.id.progress) ProgressView progress;

    /**
     * Filled through inject(ActivityComponent). onCreate and most handlers use it for the card
     * number, security number, history string, Firebase token, domain and navigation, so it must
     * be set before onCreate reaches the floating button listeners and presenter.attachView.
     */
    @Inject
    WebViewPresenter presenter;
    ConstraintLayout floatBtnCont;
    FloatingActionButton fabHistory, fabLogin;
    RxSharedPreferences rxPreferences;
    /**
     * Static handle on the most recently created instance, set in onCreate. The static helpers,
     * dialogs and Volley callbacks use it as their Context, so it must be assigned before the
     * first request or preference call.
     */
    static Context context;
    /**
     * One Volley queue shared by every post* method and kept across instances. It is created on
     * the first onCreate and reused after that, so every request below depends on onCreate having
     * run at least once.
     */
    private static RequestQueue queue;
    /**
     * Read only by the page-finished handler for the mb login page: while it is zero, the autofill
     * script also clicks the login button; any other value fills the fields only.
     */
    private int count = 0;
    /**
     * Preference keys for the scanner-admin data that postIsCanGetCheckList and its follow-up
     * requests store as JSON strings. KEY_PREF_MEMBER_ENTERACE_LISTS is used as a prefix, with a
     * hall id appended for each hall.
     */
    private static final String KEY_PREF_EVENTS = "KEY_PREF_EVENTS";
    private static final String KEY_PREF_HOTELS_LIST = "KEY_PREF_HOTELS_LIST";
    private static final String KEY_PREF_IS_ALL_LIST = "KEY_PREF_IS_ALL_LIST";
    private static final String KEY_PREF_MEMBERS = "KEY_PREF_MEMBERS";
    private static final String KEY_PREF_MEMBERS_IMAGES = "KEY_PREF_MEMBERS_IMAGES";
    private static final String KEY_PREF_MEMBER_ENTERACE_LISTS = "KEY_PREF_MEMBER_ENTERACE_LISTS";
    private static final String KEY_PREF_HALLS = "KEY_PREF_HALLS";
    private static final String KEY_PREF_IS_ADMIN_CHECK = "KEY_PREF_IS_ADMIN_CHECK";
    /**
     * Ticket list JSON and the local time string ("yyyy-MM-dd HH:mm:ss") at which a ticket request
     * was made; both postGetGroupTickets variants write the two together.
     */
    private static final String KEY_PREF_tickets_array = "ticket_group_array";
    private static final String KEY_PREF_tickets_post_time = "ticket_post_time";
    /**
     * Static connectivity receiver and its filter. onCreate registers the receiver on the
     * application context only while filter is null, so it stays registered across instances.
     * Sign-out unregisters it and sets both to null so the next onCreate registers it again.
     */
    static NetworkChangeReceiver networkChangeReceiver;
    static IntentFilter filter;
    /**
     * Set true when a location share starts and false by the loading dialog's Stop button.
     * onLocationChanged drops any fix that arrives while it is false.
     */
    private boolean continueGetLocatuin = true;
    /**
     * Makes sure the floating button layout is added to the WebView only once, on the first page
     * that finishes while online.
     */
    private boolean viewFloatingAdded = false;

    /**
     * Request code for the image chooser. mFilePathCallback holds the WebView's pending chooser
     * callback until onActivityResult answers it, with null meaning cancelled.
     */
    public static final int INPUT_FILE_REQUEST_CODE = 1000;
    private ValueCallback<Uri[]> mFilePathCallback;
    private ValueCallback<Uri> mUploadMessage;
    /**
     * Permission request code for storage. downloadRequest keeps a download waiting for that
     * permission and is saved in the instance state so it survives recreation.
     */
    private static final int REQUEST_WRITE_EXTERNAL = 2;
    private static final String KEY_DOWNLOAD_REQUEST = "download_request";
    private DownloadRequest downloadRequest;
    ImageView noNetImg;
    /**
     * Backup hosts that postServerCheck tries in this order after the primary host fails.
     */
    String[] domains = {"backup-one.example", "backup-two.example"};
    /**
     * Set by the result of the latest server check: true on any successful response, false on an
     * error.
     */
    boolean serverConected = false;
    /**
     * ArrayList to hold compnay keys list
     */
    private ArrayList<CompanyModule> companyKeysList;
    /**
     * Used by onActivityResult as the chooser result when RESULT_OK comes back with no data
     * Intent.
     */
    private String mCameraPhotoPath;
    /**
     * Created fresh for each location share and set to null again after the first fix is sent.
     * onDestroy and the Stop button check for null before they remove updates.
     */
    LocationManager locationManager;
    LocationListener locationListener;
    /**
     * Marks the user as a checklist scanner admin. onResume sets it from the stored flag and the
     * api_is_scan response sets it again. It controls whether entryCheckList is shown when offline
     * and whether offline_admin links and the checklist button open OfflineActivity.
     */
    boolean isCheckListScanner = false;
    @BindView(R.id.shareWhatsap) ImageView shareWhatsapp;
    /**
     * Last ticket page URL that finished loading; the share button reads it at click time and
     * sends it as the SMS body.
     */
    String lasturl = "";
    Button entryCheckList;
    /**
     * Builds the Intent that starts this screen; a null url makes onCreate go to the home page
     * instead.
     */
    public static Intent newIntent(Context context, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        return intent;
    }

    /**
     * Sets up all views, the WebView, its clients and the background work. Order matters: views
     * and the static context come first because the first server check and its callbacks use them,
     * and presenter.attachView comes before presenter.loadUrl.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        // Puts back a download that was waiting for storage permission, so
        // onRequestPermissionsResult can still finish it after the activity is recreated.
        if (savedInstanceState != null) {
            downloadRequest = savedInstanceState.getParcelable(KEY_DOWNLOAD_REQUEST);
        }
        LayoutInflater inflater = LayoutInflater.from(WebViewActivity.this);
        // The floating buttons are inflated with no parent. onPageFinished adds them to the
        // WebView once and then keeps them hidden on every page.
        final View layout = inflater.inflate(R.layout.floating_btn, null);
        // Reactive wrapper over the default preferences; postGetExamData reads the card number
        // through it.
        rxPreferences = RxSharedPreferences.create(PreferenceManager.getDefaultSharedPreferences(this));
        floatBtnCont = layout.findViewById(R.id.floatContainer);
        fabHistory = layout.findViewById(R.id.fabHistory);
        fabLogin = layout.findViewById(R.id.fabLogin);

        // Found before the first server check because its success and error callbacks change the
        // visibility of these two views.
        noNetImg = findViewById(R.id.noNetImg);
        entryCheckList = findViewById(R.id.entryCheckList);

        if (fabLogin != null) {
            fabLogin.setOnClickListener(view -> {
                Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                intent.putExtra("showBar", true);
                startActivity(intent);
            });
        }
        if (fabHistory != null) {
            // The history screen gets the stored history string and card number. Result code 20101
            // comes back in onActivityResult, where a "web_result" of card, qr or home starts the
            // matching action.
            fabHistory.setOnClickListener(view -> {
                Intent intent = new Intent(WebViewActivity.this, EventsActivity.class);
                intent.putExtra("history", presenter.getStrHistory());
                intent.putExtra("userID", presenter.getCardNumber());
                startActivityForResult(intent, 20101);
            });
        }

        shareWhatsapp = findViewById(R.id.shareWhatsap);
        if (shareWhatsapp != null) {
            shareWhatsapp.setVisibility(View.GONE);
        }

        // Registers the connectivity receiver only once per process, or again after sign-out has
        // set filter back to null.
        if (filter == null) {
            filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            networkChangeReceiver = new NetworkChangeReceiver();
            getApplicationContext().registerReceiver(networkChangeReceiver, filter);
        }

        // The static context has to be set before the queue is created and before postServerCheck,
        // because both use it.
        WebViewActivity.context = this;
        if (queue == null) queue = Volley.newRequestQueue(WebViewActivity.context);
        // First reachability check against the primary host. If it fails, postServerCheck moves on
        // through the backup domains.
        postServerCheck("portal-one.example");

        // Enables JavaScript, DOM storage, file and content access, saved form data, app cache and
        // cookies. The injected login scripts and the pages' own scripts need JavaScript.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setSaveFormData(true);
        webView.getSettings().setAppCacheEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        // Handles navigation. Network URLs return false so the WebView still loads them even after
        // a native screen has started, except quiz links with an id, which return true.
        // Non-network schemes go to the system.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // When offline nothing below runs, including the terms prompt and the login
                // autofill; isNetAviable has already shown the offline image.
                if (!isNetAviable()) { return; }
                if (webView != null) {
                    if (!viewFloatingAdded) {
                        webView.addView(layout);
                        viewFloatingAdded = true;
                    }
                    floatBtnCont.setVisibility(View.GONE);
                    if (shareWhatsapp != null) {
                        shareWhatsapp.setVisibility(View.GONE);
                    }

                    // Ticket pages show the share button unless the URL contains "mycard". For
                    // example, ".../tickets/55" shows it, and ".../tickets/mycard" keeps it hidden
                    // because the button was hidden just above.
                    if (!url.contains("mycard") && (url.contains("https://portal-one.example/qrtic") || url.contains("https://portal-one.example/tickets/"))) {
                        lasturl = url;
                        if (shareWhatsapp != null) {
                            shareWhatsapp.setVisibility(View.VISIBLE);
                            // The listener is set again on each matching page but reads lasturl
                            // only when clicked, so it always shares the most recently finished
                            // ticket URL.
                            shareWhatsapp.setOnClickListener(view1 -> {
                                try {
                                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                                    sendIntent.putExtra("sms_body", lasturl);
                                    // An "sms:" URI with no number opens the SMS app with the body
                                    // filled in and the recipient left for the user.
                                    sendIntent.setData(Uri.parse("sms:"));
                                    startActivity(sendIntent);
                                } catch (ActivityNotFoundException ex) {
                                    Log.d("Error", "Error");
                                }
                            });
                        }
                    }


                }
                // Until the "Terms_of_use" preference is non-empty, every finished page whose URL
                // lacks "new_req" opens the terms dialog, and that dialog cannot be cancelled.
                if (!url.contains("new_req")) {
                    final String terms_of_use = WebViewActivity.getDefaults("Terms_of_use", context);
                    if (terms_of_use.isEmpty()) {
                        termsAlertDialog();
                    }
                }
                if (url.contains("dclub") || url.contains("greenbook") || url.contains("dcbu")) {
                    // A studio link opens a key-code dialog filled with the last saved key. OK
                    // saves the typed key and loads the CRM URL with the key appended after
                    // "/crm/"; Cancel just closes.
                    if (url.contains("gmaster_studio")) {
                        onClickHome();
                        String key_code = WebViewActivity.getDefaults("gmaster_studio", WebViewActivity.context);
                        onClickHome();
                        AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.context);
                        final EditText edittext = new EditText(WebViewActivity.context);
                        builder.setTitle("Enter Your Key code");
                        edittext.setText(key_code);
                        builder.setView(edittext);
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                String keyCode = edittext.getText().toString();
                                WebViewActivity.setDefaults("gmaster_studio", keyCode, WebViewActivity.context);
                                onClickHome();
                                loadUrl("https://crm-studio.example/crm/" + keyCode);
                            }
                        });
                        builder.setNegativeButton("Cancel", null);
                        builder.show();
                    }
                }

                // On the mb login page, all cookies are cleared first (the API 21+ call, or the
                // older sync manager), then the saved credentials are injected. JSONObject.quote
                // turns each value into a quoted, escaped JavaScript string literal.
                if (url.contains("partner-site.example/mb")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        CookieManager.getInstance().removeAllCookies(null);
                    } else {
                        CookieSyncManager.createInstance(WebViewActivity.context);
                        CookieManager cookieManager = CookieManager.getInstance();
                        if (cookieManager != null) {
                            cookieManager.removeAllCookie();
                        }
                        CookieSyncManager.getInstance().sync();
                    }
                    final String username = WebViewActivity.getDefaults("greenbook_mb_username", WebViewActivity.context);
                    final String password = WebViewActivity.getDefaults("greenbook_mb_password", WebViewActivity.context);
                    // Injects only when both stored values are non-empty; getDefaults returns ""
                    // for missing keys, so a missing credential counts as empty.
                    if (!username.isEmpty() && !password.isEmpty()) {
                        if (count == 0) {
                            view.loadUrl("javascript:$(document).ready(function(){$('input[name=username]').val(" + JSONObject.quote(username) + ");$('input[name=password]').val(" + JSONObject.quote(password) + ");$('.login').click();});");
                        } else {
                            view.loadUrl("javascript:$(document).ready(function(){$('input[name=username]').val(" + JSONObject.quote(username) + ");$('input[name=password]').val(" + JSONObject.quote(password) + ");});");
                        }
                    } else {
                        // With no saved login, the dialog is opened with hasSavedLogin false, so
                        // Save also submits the form through the script.
                        alertGreenBookLoginDialog(false, view);
                    }
                } else if (url.contains("partner-site.example/?app=mb")) {
                    WebViewActivity.setDefaults("greenbook_mb_username", "", WebViewActivity.context);
                    WebViewActivity.setDefaults("greenbook_mb_password", "", WebViewActivity.context);
                    Toast.makeText(WebViewActivity.context, "המישתמש שגוי", Toast.LENGTH_LONG).show();
                    loadUrl("https://partner-site.example/mb");
                }
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (!isNetAviable()) { return false; }
                if (URLUtil.isNetworkUrl(url)) {
                    // Any network URL containing "google" is also opened in an external viewer and
                    // the portal goes home. Returning false still lets the WebView load the same
                    // URL.
                    if (url.contains("google")) {
                        Uri uri = Uri.parse(url);
                        // Check for https protocol or if no protocol, add https
                        if (!(url.startsWith("http://") || url.startsWith("https://")))
                            uri = Uri.parse("https://" + url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                        onClickHome();
                        return false;

                    } else if (url.contains("dclub") || url.contains("greenbook") || url.contains("dcbu")) {
                        if (url.contains("gshot")) {
                            onClickHome();
                            // Request code 10102 has no branch in onRequestPermissionsResult, so
                            // after permission is granted the link has to be opened again before
                            // the camera screen starts.
                            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(WebViewActivity.this,
                                                                  new String[] { Manifest.permission.CAMERA
                                                                  }, 10102);
                            } else {
                                String imgName = "";
                                if (url.contains("gshot/")) {
                                    // Splitting with limit -1 keeps an empty tail.
                                    // ".../gshot/pic1" gives imgName "pic1", and ".../gshot/"
                                    // gives "".
                                    imgName = url.split("gshot/", -1)[1];
                                }

                                Intent i = new Intent(WebViewActivity.this, gShotActivity.class);
                                i.putExtra("imgName", imgName);
                                startActivity(i);
                            }
                        }

                        if (url.contains("offline_admin")) {
                            // Only scanner admins get the offline screen; everyone else is just
                            // sent home.
                            if (isCheckListScanner) {
                                Intent intent = new Intent(WebViewActivity.this, OfflineActivity.class);
                                startActivity(intent);
                            }
                            onClickHome();
                        }

                        if (url.contains("youtube_api")) {
                            Intent intent = new Intent(WebViewActivity.this, YoutubeActivity.class);
                            if (url.contains("youtube_api/")) {
                                // Without a limit, split drops an empty tail, so
                                // ".../youtube_api/" gives a one-element array and nothing is
                                // started, while ".../youtube_api/abc" passes vid "abc" as a
                                // single video.
                                String[] arr = url.split("youtube_api/");
                                if (arr.length > 1 && arr[1] != null && !arr[1].isEmpty()) {
                                    intent.putExtra("vid", arr[1]);
                                    intent.putExtra("isList", false);
                                    startActivity(intent);
                                }
                            }
                            onClickHome();

                        }
                        if (url.contains("youtube_list")) {
                            Intent intent = new Intent(WebViewActivity.this, YoutubeActivity.class);
                            if (url.contains("youtube_list/")) {
                                // Same parsing as youtube_api, but isList is true, so the id is
                                // passed as a playlist.
                                String[] arr = url.split("youtube_list/");
                                if (arr.length > 1 && arr[1] != null && !arr[1].isEmpty()) {
                                    intent.putExtra("vid", arr[1]);
                                    intent.putExtra("isList", true);
                                    startActivity(intent);
                                }
                            }
                            onClickHome();
                        }
                        if (url.contains("quiz")) {
                            onClickHome();
                            // With a non-empty exam id after "quiz/", the exam is fetched and true
                            // cancels the WebView load. Otherwise the quiz list opens and the URL
                            // loads as usual.
                            if (url.contains("quiz/")) {
                                String[] uri = url.split("quiz/");
                                if (uri.length > 1 && uri[1] != null && !uri[1].isEmpty()) {
                                    postGetExamData(uri[1]);
                                    onClickHome();
                                    return true;
                                }
                            }
                            startActivity(new Intent(WebViewActivity.this, MainQuizList.class));
                            onClickHome();
                        }
                        // Same launch as the history floating button, with results returned under
                        // code 20101.
                        if (url.contains("history_memb")) {
                            Intent intent = new Intent(WebViewActivity.this, EventsActivity.class);
                            intent.putExtra("history", presenter.getStrHistory());
                            intent.putExtra("userID", presenter.getCardNumber());
                            startActivityForResult(intent, 20101);
                        } else if (url.contains("add_memb")) {
                            Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                            intent.putExtra("showBar", true);
                            startActivity(intent);
                            // Goes home through the presenter directly, without the connectivity
                            // gate that onClickHome adds.
                            presenter.onClickHome();
                        } else if (url.contains("chat/")) {
                            onClickHome();
                            // The part after "chat/" must have exactly five slash-separated
                            // segments: module, room, member, member secret and company.
                            // "chat/m/r/7/s/3" opens the chat, and "chat/m/r/7" opens nothing.
                            String[] arr = url.split("chat/", -1);
                            String[] arr2 = arr[1].split("/");
                            if (arr2.length == 5) {
                                Intent intent = new Intent(WebViewActivity.this, ChatActivity.class);
                                intent.putExtra("room_module", arr2[0]);
                                intent.putExtra("room_id", arr2[1]);
                                intent.putExtra("member_id", arr2[2]);
                                intent.putExtra("member_sec", arr2[3]);
                                intent.putExtra("company_id", arr2[4]);
                                startActivityForResult(intent, 20101);
                            }

                        } else if (url.contains("scan_booking/booking/")) {
                            onClickHome();
                            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(WebViewActivity.this,
                                                                  new String[] { Manifest.permission.CAMERA
                                                                  }, 10102);
                            } else {
                                // The scanner gets the whole booking URL and not a parsed id.
                                startActivity(new Intent(WebViewActivity.this, InOutGoingQrScanerActivity.class).putExtra("url", url));
                            }
                        } else if (url.contains("gmaster_congrats")) {
                            // Opens the congrats login dialog; on Enter it loads the start URL
                            // into this WebView.
                            alertGBCongratsLoginDialog(view);
                            presenter.onClickHome();
                        } else if (url.contains("gmaster_whatsapp")) {
                            onClickHome();
                            startActivity(new Intent(WebViewActivity.this, SendWhatsappActivity.class));
                        } else if (url.contains("attendance_module")) {
                            onClickHome();
                            startActivity(new Intent(WebViewActivity.this, AttendanceActivity.class));
                        } else if (url.contains("gmaster_qr")) {
                            onClickHome();
                            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(WebViewActivity.this,
                                                                  new String[] { Manifest.permission.CAMERA
                                                                  }, 10102);
                            } else {
                                startActivity(new Intent(WebViewActivity.this, QRActivity.class).putExtra("outlink", true));
                            }
                        } else if (url.contains("ticket_qr/")) {
                            onClickHome();
                            String[] uri = url.split("ticket_qr/", -1);
                            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(WebViewActivity.this,
                                                                  new String[] { Manifest.permission.CAMERA
                                                                  }, 10102);
                            } else {
                                startActivity(new Intent(WebViewActivity.this, QrTicketActivity.class).putExtra("group_id", uri[1]));
                            }
                        } else if (url.contains("ticket_qr_no_validation/")) {
                            onClickHome();
                            String[] uri = url.split("ticket_qr_no_validation/", -1);
                            if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions(WebViewActivity.this,
                                                                  new String[] { Manifest.permission.CAMERA
                                                                  }, 10102);
                            } else {
                                startActivity(new Intent(WebViewActivity.this, QrTicketNoDataBaseActivity.class).putExtra("group_id", uri[1]));
                            }
                        } else if (url.contains("ticket_group_id/")) {
                            onClickHome();
                            // Fetches tickets by the member's card number and stores them under
                            // the ticket keys.
                            postGetGroupTickets();
                        } else if (url.contains("calculator")) {
                            onClickHome();

                            JSONArray jsonArray = new JSONArray();
                            // A saved list that is non-empty and parses opens the list screen. An
                            // empty or unparsable value leaves an empty array, which opens the
                            // calculator.
                            String savedCalculations = getDefaults("calculatorArr", WebViewActivity.this);
                            try {
                                if (!savedCalculations.isEmpty()) {
                                    jsonArray = new JSONArray(savedCalculations);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            if (jsonArray.length() > 0) {
                                startActivity(new Intent(WebViewActivity.this, CalculatorListActivity.class));
                            } else {
                                startActivity(new Intent(WebViewActivity.this, FuelCalculatorActivity.class));
                            }
                        } else if (url.contains("car_accident")) {
                            onClickHome();
                            startActivity(new Intent(WebViewActivity.this, CarAccidentActivity.class));
                        } else if (url.contains("whatsapp_gps")) {
                            String id = "";
                            // With "/" after the marker, everything after "whatsapp_gps" becomes
                            // the id and all slashes are then removed.
                            // ".../whatsapp_gps/0501234567" gives "0501234567", and
                            // ".../whatsapp_gps/" gives "/", which becomes "" and so shares
                            // without a number.
                            String[] arr = url.split("whatsapp_gps");
                            if (url.contains("whatsapp_gps/")) {
                                id = arr[1];
                            }

                            onClickHome();
                            if (!id.isEmpty()) {
                                String finalId = id.replace("/", "");
                                onClickHome();
                                new AlertDialog.Builder(WebViewActivity.context)
                                        .setTitle("Enable Location Data")
                                        .setMessage("Enable Location Data to allow share your current location with the generated link.")
                                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // The loading dialog is shown first so its Stop
                                                // button can cancel. The manager and listener are
                                                // stored in fields before gpsBtnAction registers
                                                // them, because registration and removal both read
                                                // those fields.
                                                final AlertDialog loadingAlert;
                                                loadingAlert = loadingDialog();
                                                continueGetLocatuin = true;
                                                // Acquire a reference to the system Location Manager
                                                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                                // Define a listener that responds to location updates
                                                locationListener = new LocationListener() {
                                                    // The first fix accepted closes the dialog, sends
                                                    // the share, removes this listener and clears both
                                                    // fields, so a single share follows each Allow.
                                                    public void onLocationChanged(Location location) {
                                                        if (location == null) {
                                                            return;
                                                        }

                                                        if (!continueGetLocatuin) {
                                                            return;
                                                        }

                                                        loadingAlert.dismiss();
                                                        sendWhatsappLocation(finalId, "", location.getLatitude(), location.getLongitude());

                                                        //========= Remove Location Listners
                                                        locationManager.removeUpdates(locationListener);
                                                        locationManager = null;
                                                        locationListener = null;
                                                    }

                                                    public void onStatusChanged(String provider, int status, Bundle extras) {
                                                    }

                                                    public void onProviderEnabled(String provider) {
                                                    }

                                                    // When a provider is turned off, the location
                                                    // settings screen opens so the user can turn it on.
                                                    public void onProviderDisabled(String provider) {
                                                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        startActivity(intent);
                                                    }
                                                };

                                                // Register the listener with the Location Manager to receive location updates
                                                gpsBtnAction();
                                            }
                                        })
                                        .setNegativeButton("Deny", null)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            } else {
                                onClickHome();
                                new AlertDialog.Builder(WebViewActivity.context)
                                        .setTitle("Enable Location Data")
                                        .setMessage("Enable Location Data to allow share your current location with the generated link.")
                                        .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Same flow as the numbered branch, but the share
                                                // has no phone number, so the user picks the
                                                // recipient in the messaging app.
                                                final AlertDialog loadingAlert;
                                                loadingAlert = loadingDialog();
                                                continueGetLocatuin = true;
                                                // Acquire a reference to the system Location Manager
                                                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                                                // Define a listener that responds to location updates
                                                locationListener = new LocationListener() {
                                                    public void onLocationChanged(Location location) {
                                                        if (location == null) { return; }

                                                        if (!continueGetLocatuin) { return; }

                                                        loadingAlert.dismiss();
                                                        sendWhatsappLocation("", "", location.getLatitude(), location.getLongitude());

                                                        //========= Remove Location Listners
                                                        locationManager.removeUpdates(locationListener);
                                                        locationManager = null;
                                                        locationListener = null;
                                                    }

                                                    public void onStatusChanged(String provider, int status, Bundle extras) {}
                                                    public void onProviderEnabled(String provider) {}
                                                    public void onProviderDisabled(String provider) {
                                                        Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                                        startActivity(intent);
                                                    }
                                                };

                                                // Register the listener with the Location Manager to receive location updates
                                                gpsBtnAction();
                                            }
                                        })
                                        .setNegativeButton("Deny", null)
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        }
                    }
                    // Every network URL that reaches here returns false, so the WebView still
                    // loads it even when a native screen was opened above.
                    return false;
                } else {
                    // Non-network schemes such as tel: or mailto: go to whichever app handles
                    // them; true stops the WebView from trying. If no app can handle one, it is
                    // only logged.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        Log.d("Error", "Error");
                    }
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Shows the offline state only when the device has no connection; errors while
                // online are left to the WebView's default handling.
                if (!isNetAviable()) {
                    Toast.makeText(WebViewActivity.context, "Your Internet Connection May not be active", Toast.LENGTH_LONG).show();
                    noNetImg.setVisibility(View.VISIBLE);
                    if (isCheckListScanner) {
                        entryCheckList.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                runOnUiThread(() -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        new AlertDialog.Builder(WebViewActivity.this)
                                .setTitle("Permission request")
                                .setMessage(request.getOrigin() + "\n" + TextUtils.join(", ", request.getResources()))
                                .setPositiveButton("Allow", (dialog, which) -> request.grant(request.getResources()))
                                .setNegativeButton("Deny", (dialog, which) -> request.deny())
                                .setOnCancelListener(dialog -> request.deny())
                                .show();
                    }
                });
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
                contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
                contentSelectionIntent.setType("image/*");

                Intent[] intentArray;

                //create the selector choose app
                intentArray = new Intent[0];
                Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
                chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
                chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);
                WebViewActivity.this.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);

                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (webViewWrapper != null) {
                    TransitionManager.beginDelayedTransition(webViewWrapper);
                    progress.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                    progress.setProgress(newProgress);
                }

            }
        });

        // A page download is wrapped with its URL, content disposition and MIME type and goes
        // through downloadUrl's permission check.
        webView.setDownloadListener((url, userAgent, contentDisposition, mimetype, contentLength) -> downloadUrl(DownloadRequest.create(url, contentDisposition, mimetype)));

        // The view is attached before loading so the presenter can call loadUrl and
        // hideCardAndHomeButton right away.
        presenter.attachView(this);
        presenter.loadUrl(getIntent().getStringExtra(EXTRA_URL));

        TelephonyManager phoneMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

        // A random UUID followed by the current epoch milliseconds. It is generated on every
        // launch but stored only when no id is saved yet, so the first one stays for good.
        String uuid = UUID.randomUUID().toString() + "" + Calendar.getInstance().getTimeInMillis();
        setUserUUID(!getUserUUID().isEmpty() ? getUserUUID() : uuid);


        String userID = getUserUUID();
        // One-element array so the lambda can write to it. The Firebase listener runs later, so
        // the check below uses only the presenter token or the messaging service's static token;
        // the service token wins and is copied into the presenter.
        final String[] token = {""};
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(this, instanceIdResult -> token[0] = instanceIdResult.getToken());
        if (presenter.getFirebaseToken() != null && !presenter.getFirebaseToken().isEmpty()) {
            token[0] = presenter.getFirebaseToken();
        }
        if (MyFirebaseMessagingService.myToken != null && !MyFirebaseMessagingService.myToken.isEmpty()) {
            token[0] = MyFirebaseMessagingService.myToken;
            presenter.setFirebaseToken(MyFirebaseMessagingService.myToken);
        }

        // The QR button is shown only when the presenter holds both a security number and a card
        // number.
        if (presenter.getSecurityNumber() != null && presenter.getCardNumber() != null) {
            getQrButton().setVisibility(View.VISIBLE);
        } else {
            getQrButton().setVisibility(View.GONE);
        }

        // Registers the device token against the user id only when a token was already available
        // at this point.
        if (!token[0].isEmpty() && !userID.isEmpty()) {
            presenter.myPostRequest(userID, token[0]);
        }

        postReqCompanyKeysList();
        // A null start URL means nothing was loaded, so the home page is requested instead.
        if (getIntent().getStringExtra(EXTRA_URL) == null) {
            onClickHome();
        }

        try {
            // Asks whether this member is a checklist scanner; the "mid" field carries the card
            // number.
            JSONObject jo = new JSONObject();
            jo.put("mid", presenter.getCardNumber());
            postIsCanGetCheckList(jo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Fetches the tickets of one group. The body is a JSON object with a fixed all-zero last_date
     * and the group id, UTF-8 encoded and Base64'd with DEFAULT flags. On status "success" and
     * code "0002" it stores the list and the local time of the request, not of the response.
     */
    private void postGetGroupTickets(String groupId) {
        Date c = Calendar.getInstance().getTime();
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(c);
        JSONObject obj = new JSONObject();
        try {
            obj.put("last_date", "0000-00-00 00:00:00");
            obj.put("group_id", groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataS = Base64.encodeToString(obj.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=api_qr_tickets_list",
                                             response -> {
                                                 // The fixed marker string is removed wherever it
                                                 // appears before the text is parsed as JSON.
                                                 if (response.contains("ï»¿")) {
                                                     response = response.replace("ï»¿", "");
                                                 }
                                                 try {
                                                     JSONObject responseObj = new JSONObject(response);
                                                     String status = responseObj.getString("status");
                                                     String code = responseObj.getString("code");
                                                     if (status.equals("success") && code.equals("0002")) {
                                                         setDefaults(KEY_PREF_tickets_array, responseObj.getJSONArray("list").toString(), WebViewActivity.this);
                                                         setDefaults(KEY_PREF_tickets_post_time, formattedDate, WebViewActivity.this);
                                                         Toast.makeText(WebViewActivity.this, "Update List Finished", Toast.LENGTH_LONG).show();
                                                     }
                                                 } catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             },
                                             error -> Log.d("Error.Response", error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "TICKETS_API_KEY");
                params.put("info", dataS);
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Same request and storage as the group variant, but keyed by member_id, the card number, on
     * the by-member endpoint; both variants overwrite the same two preferences.
     */
    private void postGetGroupTickets() {
        Date c = Calendar.getInstance().getTime();
        String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(c);
        JSONObject obj = new JSONObject();
        try {
            obj.put("last_date", "0000-00-00 00:00:00");
            obj.put("member_id", presenter.getCardNumber());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String dataS = Base64.encodeToString(obj.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=api_qr_tickets_list_by_mid",
                                             response -> {
                                                 if (response.contains("ï»¿")) {
                                                     response = response.replace("ï»¿", "");
                                                 }
                                                 try {
                                                     JSONObject responseObj = new JSONObject(response);
                                                     String status = responseObj.getString("status");
                                                     String code = responseObj.getString("code");
                                                     if (status.equals("success") && code.equals("0002")) {
                                                         setDefaults(KEY_PREF_tickets_array, responseObj.getJSONArray("list").toString(), WebViewActivity.this);
                                                         setDefaults(KEY_PREF_tickets_post_time, formattedDate, WebViewActivity.this);
                                                         Toast.makeText(WebViewActivity.this, "Update List Finished", Toast.LENGTH_LONG).show();
                                                     }
                                                 } catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             },
                                             error -> Log.d("Error.Response", error.toString())) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "TICKETS_API_KEY");
                params.put("info", dataS);
                return params;
            }
        };
        queue.add(sr);
    }


    @Override
    protected void onResume() {
        super.onResume();
        String isAdmin = WebViewActivity.getDefaults(KEY_PREF_IS_ADMIN_CHECK, context);
        // Only the exact stored string "true" turns on scanner mode; a missing key or any other
        // value turns it off.
        if (isAdmin.isEmpty()) {
            isCheckListScanner = false;
        } else {
            if (isAdmin.equals("true")) {
                isCheckListScanner = true;
            } else {
                isCheckListScanner = false;
            }
        }

        noNetImg = findViewById(R.id.noNetImg);
        noNetImg.setVisibility(View.VISIBLE);

        entryCheckList = findViewById(R.id.entryCheckList);
        // The checklist button opens the offline screen only for scanner admins.
        entryCheckList.setOnClickListener(v -> {
            if (isCheckListScanner) {
                startActivity(new Intent(WebViewActivity.this, OfflineActivity.class));
            }
        });

        isNetAviable();
    }


    /**
     * Needs locationManager and locationListener to be set already. If neither fine nor coarse
     * location is held, both are requested with code 1200 (on API 23+), and
     * onRequestPermissionsResult calls back here once the first one is granted. Otherwise GPS
     * updates start at a 100 ms minimum interval and 0 m minimum distance.
     */
    private void gpsBtnAction() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 1200);
            }
        } else {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, locationListener);
        }
    }


    /**
     * Lets onCreate show or hide the QR button based on the stored card and security numbers.
     */
    public View getQrButton() {
        return qrButton;
    }

    @Override
    protected void onDestroy() {

        webView.setWebChromeClient(null);
        if (locationManager != null) locationManager.removeUpdates(locationListener);
        presenter.detachView();
        super.onDestroy();
    }

    @Override
    protected void inject(ActivityComponent activityComponent) {
        activityComponent.inject(this);
    }

    /**
     * Called by the presenter to move the WebView to a URL.
     */
    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void hideCardAndHomeButton() {
        cardButton.setVisibility(View.INVISIBLE);
        homeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Collects the mb login. Save stores the trimmed values when both are non-empty and, if
     * hasSavedLogin is false, submits them at once with the same script as onPageFinished. Empty
     * input shows a toast and opens the dialog again. Clear, shown only with hasSavedLogin, erases
     * both values.
     */
    void alertGreenBookLoginDialog(Boolean hasSavedLogin, WebView view) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("GreenBook Auto login");
        final EditText etUsername = new EditText(this);
        final EditText etPassword = new EditText(this);
        etUsername.setHint("Username");
        etPassword.setHint("Password");

        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.addView(etUsername);
        lay.addView(etPassword);
        builder.setView(lay);
        builder.setPositiveButton("Save", (dialog, which) -> {
            String username = etUsername.getText().toString().trim();
            String password = etPassword.getText().toString().trim();
            if (!username.isEmpty() && !password.isEmpty()) {
                WebViewActivity.setDefaults("greenbook_mb_username", username, WebViewActivity.context);
                WebViewActivity.setDefaults("greenbook_mb_password", password, WebViewActivity.context);
                if (!hasSavedLogin)
                    view.loadUrl("javascript:$(document).ready(function(){$('input[name=username]').val(" + JSONObject.quote(username) + ");$('input[name=password]').val(" + JSONObject.quote(password) + ");$('.login').click();});");
            } else {
                Toast.makeText(WebViewActivity.context, "Can`t save empty fields", Toast.LENGTH_LONG).show();
                alertGreenBookLoginDialog(hasSavedLogin, view);
            }
        });
        builder.setNegativeButton("Cancel", (dialog, which) -> dialog.cancel());
        if (hasSavedLogin)
            builder.setNeutralButton("Clear", (dialog, which) -> {
                WebViewActivity.setDefaults("greenbook_mb_username", "", WebViewActivity.context);
                WebViewActivity.setDefaults("greenbook_mb_password", "", WebViewActivity.context);
            });
        builder.show();
    }

    /**
     * The congrats login dialog is filled with the saved user key and password when both exist.
     * Enter saves the trimmed values and loads the start URL with both values URL-encoded as id
     * and sn. Empty input shows a toast and reopens the dialog.
     */
    void alertGBCongratsLoginDialog(WebView view) {
        final String username = WebViewActivity.getDefaults("gb_congrat_username", WebViewActivity.context);
        final String password = WebViewActivity.getDefaults("gb_congrat_password", WebViewActivity.context);

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
        builder.setTitle("כניסה לברכות");
        final EditText etUsername = new EditText(this);
        final EditText etPassword = new EditText(this);
        etUsername.setHint("Userkey");
        etPassword.setHint("Password");
        if (!username.isEmpty() && !password.isEmpty()) {
            etUsername.setText(username);
            etPassword.setText(password);
        }

        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.addView(etUsername);
        lay.addView(etPassword);
        builder.setView(lay);
        builder.setPositiveButton("Enter", (dialog, which) -> {
            String un = etUsername.getText().toString().trim();
            String pas = etPassword.getText().toString().trim();
            if (!un.isEmpty() && !pas.isEmpty()) {
                WebViewActivity.setDefaults("gb_congrat_username", un, WebViewActivity.context);
                WebViewActivity.setDefaults("gb_congrat_password", pas, WebViewActivity.context);
                view.loadUrl("https://partner-site.example/?app=start&id=" + Uri.encode(un) + "&sn=" + Uri.encode(pas));
            } else {
                Toast.makeText(WebViewActivity.context, "Can`t save empty fields", Toast.LENGTH_LONG).show();
                alertGBCongratsLoginDialog(view);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    public void sendWhatsappLocation(String number, String textMsg, double latitude, double longitude) {
        String cleanNumber = SendWhatsappActivity.cleanJunkFromNumber(number).replace("+", "");
        if (number.isEmpty()) {
            try {
                String link = null;
                link = URLEncoder.encode("https://www.waze.com/ul?ll=" + latitude + "," + longitude + "&navigate=yes", "utf-8");
                textMsg = URLEncoder.encode("\n\n" + textMsg, "utf-8");
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The encoded link and text are joined right after "text=", so the message shows
                // the link, a blank line, then the user text.
                i.setData(Uri.parse("http://api.whatsapp.com/send?text=" + link + textMsg));
                this.startActivity(i);
            } catch (Exception e) {
                Toast.makeText(this, "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
            }
        } else {
            if (PhoneNumberUtils.isGlobalPhoneNumber(cleanNumber)) {
                try {
                    String link = null;
                    link = URLEncoder.encode("https://www.waze.com/ul?ll=" + latitude + "," + longitude + "&navigate=yes", "utf-8");
                    textMsg = URLEncoder.encode("\n\n" + textMsg, "utf-8");
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + cleanNumber + "&text=" + link + textMsg));
                    this.startActivity(i);
                } catch (Exception e) {
                    Toast.makeText(this, "Error/n" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Phone number not valid", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Asks for terms approval in a dialog that cannot be cancelled. Yes stores the approval and
     * posts it with the card and security numbers from preferences; No closes this screen.
     */
    public void termsAlertDialog() {
        Spanned text = Html.fromHtml("קראתי והסכמתי <a href='https://portal-one.example/?app=app_terms'>לתנאי השימוש</a>");
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle("Terms of use");
        alertDialog.setMessage(text);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("כן", (dialog, which) -> {
            WebViewActivity.setDefaults("Terms_of_use", "true", WebViewActivity.context);
            postReqTerms(WebViewActivity.getDefaults("card_number", WebViewActivity.context), WebViewActivity.getDefaults("security_number", WebViewActivity.context));
        });
        alertDialog.setNegativeButton("לא", (dialog, which) -> finish());
        AlertDialog dialog = alertDialog.create();
        // The message view exists only after show, so the link movement method that makes the
        // terms link clickable is set afterwards.
        dialog.show();
        ((TextView) dialog.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * POSTs to the https root of the given host. Success hides the offline views and sets the
     * presenter's domain: "" for the primary host, the full URL for a backup. An error shows the
     * offline views and tries the next backup.
     */
    void postServerCheck(String domain) {
        String url = "https://" + domain;
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             url, response -> {
            serverConected = true;
            noNetImg.setVisibility(View.GONE);
            entryCheckList.setVisibility(View.GONE);
            if (url.equals("https://portal-one.example")) {
                presenter.setDomain("");
            } else {
                presenter.setDomain(url);
            }

        }, error -> {
            System.out.println("err: " + error);
            serverConected = false;
            noNetImg.setVisibility(View.VISIBLE);
            if (isCheckListScanner) {
                entryCheckList.setVisibility(View.VISIBLE);
            }
            // Fall back to the backup domain after the one that failed (each check keeps its own place)
            int next = Arrays.asList(domains).indexOf(domain) + 1;
            if (next < domains.length) {
                postServerCheck(domains[next]);
            }
        }) {
                                                 @Override
                                                 protected Map<String, String> getParams() {
                                                     HashMap<String, String> params = new HashMap<>();
                                                     return params;
                                                 }
                                             };
        queue.add(sr);
    }

    /**
     * Stores the approval before sending and again on success, so the terms prompt stops even when
     * the request fails; only the POST of member_id and sn can be lost.
     */
    void postReqTerms(String id, String sec) {
        setDefaults("Terms_of_use", "true", WebViewActivity.context);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=terms_approved",
                                             new Response.Listener<String>() {
                                                 @Override
                                                 public void onResponse(String response) {
                                                     WebViewActivity.setDefaults("Terms_of_use", "true", WebViewActivity.context);
                                                 }
                                             },
                                             new Response.ErrorListener() {
                                                 @Override
                                                 public void onErrorResponse(VolleyError error) {
                                                     //This code is executed if there is an error.
                                                     Log.d("Error.Response", error.toString());
                                                 }
                                             }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("member_id", id);
                params.put("sn", sec);
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Loads one exam by id. apiNum "1" parses exams_arr, and the first exam opens the rules screen
     * in single-exam mode with the member's name; an empty list shows a toast. An apiMsg of "3"
     * also shows that toast. Parse errors are only printed.
     */
    void postGetExamData(String exam_id) {
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=api_exams_list",
                                             new Response.Listener<String>() {
                                                 @Override
                                                 public void onResponse(String response) {
                                                     try {
                                                         JSONObject json = new JSONObject(response);
                                                         String apiMsg = json.getString("apiMsg");
                                                         String apiNum = json.getString("apiNum");
                                                         String member_name = json.getString("member_name");
                                                         List<ExamsModel> list = new ArrayList<>();
                                                         if (apiNum.equals("1")) {
                                                             JSONArray jsonArray = json.getJSONArray("exams_arr");
                                                             for (int i = 0; i < jsonArray.length(); i++) {
                                                                 JSONObject jsonObject = jsonArray.getJSONObject(i);
                                                                 list.add(new ExamsModel(jsonObject));
                                                             }

                                                             if (list.size() > 0) {
                                                                 ExamsModel item = list.get(0);
                                                                 Intent i = new Intent(WebViewActivity.this, QuizRulesActivity.class);
                                                                 i.putExtra("learn", 0);
                                                                 i.putExtra("title", item.getTitle());
                                                                 i.putExtra("obj", item.getModelObject());
                                                                 i.putExtra("name", member_name);
                                                                 i.putExtra("one", true);
                                                                 startActivity(i);
                                                                 onClickHome();
                                                             } else {
                                                                 Toast.makeText(WebViewActivity.this, "אין שאלונים", Toast.LENGTH_LONG).show();
                                                             }
                                                         } else if (apiMsg.equals("3")) {
                                                             Toast.makeText(WebViewActivity.this, "אין שאלונים", Toast.LENGTH_LONG).show();
                                                         }
                                                     } catch (JSONException e) {
                                                         e.printStackTrace();
                                                     }
                                                 }
                                             },
                                             new Response.ErrorListener() {
                                                 @Override
                                                 public void onErrorResponse(VolleyError error) {
                                                     //This code is executed if there is an error.
                                                     Log.d("Error.Response", error.toString());
                                                 }
                                             }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("key", "EXAMS_API_KEY");
                // The card number is read through rxPreferences when the request body is built,
                // with null as the default.
                params.put("member_id", rxPreferences.getString("card_number", null).get());
                params.put("exam_id", exam_id);
                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * With storage permission, the file is queued to the public Downloads folder under a name
     * guessed from the URL, content disposition and MIME type, and the pending request is cleared.
     * Without it, the request is kept and permission is asked for; the result handler calls this
     * again.
     */
    private void downloadUrl(DownloadRequest downloadRequest) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(downloadRequest.url()));

            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            String filename = URLUtil.guessFileName(downloadRequest.url(), downloadRequest.contentDisposition(), downloadRequest.mimetype());
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

            DownloadManager downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
            downloadManager.enqueue(request);
            Toast.makeText(getApplicationContext(), R.string.downloading_file, Toast.LENGTH_LONG).show();
            this.downloadRequest = null;
        } else {
            this.downloadRequest = downloadRequest;
            ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, REQUEST_WRITE_EXTERNAL);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the pending download, which may be null, so onCreate can restore it.
        outState.putParcelable(KEY_DOWNLOAD_REQUEST, downloadRequest);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {

        if (requestCode == 1200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            gpsBtnAction();
        }

        if (requestCode == REQUEST_WRITE_EXTERNAL) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadUrl(downloadRequest);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @OnClick(R.id.web_button_left)
    void onClickLeft() {
        // Goes back in page history; at the first page it offers sign-out, unless the "company"
        // string resource is "nadlan".
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            if (!getResources().getString(R.string.company).equals("nadlan")) {
                alertDialogSignOut();
            }
        }
    }

    /**
     * Sign-out unregisters the static receiver (errors, for example when it is not registered, are
     * only printed) and sets the receiver and filter to null so the next onCreate registers again.
     * It then clears the card and security numbers through the presenter, opens login and finishes
     * this screen.
     */
    void alertDialogSignOut() {

        AlertDialog.Builder alertDialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            alertDialog = new AlertDialog.Builder(context, android.R.style.Theme_Material_Dialog_Alert);
        } else {
            alertDialog = new AlertDialog.Builder(context);
        }
        alertDialog.setTitle("Sign Out!")
                .setMessage("Are you sure you want log out?")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            getApplicationContext().unregisterReceiver(networkChangeReceiver);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        filter = null;
                        networkChangeReceiver = null;
                        presenter.setCardNumber();
                        presenter.setSecurityNumber();
                        Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @OnClick(R.id.web_button_right)
    void onClickRight() {
        if (!isNetAviable()) { return; }
        if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    @OnClick(R.id.web_button_card)
    void onClickCard() {
        if (!isNetAviable()) { return; }
        presenter.onClickCard();
    }

    @OnClick(R.id.web_button_qr)
    void onClickQR() {
        if (!isNetAviable()) { return; }
        if (ContextCompat.checkSelfPermission(WebViewActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(WebViewActivity.this,
                                              new String[] { Manifest.permission.CAMERA
                                              }, 10102);
        } else {
            startActivityForResult(new Intent(this, QRActivity.class), 10101);
        }
    }



    @OnClick(R.id.web_button_home)
    void onClickHome() {

        if (!isNetAviable()) { return; }
        presenter.onClickHome();
    }

    /**
     * Returns true without checking until onCreate has found noNetImg. After that, the result is
     * only device connectivity: when connected it also starts an async server check, whose result
     * toggles the offline views later. When not connected it shows the offline views right away.
     */
    boolean isNetAviable() {
        if (noNetImg == null) { return true; }
        boolean isNetAvailable = DetectConnection.checkInternetConnection(WebViewActivity.context);
        if (isNetAvailable) {
            postServerCheck("portal-one.example");
        } else {
            noNetImg.setVisibility(View.VISIBLE);
            if (isCheckListScanner) {
                entryCheckList.setVisibility(View.VISIBLE);
            }
        }
        return isNetAvailable;
    }

    @Override
    public void onBackPressed() {
        // When offline, back does nothing at all, not even finishing the activity.
        if (!isNetAviable()) { return; }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10101) {
            if (resultCode == Activity.RESULT_OK && data.getExtras() != null) {
                String result = data.getExtras().getString("result");
                if (result != null && !result.isEmpty()) {
                    String host = Uri.parse(result).getHost();
                    if (host != null && (host.contains("dclub") || host.contains("greenbook"))) {
                        webView.loadUrl(result + "/" + presenter.getCardNumber() + "/" + presenter.getSecurityNumber());
                    }
                }
                return;
            }
        } else if (requestCode == 20101 && resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null) {
            String result = data.getExtras().getString("web_result");
            if (result == null) { return; }
            switch (result) {
                case "card":
                    onClickCard();
                    break;
                case "qr":
                    onClickQR();
                    break;
                case "home":
                    onClickHome();
                    break;
            }
            return;
        }

        // On API 21+ only the chooser code with a pending callback is handled here. Cancel sends
        // null; OK sends either the data URI or, with no data Intent, mCameraPhotoPath. The
        // callback is then cleared so the next chooser starts fresh.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (requestCode != INPUT_FILE_REQUEST_CODE || mFilePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    // If there is not data, then we may have taken a photo
                    if (mCameraPhotoPath != null) {
                        results = new Uri[] { Uri.parse(mCameraPhotoPath) };
                    }
                } else {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[] { Uri.parse(dataString) };
                    }
                }
            }

            mFilePathCallback.onReceiveValue(results);
            mFilePathCallback = null;

        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            if (requestCode == resultCode && data != null) {
                if (null == mUploadMessage) {
                    return;
                }

                mUploadMessage = null;
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Lets the user pick an event from finalList. Picking the one already logged in only shows a
     * toast. Otherwise a saved login in jsonArr with that compID gets a new date, is saved and
     * becomes the active card and security number. With no saved login for it, postReqAutoLogin
     * signs in using temp's details.
     */
    void alertCompanyPicker(CompanyModule[] finalList, historyModel temp, JSONArray jsonArr) {

        String[] companyNames;
        companyNames = new String[finalList.length];
        int i = 0;
        while (i < companyNames.length) {
            companyNames[i] = finalList[i].getTitle();
            i++;
        }

        AlertDialog.Builder companyPicker = new AlertDialog.Builder(WebViewActivity.this);
        companyPicker.setTitle("בחר אירוע")
                .setSingleChoiceItems(companyNames, -1, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        String val = finalList[item].getId();
                        if (temp.getCompID().equals(val)) {
                            Toast.makeText(WebViewActivity.this, "המשתמש מחובר", Toast.LENGTH_LONG).show();
                        } else {
                            // Entries that fail to parse, or that have an empty compID, are
                            // skipped and the search goes on.
                            for (int i = 0; i < jsonArr.length(); i++) {
                                JSONObject iObj = null;
                                try {
                                    iObj = jsonArr.getJSONObject(i);
                                    String _val = iObj.getString("compID");
                                    if (!_val.isEmpty()) {
                                        if (val.equals(_val)) {
                                            iObj.put("date", String.valueOf(System.currentTimeMillis()));
                                            presenter.saveLoginData(iObj);
                                            presenter.setCardNumber(iObj.getString("memberID"));
                                            presenter.setSecurityNumber(iObj.getString("memberSec"));
                                            onClickHome();
                                            dialog.dismiss();
                                            return;
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            postReqAutoLogin(finalList[item].getTitle(), temp.getSocial(), temp.getSocialKey(), temp.getName(), "", temp.getEmail(), temp.getNumber(), val);
                        }

                        dialog.dismiss();
                    }
                });
        AlertDialog company_alertDialog = companyPicker.create();
        company_alertDialog.show();
    }

    /**
     * Fills companyKeysList from group_login. An apiMsg containing "MULTY" gives one entry per
     * apiArr item, and "SINGLE_COMPANY" gives one from apiTitle and apiId. Titles pass through
     * Html.fromHtml so entities become plain text. Any other reply leaves the empty list made at
     * the start.
     */
    private void postReqCompanyKeysList() {
        // Request a string response from the provided URL.
        companyKeysList = new ArrayList<>();
        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                                                              "https://portal-one.example/?app=group_login",
                                                              new Response.Listener<String>() {
                                                                  @Override
                                                                  public void onResponse(String response) {
                                                                      try {
                                                                          JSONObject dataObject = new JSONObject(response);
                                                                          String _apiMsg = dataObject.getString("apiMsg");

                                                                          if (_apiMsg.contains("MULTY")) {

                                                                              JSONArray jsonArray = dataObject.getJSONArray("apiArr");
                                                                              companyKeysList = new ArrayList<>();
                                                                              for (int i = 0; i < jsonArray.length(); i++) {
                                                                                  String title = Html.fromHtml(jsonArray.getJSONObject(i).getString("title")).toString();
                                                                                  String comp_id = jsonArray.getJSONObject(i).getString("id");
                                                                                  companyKeysList.add(new CompanyModule(title, comp_id));
                                                                              }

                                                                          } else if (_apiMsg.contains("SINGLE_COMPANY")) {
                                                                              companyKeysList = new ArrayList<>();
                                                                              String title = Html.fromHtml(dataObject.getString("apiTitle")).toString();
                                                                              String comp_id = dataObject.getString("apiId");
                                                                              companyKeysList.add(new CompanyModule(title, comp_id));

                                                                          }
                                                                      } catch (JSONException e) {
                                                                          e.printStackTrace();
                                                                      }
                                                                  }
                                                              }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("Error.Response", error.toString());
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("key", "GROUP_LOGIN_API_KEY");
                // The app name sent to the server is the "company" string resource.
                params.put("app_name", getResources().getString(R.string.company));

                return params;
            }
        };
        queue.add(stringRequest);

    }

    /**
     * Phone login for one company; the terms approval is stored first. When the marker is found,
     * the first three characters are cut off before parsing. A positive apiNum saves a new history
     * entry with the current time, sets the card and security numbers from the reply and goes
     * home.
     */
    void postReqAutoLogin(String comp_name, String type, String sid, String name, String profile_url, String email, String phone, String comp_id) {
        setDefaults("Terms_of_use", "true", WebViewActivity.context);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=phone_login",
                                             new Response.Listener<String>() {
                                                 @Override
                                                 public void onResponse(String response) {
                                                     try {
                                                         JSONObject json;
                                                         if (response.contains("ï»¿")) {
                                                             response = response.substring(3);
                                                             json = new JSONObject(response);
                                                         } else {
                                                             json = new JSONObject(response);
                                                         }
                                                         String apiNum = json.getString("apiNum");
                                                         if (Integer.valueOf(apiNum) > 0) {
                                                             String apiSec = json.getString("apiSec");
                                                             historyModel temp = new historyModel(apiNum, apiSec, name, email, comp_name, comp_id, type, sid, phone, String.valueOf(System.currentTimeMillis()));
                                                             JSONObject obj = temp.getJsonObj();
                                                             presenter.saveLoginData(obj);
                                                             presenter.setCardNumber(json.getString("memberID"));
                                                             presenter.setSecurityNumber(json.getString("memberSec"));
                                                             onClickHome();
                                                         }
                                                     } catch (JSONException e) {
                                                         e.printStackTrace();
                                                     }
                                                 }
                                             },
                                             new Response.ErrorListener() {
                                                 @Override
                                                 public void onErrorResponse(VolleyError error) {
                                                     Log.d("Error.Response", error.toString());
                                                 }
                                             }
        ) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "PHONE_LOGIN_API_KEY");
                params.put("social_from", type);
                params.put("social_member_id", sid);
                params.put("name", name);
                params.put("social_image", profile_url);
                params.put("email", email);
                params.put("mobile", phone);
                params.put("comp_id", comp_id);
                return params;
            }
        };
        queue.add(sr);
    }


    /**
     * Checks whether the member is a checklist scanner. With code "0002" it stores the admin flag,
     * all_list and events, wrapping events in brackets so "{...},{...}" becomes a JSON array, then
     * starts the halls, members and paged images requests. With code "0005" the flag is set to
     * false.
     */
    void postIsCanGetCheckList(JSONObject obj) {
        String dataS = Base64.encodeToString(obj.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=api_is_scan",
                                             response -> {
                                                 if (response.contains("ï»¿")) {
                                                     response = response.replace("ï»¿", "");
                                                 }
                                                 try {
                                                     JSONObject responseObj = new JSONObject(response);
                                                     String status = responseObj.getString("status");
                                                     String code = responseObj.getString("code");
                                                     if (status.equals("success") && code.equals("0002")) {
                                                         isCheckListScanner = true;
                                                         setDefaults(KEY_PREF_IS_ADMIN_CHECK, String.valueOf(true), WebViewActivity.context);

                                                         setDefaults(KEY_PREF_IS_ALL_LIST, responseObj.getString("all_list"), WebViewActivity.context);
                                                         setDefaults(KEY_PREF_IS_ADMIN_CHECK, String.valueOf(true), WebViewActivity.context);
                                                         setDefaults(KEY_PREF_EVENTS, "[" + responseObj.getString("events") + "]", WebViewActivity.context);
                                                         // Each post method encodes obj when it is called, so
                                                         // the halls and members requests carry only "mid";
                                                         // the up_to_date and count fields added next go only
                                                         // into the images request.
                                                         postGetHallsList(obj);
                                                         postGetMembersList(obj);
                                                         Date c = Calendar.getInstance().getTime();
                                                         String formattedDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(c);
                                                         obj.put("up_to_date", formattedDate);
                                                         final String date = WebViewActivity.getDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", context);
                                                         // The image request asks for changes since the last
                                                         // completed sync, or since the all-zero date when
                                                         // there was none. The time captured just above is
                                                         // stored as the new sync date only after the last
                                                         // page arrives.
                                                         obj.put("up_to_date", date.isEmpty() ? "0000-00-00 00:00:00" : date);
                                                         obj.put("count", 0);
                                                         postGetMemberImagesList(obj, formattedDate, 0);


                                                     } else if (status.equals("success") && code.equals("0005")) {
                                                         isCheckListScanner = false;
                                                         setDefaults(KEY_PREF_IS_ADMIN_CHECK, String.valueOf(false), WebViewActivity.context);
                                                     }
                                                 } catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             },
                                             error -> {
                                                 Log.d("Error.Response", error.toString());
                                             }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "IS_SCAN_API_KEY");
                params.put("info", dataS);

                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Stores the halls array and then asks for the entrance list of each hall. Setting hid just
     * before each call works because postGetMembersEventList encodes obj right away, so each
     * request carries its own hall id.
     */
    void postGetHallsList(JSONObject obj) {
        String dataS = Base64.encodeToString(obj.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=api_halls",
                                             response -> {
                                                 if (response.contains("ï»¿")) {
                                                     response = response.replace("ï»¿", "");
                                                 }
                                                 try {
                                                     JSONObject responseObj = new JSONObject(response);
                                                     String status = responseObj.getString("status");
                                                     String code = responseObj.getString("code");
                                                     if (status.equals("success") && code.equals("0002")) {
                                                         setDefaults(KEY_PREF_HALLS, responseObj.getJSONArray("halls").toString(), WebViewActivity.context);
                                                         JSONArray halls = responseObj.getJSONArray("halls");
                                                         for (int hall = 0; hall < halls.length(); hall++) {
                                                             String id = halls.getJSONObject(hall).getString("id");
                                                             obj.put("hid", id);
                                                             obj.put("eid", "");
                                                             postGetMembersEventList(obj, id);
                                                         }
                                                     }
                                                 }
                                                 catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             },
                                             error -> {
                                                 Log.d("Error.Response", error.toString());
                                             }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "HALLS_API_KEY");
                params.put("info", dataS);

                return params;
            }
        };
        queue.add(sr);
    }

    /**
     * Replaces the stored member list with the "members" array whenever the reply is "success"
     * with code "0002".
     */
    void postGetMembersList(JSONObject obj) {
        String dataS = Base64.encodeToString(obj.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=api_members",
                                             response -> {
                                                 if (response.contains("ï»¿")) {
                                                     response = response.replace("ï»¿", "");
                                                 }
                                                 try {
                                                     JSONObject responseObj = new JSONObject(response);
                                                     String status = responseObj.getString("status");
                                                     String code = responseObj.getString("code");
                                                     if (status.equals("success") && code.equals("0002")) {
                                                         setDefaults(KEY_PREF_MEMBERS, responseObj.getJSONArray("members").toString(), WebViewActivity.context);
                                                     }
                                                 }
                                                 catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             },
                                             error -> {
                                                 Log.d("Error.Response", error.toString());
                                             }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "MEMBERS_API_KEY");
                params.put("info", dataS);

                return params;
            }
        };
        queue.add(sr);
    }


    /**
     * Pages through changed member images. Each batch is merged into the stored list by id,
     * replacing the image or appending, or it replaces the list when nothing is stored. A batch of
     * 50 or more asks for the next page with count increased by one. Batches of 50, 50 and 12 run
     * counts 0, 1, 2, and the sync date is stored after the third.
     */
    void postGetMemberImagesList(JSONObject obj, String dbDateLastInsert, int countModfiedImage) {

        String dataS = Base64.encodeToString(obj.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=api_members_images",
                                             response -> {
                                                 if (response.contains("ï»¿")) {
                                                     response = response.replace("ï»¿", "");
                                                 }
                                                 try {
                                                     JSONObject responseObj = new JSONObject(response);
                                                     String status = responseObj.getString("status");
                                                     String code = responseObj.getString("code");
                                                     if (status.equals("success") && code.equals("0002")) {
                                                         String members = responseObj.getJSONArray("members").toString();
                                                         JSONArray membercsToUpdate = new JSONArray(members);
                                                         String existMembers = WebViewActivity.getDefaults(KEY_PREF_MEMBERS_IMAGES, context);

                                                         JSONArray membercsSaved = new JSONArray();
                                                         if (!existMembers.isEmpty()) {
                                                             membercsSaved = new JSONArray(existMembers);
                                                         }
                                                         // Merging is quadratic: each incoming member is
                                                         // compared with every stored one until the ids
                                                         // match.
                                                         if (!existMembers.isEmpty() && membercsSaved.length() != 0) {
                                                             for (int i = 0; i < membercsToUpdate.length(); i++) {
                                                                 boolean isAppend = true;
                                                                 for (int j = 0; j < membercsSaved.length(); j++) {
                                                                     if (membercsSaved.getJSONObject(j).getString("id").equals(membercsToUpdate.getJSONObject(i).getString("id"))) {
                                                                         membercsSaved.getJSONObject(j).put("image", membercsToUpdate.getJSONObject(i).getString("image"));
                                                                         isAppend = false;
                                                                         break;
                                                                     }
                                                                 }
                                                                 if (isAppend) {
                                                                     membercsSaved.put(membercsToUpdate.getJSONObject(i));
                                                                 }
                                                             }
                                                             if (membercsToUpdate.length() > 0) {
                                                                 setDefaults(KEY_PREF_MEMBERS_IMAGES, membercsSaved.toString(), WebViewActivity.context);
                                                                 if (membercsToUpdate.length() < 50) {
                                                                     setDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", dbDateLastInsert, WebViewActivity.context);
                                                                 } else {
                                                                     int nextCount = countModfiedImage + 1;
                                                                     obj.put("count", nextCount);
                                                                     postGetMemberImagesList(obj, dbDateLastInsert, nextCount);
                                                                 }
                                                             } else {
                                                                 setDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", dbDateLastInsert, WebViewActivity.context);
                                                             }
                                                         } else {
                                                             setDefaults(KEY_PREF_MEMBERS_IMAGES, members, WebViewActivity.context);
                                                             if (membercsToUpdate.length() < 50) {
                                                                 setDefaults("KEY_PREF_IMAGE_LAST_UPDATE_DATE", dbDateLastInsert, WebViewActivity.context);
                                                             } else {
                                                                 int nextCount = countModfiedImage + 1;
                                                                 obj.put("count", nextCount);
                                                                 postGetMemberImagesList(obj, dbDateLastInsert, nextCount);
                                                             }
                                                         }


                                                     }
                                                 }
                                                 catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             },
                                             error -> {
                                                 Log.d("Error.Response", error.toString());
                                                 error.printStackTrace();
                                             }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "MEMBERS_API_KEY");
                params.put("info", dataS);

                return params;
            }
        };
        // Uses a 0 ms initial timeout with Volley's default retry count and backoff multiplier.
        sr.setRetryPolicy(new
                                  DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }

    /**
     * Stores one hall's entrance list under the prefix key plus that hall's id, for example
     * KEY_PREF_MEMBER_ENTERACE_LISTS followed by "7" for hall 7.
     */
    void postGetMembersEventList(JSONObject obj, String hid) {
        //=== After Get halls List get members entrace list
        String dataS = Base64.encodeToString(obj.toString().getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
        StringRequest sr = new StringRequest(Request.Method.POST,
                                             "https://portal-one.example/?app=api_members_events",
                                             response -> {
                                                 if (response.contains("ï»¿")) {
                                                     response = response.replace("ï»¿", "");
                                                 }
                                                 try {
                                                     JSONObject responseObj = new JSONObject(response);
                                                     String status = responseObj.getString("status");
                                                     String code = responseObj.getString("code");
                                                     if (status.equals("success") && code.equals("0002")) {
                                                         String listS = responseObj.getJSONArray("list").toString();
                                                         setDefaults(KEY_PREF_MEMBER_ENTERACE_LISTS + hid, listS, WebViewActivity.context);
                                                     }
                                                 }
                                                 catch (JSONException e) {
                                                     e.printStackTrace();
                                                 }
                                             },
                                             error -> {
                                                 Log.d("Error.Response", error.toString());
                                             }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("key", "MEMBERS_EVENTS_API_KEY");
                params.put("info", dataS);

                return params;
            }
        };
        sr.setRetryPolicy(new
                                  DefaultRetryPolicy(0, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(sr);
    }


    /**
     * Asks for an optional text and shares the given coordinates with it, with no phone number, so
     * the user picks the recipient.
     */
    public void gpsTextDialog(double lat, double lon) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("שליחת מיקום");
        alert.setMessage("הוסף טקסט");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        alert.setView(input);

        alert.setPositiveButton("המשך", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String textMsg = input.getText().toString();
                sendWhatsappLocation("", textMsg, lat, lon);
            }
        });

        alert.setNegativeButton("סגור", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }


    /**
     * Returns "" for a missing key, which is why callers test isEmpty() and never null.
     */
    public static String getDefaults(String key, Context context) {
        return android.preference.PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * apply() writes to disk in the background, but the in-memory value is visible to the next
     * getDefaults call at once.
     */
    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences.Editor editor = android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Shows the location wait dialog, which cannot be cancelled. Its Stop button sets the continue
     * flag to false and removes updates if a manager exists. The returned dialog is dismissed by
     * the listener when the first fix is accepted.
     */
    public AlertDialog loadingDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("מחפש נקודות ציון");
        alert.setCancelable(false);

        LayoutInflater inflater = getLayoutInflater();
        View loadingDL = inflater.inflate(R.layout.loading_lc, null);

        final EditText input = new EditText(this);
        input.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                                            LinearLayout.LayoutParams.MATCH_PARENT));
        alert.setView(loadingDL);

        alert.setPositiveButton("עצור", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                continueGetLocatuin = false;
                if (locationManager != null) locationManager.removeUpdates(locationListener);
                dialog.cancel();
            }
        });

        return alert.show();
    }

    /**
     * Stores the device user id that onCreate sends with the Firebase token; getUserUUID returns
     * "" until it is set.
     */
    public void setUserUUID(String uuid) {
        setDefaults("PREF_KEY_USER_UUID", uuid, this);
    }

    public String getUserUUID() {
        return getDefaults("PREF_KEY_USER_UUID", this);
    }

}
