/*
 * Robolectric tests that host a CLwebview in a plain activity, call its WebViewClient and
 * WebChromeClient callbacks by hand, and then check three things: what the web view loaded, which
 * events reached the instance, and which activities or permission requests were started.
 * createInActivity builds a fresh activity, root, instance and component before each test. Helpers
 * wrap the shadows: lastEvent returns the detail of the latest event of a given type, and
 * chooseFile opens the file chooser and stores what the callback hands back in picked.
 */
package com.cl.h5view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

@RunWith(RobolectricTestRunner.class)
public class CLwebviewTest {
    /**
     * These are the four permissions that video capture needs. With none granted, the test expects
     * all four to be requested; with all four granted, the chooser goes on to the camera.
     */
    private static final String[] VIDEO_PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Activity activity;
    private FrameLayout root;
    /**
     * -1 leaves the real frame alone. Any value of 0 or more cuts the visible frame to that height
     * below its top, which plays a soft keyboard covering the rest.
     */
    private int visibleHeight = -1;
    private WXSDKInstance instance;
    private CLwebview component;
    private WebView webView;
    private ShadowWebView shadowWebView;
    /**
     * chooseFile sets this to a marker string, so a test can tell a callback that never came apart
     * from one that handed back null.
     */
    private Object picked;

    @Before
    public void createInActivity() throws Exception {
        // FileProvider keeps each authority's folders across tests, while each test has new folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // The cache is private and static, so reflection is needed to reach it; clearing it makes
        // the next lookup read the provider's paths again from this test's folders.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // For example, with a top of 0 and visibleHeight 500, the frame ends at 500 whatever the
        // real window is.
        root = new FrameLayout(activity) {
            @Override
            public void getWindowVisibleDisplayFrame(Rect r) {
                super.getWindowVisibleDisplayFrame(r);
                if (visibleHeight >= 0) {
                    r.bottom = r.top + visibleHeight;
                }
            }
        };
        // The root becomes the content's first child, which is the view that the keyboard test
        // expects to be resized.
        activity.setContentView(root);
        instance = new WXSDKInstance(activity);
        component = new CLwebview(instance, null, new BasicComponentData());
        component.createView();
        root.addView(component.getHostView());
        // The web view is read directly from the component's field, so the shadow sees the same
        // instance the component drives.
        webView = component.mWebView;
        shadowWebView = shadowOf(webView);
    }

    /**
     * Every fired event is scanned and the last match wins, so a later event of the same type
     * replaces an earlier one. The result is null when no event of that type was fired, and
     * otherwise the value stored under "detail".
     */
    private Object lastEvent(String type) {
        Object data = null;
        for (Map.Entry<String, Map<String, Object>> e : instance.firedEvents) {
            if (e.getKey().equals(type)) {
                data = e.getValue().get("detail");
            }
        }
        return data;
    }

    private WebViewClient client() {
        return shadowWebView.getWebViewClient();
    }

    private WebChromeClient chrome() {
        return shadowWebView.getWebChromeClient();
    }

