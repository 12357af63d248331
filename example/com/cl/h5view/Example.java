// Does the app host's part for CLwebview under Robolectric and prints what comes back. It checks nothing.
// mvn -q test -Dtest=Example -Durl=https://example.com/ -Dua=" app/1.0" -Djsdata="init()" -Dregular='["https://pay\\..*"]'
package com.cl.h5view;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.action.BasicComponentData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so it has a window for the
        // component's view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        WXSDKInstance instance = new WXSDKInstance(activity);
        // The parent is null. createView builds the host view with the instance's context and must
        // come before getHostView, which would return null otherwise.
        CLwebview component = new CLwebview(instance, null, new BasicComponentData());
        component.createView();
        root.addView(component.getHostView());

        // ua and jsdata are null when their properties are unset; regular falls back to an empty
        // JSON array and url to an empty string.
        component.setUA(System.getProperty("ua"));
        component.setJSData(System.getProperty("jsdata"));
        component.setRegular(JSONArray.parseArray(System.getProperty("regular", "[]")));
        component.setUrl(System.getProperty("url", ""));
        WebView webView = component.mWebView;
        // This is null if nothing was loaded, for example for an empty url.
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("loaded: " + url);
        System.out.println("user agent: " + webView.getSettings().getUserAgentString());

        // Robolectric's web view fetches nothing: the page's load is played through the component's clients
        webView.getWebViewClient().onPageStarted(webView, url, null);
        webView.getWebChromeClient().onProgressChanged(webView, 100);
        webView.getWebViewClient().onPageFinished(webView, url);
        // Events are printed in the order the component fired them.
        for (Map.Entry<String, Map<String, Object>> event : instance.firedEvents) {
            System.out.println("event " + event.getKey() + ": " + event.getValue());
        }
        // With -Djsdata="init()" this is expected to show javascript:init(), as the script runs
        // after the finished load.
        System.out.println("loaded after the page: " + shadowOf(webView).getLastLoadedUrl());
    }
}