    /**
     * This returns whatever onShowFileChooser returns. The lambda stores the Uri array or the null
     * it is handed in picked.
     */
    private boolean chooseFile(boolean capture, String acceptType) {
        picked = "nothing yet";
        // The params answer a single accept type and the given capture flag in MODE_OPEN; the
        // title, hint and intent are null.
        return chrome().onShowFileChooser(webView, v -> picked = v, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{acceptType}; }
            public boolean isCaptureEnabled() { return capture; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
    }

    /**
     * This builds a main-frame GET request with a gesture, for the callback overloads that take a
     * WebResourceRequest rather than a string.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        };
    }

    private void grant(String... permissions) {
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private ShadowActivity.IntentForResult started() {
        // Taking the next started activity removes it from the queue, and null means nothing was
        // started; the settings test relies on that.
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    private String[] requestedPermissions() {
        return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
    }

    @Test
    public void opensAddressOrLocalFileWithSettingsOn() {
        RoboWebSettings settings = (RoboWebSettings) webView.getSettings();
        assertTrue(settings.getJavaScriptEnabled() && settings.getDomStorageEnabled());
        assertTrue(settings.getAppCacheEnabled() && settings.getAllowFileAccess());
        component.setUrl("");
        assertNull(shadowWebView.getLastLoadedUrl());
        component.setUrl("https://example.com/a");
        assertEquals("https://example.com/a", shadowWebView.getLastLoadedUrl());
        component.setUrl("/sdcard/page.html");
        assertEquals("file:///sdcard/page.html", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void runsScriptOnlyWhenGivenAfterEachLoad() {
        // Without any script data, a finished page loads nothing; once jsdata is set, each finish
        // loads it as a javascript: URL.
        client().onPageFinished(webView, "https://example.com/");
        assertNull(shadowWebView.getLastLoadedUrl());
        component.setJSData("init()");
        client().onPageFinished(webView, "https://example.com/");
        assertEquals("javascript:init()", shadowWebView.getLastLoadedUrl());
    }

    @Test
    public void appendsReplacesAndAnswersUserAgent() {
        String given = webView.getSettings().getUserAgentString();
        // null leaves the agent as it was. setUA appends to the current agent, so " app/1" gives
        // the old agent plus " app/1". setUserAgent replaces the agent, and getUserAgent answers
        // through the callback.
        component.setUA(null);
        assertEquals(given, webView.getSettings().getUserAgentString());
        component.setUA(" app/1");
        assertEquals(given + " app/1", webView.getSettings().getUserAgentString());
        component.setUserAgent("agent");
        Object[] answer = new Object[1];
        component.getUserAgent(data -> answer[0] = data);
        assertEquals("agent", answer[0]);
    }

    @Test
    public void interceptsMatchingLinksButNotOwnUrlInBothForms() {
        component.setUrl("https://own.com/");
        component.setRegular(JSONArray.parseArray("[\"https://.*\\\\.com/.*\"]"));
        assertFalse(client().shouldOverrideUrlLoading(webView, "https://own.com/"));
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://own.com/")));
        assertFalse(client().shouldOverrideUrlLoading(webView, "https://other.org/"));
        assertFalse(client().shouldOverrideUrlLoading(webView, request("https://other.org/")));
        assertNull(lastEvent("onIntercept"));

        assertTrue(client().shouldOverrideUrlLoading(webView, "https://pay.com/1"));
        assertEquals("https://pay.com/1", ((Map<?, ?>) lastEvent("onIntercept")).get("url"));
        assertTrue(client().shouldOverrideUrlLoading(webView, request("https://pay.com/2")));
        assertEquals("https://pay.com/2", ((Map<?, ?>) lastEvent("onIntercept")).get("url"));
    }

    @Test
    public void firesPageLoadEvents() {
        // onStart, onEnd and onError carry a map as their detail, while onProgress carries the
        // bare percentage.
        client().onPageStarted(webView, "https://example.com/", null);
        assertEquals("https://example.com/", ((Map<?, ?>) lastEvent("onStart")).get("url"));
        chrome().onProgressChanged(webView, 40);
        assertEquals(40, lastEvent("onProgress"));
        client().onPageFinished(webView, "https://example.com/");
        assertEquals("https://example.com/", ((Map<?, ?>) lastEvent("onEnd")).get("url"));
        client().onReceivedError(webView, request("https://example.com/"), new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // The error's code and description come back under the keys "code" and "error".
        Map<?, ?> error = (Map<?, ?>) lastEvent("onError");
        assertEquals(WebViewClient.ERROR_HOST_LOOKUP, error.get("code"));
        assertEquals("net::ERR_NAME_NOT_RESOLVED", error.get("error"));
    }

    @Test
    public void passesPageDataToAppAndAppMessageToPage() throws Exception {
        // The object registered under "app" is only reachable as an Object through the shadow, so
        // sendData is called by reflection.
        Object app = shadowWebView.getJavascriptInterface("app");
        app.getClass().getMethod("sendData", String.class).invoke(app, "{\"a\":1}");
        assertEquals("{\"a\":1}", lastEvent("onMessage"));
        // The type is "String" even for JSON object text, and the text is passed on unchanged,
        // whether it is an object, plain words or an array.
        assertEquals("String", instance.firedEvents.get(instance.firedEvents.size() - 1).getValue().get("type"));
        app.getClass().getMethod("sendData", String.class).invoke(app, "hello");
        assertEquals("hello", lastEvent("onMessage"));
        app.getClass().getMethod("sendData", String.class).invoke(app, "[1,2]");
        assertEquals("[1,2]", lastEvent("onMessage"));

        component.sendMessage("{\"b\":2}");
        // The message is expected inside receiveAppData(...) exactly as given, run through
        // evaluateJavascript rather than loadUrl.
        assertEquals("javascript:receiveAppData({\"b\":2})", shadowWebView.getLastEvaluatedJavascript());
    }

    @Test
    public void showsAlertWhoseOkConfirmsIt() {
        // The result's receiver does nothing; getResult turns true only once the alert's OK button
        // confirms it.
        JsResult result = new JsResult(r -> { });
        assertTrue(chrome().onJsAlert(webView, "https://example.com/", "hello", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(dialog).getMessage());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's handling is queued on the main looper, so it must be idled before the result
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(result.getResult());
    }

    @Test
    public void picksFileAndHandsBackUriOrNull() {
        // Without read permission, the chooser still returns true, but it asks for the permission
        // and hands back null at once.
        assertTrue(chooseFile(false, "image/*"));
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, requestedPermissions()[0]);
        assertNull(picked);

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseFile(false, "application/pdf");
        ShadowActivity.IntentForResult pick = started();
        // Picking a file uses request 500 with GET_CONTENT and the accepted type. The data Uri of
        // an OK result comes back as a one-element array, and a cancelled pick hands back null.
        assertEquals(500, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("application/pdf", pick.intent.getType());
        Uri file = Uri.parse("content://docs/1");
        component.onActivityResult(500, Activity.RESULT_OK, new Intent().setData(file));
        assertEquals(file, ((Uri[]) picked)[0]);

        chooseFile(false, "image/*");
        component.onActivityResult(500, Activity.RESULT_CANCELED, null);
        assertNull(picked);
    }

    @Test
    public void takesPhotoIntoFileProviderUri() {
        // Capture without camera permission returns false and asks for CAMERA.
        assertFalse(chooseFile(true, "image/*"));
        assertEquals(Manifest.permission.CAMERA, requestedPermissions()[0]);

        grant(Manifest.permission.CAMERA);
        assertTrue(chooseFile(true, "image/*"));
        ShadowActivity.IntentForResult capture = started();
        // The photo is taken with request 100. The output is a content Uri from the
        // com.cl.h5view.fileprovider authority under /cache/images/. An OK result with no data
        // still hands back that output Uri, and a cancelled capture hands back null.
        assertEquals(100, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri photo = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", photo.getScheme());
        assertEquals("com.cl.h5view.fileprovider", photo.getAuthority());
        assertTrue(photo.getPath(), photo.getPath().startsWith("/cache/images/"));
        component.onActivityResult(100, Activity.RESULT_OK, null);
        assertEquals(photo, ((Uri[]) picked)[0]);

        chooseFile(true, "image/*");
        component.onActivityResult(100, Activity.RESULT_CANCELED, null);
        assertNull(picked);
    }

    @Test
    public void recordsVideoAndHandsBackResultUri() {
        // Video capture without permissions returns false and asks for all four at once.
        assertFalse(chooseFile(true, "video/*"));
        assertEquals(4, requestedPermissions().length);

        grant(VIDEO_PERMISSIONS);
        assertTrue(chooseFile(true, "video/*"));
        ShadowActivity.IntentForResult capture = started();
        // Video uses request 120 with an output under /cache/video/. Unlike the photo, the
        // result's own data Uri is handed back, not the output.
        assertEquals(120, capture.requestCode);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath(), output.getPath().startsWith("/cache/video/"));
        Uri video = Uri.parse("content://media/video/7");
        component.onActivityResult(120, Activity.RESULT_OK, new Intent().setData(video));
        assertEquals(video, ((Uri[]) picked)[0]);
    }

    @Test
    public void showsSettingsOnlyWhenPermissionDeniedForGood() throws Exception {
        String[] perms = {Manifest.permission.CAMERA};
        int[] denied = {android.content.pm.PackageManager.PERMISSION_DENIED};
        // When a rationale can still be shown, the denial is not final, so nothing is started.
        // Once it cannot be shown, the denial counts as permanent and the settings dialog holder
        // starts with request 16061 and the title 提醒.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], true);
        component.onRequestPermissionsResult(10002, perms, denied);
        assertNull(started());

        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(perms[0], false);
        component.onRequestPermissionsResult(10002, perms, denied);
        ShadowActivity.IntentForResult settings = started();
        assertEquals(16061, settings.requestCode);
        assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
        Object dialog = settings.intent.getParcelableExtra("extra_app_settings");
        Field title = dialog.getClass().getDeclaredField("mTitle");
        title.setAccessible(true);
        assertEquals("提醒", title.get(dialog));

        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        chooseFile(false, "image/*");
        // Coming back from settings with 16061 does not answer the chooser that is open, so picked
        // keeps its marker.
        component.onActivityResult(16061, Activity.RESULT_CANCELED, null);
        assertEquals("nothing yet", picked);
    }

    @Test
    public void showsAndHidesLoadingPage() {
        View loading = component.getHostView().findViewById(R.id.loading_container);
        assertEquals(webView, component.getHostView().findViewById(R.id.webview));
        // The loading container is hidden at first; showLoadingPage shows it and showSucessPage
        // hides it again.
        assertEquals(View.GONE, loading.getVisibility());
        component.showLoadingPage();
        assertEquals(View.VISIBLE, loading.getVisibility());
        component.showSucessPage();
        assertEquals(View.GONE, loading.getVisibility());
    }

    @Test
    public void reloadsGoesBackAndClearsCache() {
        component.reload();
        assertEquals(1, shadowWebView.getReloadInvocations());
        Object[] answer = new Object[1];
        // With an empty history, goBack answers false and does not go back. After two entries it
        // answers true and goes back once.
        component.goBack(data -> answer[0] = data);
        assertEquals(false, answer[0]);
        assertEquals(0, shadowWebView.getGoBackInvocations());
        shadowWebView.pushEntryToHistory("https://example.com/1");
        shadowWebView.pushEntryToHistory("https://example.com/2");
        component.goBack(data -> answer[0] = data);
        assertEquals(true, answer[0]);
        assertEquals(1, shadowWebView.getGoBackInvocations());

        component.clearCache();
        assertTrue(shadowWebView.wasClearCacheCalled());
        // A second component is needed to check that destroy clears the cache, since the first one
        // has already been cleared by clearCache.
        CLwebview other = new CLwebview(instance, null, new BasicComponentData());
        other.createView();
        other.destroy();
        assertTrue(shadowOf(other.mWebView).wasClearCacheCalled());
    }

    @Test
    public void keepsContentAboveKeyboard() {
        // Idling runs the pending layout, so the root view has a real height.
        shadowOf(Looper.getMainLooper()).idle();
        int full = root.getRootView().getHeight();
        assertTrue(full > 0);
        // Hiding 10 px is less than a quarter, so the full height stays. Showing half hides more
        // than a quarter, so the root gets half the height. Showing everything again brings back
        // the full height. Each step changes the visible height, so each dispatch resizes.
        visibleHeight = full - 10;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, root.getLayoutParams().height);
        visibleHeight = full / 2;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full / 2, root.getLayoutParams().height);
        visibleHeight = full;
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(full, root.getLayoutParams().height);
    }
}
