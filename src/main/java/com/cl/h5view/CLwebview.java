/*
 * Wraps an Android WebView as a Weex/uni-app component whose host view is inflated from a layout.
 * Page start, finish, progress, load errors and navigations that match configured regular
 * expressions are reported back as component events, and page scripts can post strings through a
 * bridge named "app". Component properties set the URL, extra user-agent text, the intercept
 * patterns and a script to run after each page finishes; JS-callable methods toggle a loading
 * overlay, push data into the page and navigate. File inputs in the page are served by a system
 * picker or a camera, with the pending WebView callback held in a field until onActivityResult
 * hands it a Uri or null and clears it.
 */
package com.cl.h5view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.alibaba.fastjson.JSONArray;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.ui.action.BasicComponentData;
import com.taobao.weex.ui.component.WXComponent;
import com.taobao.weex.ui.component.WXComponentProp;
import com.taobao.weex.ui.component.WXVContainer;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements PermissionCallbacks so that EasyPermissions can report grant and deny results, which
 * reach it through onRequestPermissionsResult below.
 */
public class CLwebview extends WXComponent<View> implements EasyPermissions.PermissionCallbacks {
    /**
     * Created in initComponentHostView; the property setters and JS methods dereference it, so
     * they rely on the host view having been built first.
     */
    public WebView mWebView;

    /**
     * Its context is cast to Activity to start activities, run on the UI thread and build dialogs.
     */
    private WXSDKInstance mWXSDKInstance;

    /**
     * Regex strings; a navigation is intercepted when the whole URL matches any one of them. Each
     * element is cast to String when used.
     */
    private JSONArray regular = new JSONArray();

    /**
     * Pending callback for the older chooser entry point; it is cleared after a value is delivered
     * so that a result is passed on once.
     */
    private ValueCallback<Uri> mUploadFile;//java版本文件选择加载
    /**
     * Pending callback for onShowFileChooser; onActivityResult delivers to it on API 21 and above,
     * then sets it to null.
     */
    private ValueCallback<Uri[]> mFilePathCallback;//H5版本文本选择加载
    /**
     * Request codes 500, 100 and 120 let onActivityResult tell picker, photo and video results
     * apart.
     */
    private final static int REQUEST_CODE_CHOOSE_FILE = 500;
    private Intent fileIntent;//文件操作的intent

    private static final int REQUEST_CODE_RECORDER_IMAGE = 100;
    private static final int REQUEST_CODE_RECORDER_VIDEO = 120;
    /**
     * Output Uris passed as EXTRA_OUTPUT to the camera and read back in onActivityResult, because
     * the camera writes to this location rather than returning the file.
     */
    private Uri imageUri;
    private Uri videoUri;

    private View mLayout;
    private LinearLayout loading_container;
    private Context mContext;

    /**
     * Last URL set through the url property; a navigation to exactly this string is never
     * intercepted.
     */
    private String baseUrl = "";
    /**
     * Script run in every page after it finishes loading; an empty or null value runs nothing.
     */
    private String jsData = "";
    /**
     * Receives strings sent by page scripts through the JSInterface bridge.
     */
    public interface H5Method {
        void data(String data);
    }


    /**
     * Both constructors keep the instance so its Activity context is available later.
     */
    public CLwebview (WXSDKInstance instance, WXVContainer parent, int type, BasicComponentData basicComponentData){
        super(instance, parent, type, basicComponentData);
        this.mWXSDKInstance = instance;
    }

    public CLwebview (WXSDKInstance instance, WXVContainer parent, BasicComponentData basicComponentData){
        super(instance, parent, basicComponentData);
        this.mWXSDKInstance = instance;
    }

    @Override
    protected View initComponentHostView(Context context) {
        mContext = context;
        // Called with the hosting Activity before the layout is inflated; the cast assumes the
        // instance context is an Activity.
        AndroidBug5497Workaround.assistActivity((Activity) mWXSDKInstance.getContext());
        mLayout = LayoutInflater.from(context).inflate(R.layout.webh5,null);
        loading_container = mLayout.findViewById(R.id.loading_container );
        mWebView = mLayout.findViewById(R.id.webview);
        // The loading overlay starts hidden and is shown only through showLoadingPage.
        loading_container.setVisibility(View.GONE);
        // 支持domstorage
        mWebView.getSettings().setDomStorageEnabled(true);
        //开启Javascript解析
        mWebView.getSettings().setJavaScriptEnabled(true);

        // 1024 * 1024 * 30 is 31,457,280 bytes.
        mWebView.getSettings().setAppCacheMaxSize(1024 * 1024 * 30);//设置缓冲大小，我设的是30M
        String cacheDirPath = context.getCacheDir().getAbsolutePath();
        mWebView.getSettings().setAppCachePath(cacheDirPath);
        mWebView.getSettings().setAllowFileAccess(true);//设置可以访问文件
        mWebView.getSettings().setAppCacheEnabled(true);//设置应用可以缓存
        //H5和android的桥通信
        mWebView.addJavascriptInterface(new JSInterface(new H5Method() {
            @Override
            public void data(final String data) {
                 ((Activity) mWXSDKInstance.getContext()).runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         // An onMessage event carries the raw string under "detail", with "type"
                         // fixed to "String".
                         Map<String, Object> map = new HashMap<>();
                         map.put("detail", data);
                         map.put("type", "String");
                         fireEvent("onMessage",map);
                     }
                 });
            }
        }), "app");

        //拦截H5页面链接
        mWebView.setWebViewClient(new WebViewClient() {

            // Fires onEnd with the finished URL and then injects jsData, so the script runs again
            // on every page load, including reloads and back navigations.
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Map<String, Object> map = new HashMap<>();

                Map<String,String> m = new HashMap<String,String>();
                m.put("url",url);
                map.put("detail", m);
                fireEvent("onEnd",map);

                // The null check is needed because the jsdata property can store null.
                if (jsData != null && jsData.length() > 0) {
                    // Loading a javascript: URL runs the script inside the current page without
                    // navigating away.
                    mWebView.loadUrl("javascript:" +
                            jsData);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Matching is skipped for the base URL or when no patterns are set. String.matches
                // needs the whole URL to match, so the pattern ".*\.pdf" catches a URL ending in
                // ".pdf" while "\.pdf" alone never matches one. A match fires onIntercept and
                // returns true, which stops the WebView loading that URL.
                if (!url.equals(baseUrl) && regular != null && regular.size() > 0) {
                    boolean matched = false;
                    for (int i = 0; i < regular.size(); i ++) {
                        if (url.matches((String) regular.get(i))) {
                            matched = true;
                            break;
                        }
                    }
                    if (matched) {
                        Map<String, Object> map = new HashMap<>();

                        Map<String,String> m = new HashMap<String,String>();
                        m.put("url",url);
                        map.put("detail", m);
                        fireEvent("onIntercept",map);
                        return true;
                    }
                }

                // With no match, the default result lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view,url);
            }

            // Request-based overload used by newer WebViews; it applies the same rules to the
            // request URL.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                if (!url.equals(baseUrl) && regular != null && regular.size() > 0) {
                    boolean matched = false;
                    for (int i = 0; i < regular.size(); i ++) {
                        if (url.matches((String) regular.get(i))) {
                            matched = true;
                            break;
                        }
                    }
                    if (matched) {
                        Map<String, Object> map = new HashMap<>();
                        Map<String,String> m = new HashMap<String,String>();
                        m.put("url",url);
                        map.put("detail", m);
                        fireEvent("onIntercept",map);
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view,request);
            }
            // Fires onStart with the URL as soon as a page begins to load.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap icon) {
                super.onPageStarted(view, url, icon);
                Map<String, Object> map = new HashMap<>();

                Map<String,String> m = new HashMap<String,String>();
                m.put("url",url);
                map.put("detail", m);
                fireEvent("onStart",map);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                }
            }

            // Fires onError with the numeric error code and its description for the failing
            // request.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                Map<String, Object> map = new HashMap<>();

                Map<String,Object> m = new HashMap<>();
                m.put("code",error.getErrorCode());
                m.put("error",error.getDescription());
                map.put("detail", m);
                fireEvent("onError",map);

            }
        });

        //获取加载的进度
        mWebView.setWebChromeClient(new WebChromeClient() {
            // Fires onProgress with the WebView progress value from 0 to 100 as "detail".
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 在这里更新进度
                Map<String, Object> map = new HashMap<>();
                map.put("detail", newProgress);
                fireEvent("onProgress",map);
            }

            // Shows a page alert() as a dialog that cannot be cancelled. The page's alert call
            // stays blocked until OK calls result.confirm(), and returning true tells the WebView
            // the alert is handled here.
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                AlertDialog.Builder b = new AlertDialog.Builder(mWXSDKInstance.getContext());
                b.setTitle("alert1");
                b.setMessage(message);
                b.setPositiveButton(android.R.string.ok, new AlertDialog.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                });
                b.setCancelable(false);
                b.create().show();
                return true;
            }

            // 旧版WebView的文件选择方法
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,
                                        String capture) {
                // Without capture, the picker opens and the callback is stored first. With
                // capture, a video type tries the camera for video. If that does not start and the
                // type also names image, the camera is tried for a photo.
                boolean isCapture = !TextUtils.isEmpty(capture);
                if (!isCapture) {
                    mUploadFile = uploadMsg;
                    startFileChoose(acceptType);
                } else {
                    // The callback is stored only when a capture actually started. When
                    // permissions are being requested the method returns false and the callback is
                    // not kept.
                    if (acceptType != null && acceptType.contains("video") && isCapture) {//视频文件--采集
                        if (captureVideoFromCamera()) {
                            mUploadFile = uploadMsg;
                            return;
                        }
                    }
                    if (acceptType != null && acceptType.contains("image") && isCapture) {//图片文件--采集
                        if (captureImageFromCamera()) {
                            mUploadFile = uploadMsg;
                        }
                    }
                }
            }

            //文件选择的方法
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                boolean isCapture = fileChooserParams.isCaptureEnabled();//采集模式
                String[] acceptTypes = fileChooserParams.getAcceptTypes();
                if (!isCapture) {
                    mFilePathCallback = filePathCallback;
                    startFileChoose(acceptTypes[0]);
                    return true;
                } else {
                    if (acceptTypes != null && acceptTypes.length > 0) {
                        boolean isVideo = false;
                        for (String s : acceptTypes) {
                            if (s.contains("video")) {
                                isVideo = true;
                                break;
                            }
                        }
                        // Video wins when the accept types name both video and image; a photo is
                        // tried only if no video capture started.
                        if (isVideo && isCapture) {//视频文件--采集
                            if (captureVideoFromCamera()) {
                                mFilePathCallback = filePathCallback;
                                return true;
                            }
                        }
                        //判断是否是图片
                        boolean isImage = false;
                        for (String s : acceptTypes) {
                            if (s.contains("image")) {
                                isImage = true;
                                break;
                            }
                        }
                        if (isImage && isCapture) {//图片文件--采集
                            if (captureImageFromCamera()) {
                                mFilePathCallback = filePathCallback;
                                return true;
                            }
                        }
                    }
                }
                // Reached when capture was requested but neither camera intent started, for
                // example while permissions are still pending, or when no accept types were given.
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
            }



        });
        // The inflated layout, not the WebView itself, is the component's host view; destroy later
        // removes the WebView from it.
        return mLayout;
    }

    /**
     * Nothing pending is resumed here; after granting, the page must open its file input again.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * When a permission is permanently denied, a dialog points the user to app settings. The
     * return from that screen uses DEFAULT_SETTINGS_REQ_CODE, which onActivityResult ignores.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        if (EasyPermissions.somePermissionPermanentlyDenied((Activity) mContext, perms)) {
            new AppSettingsDialog.Builder((Activity) mContext)
                    .setTitle("提醒")
                    .setRationale("需要授权该权限才能正常使用")
                    .build()
                    .show();
        }
    }

    /**
     * Forwarding is what makes EasyPermissions call onPermissionsGranted or onPermissionsDenied on
     * this component.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults,this);
    }

    private class JSInterface {
        private H5Method h5Method;

        public JSInterface(H5Method method) {
            this.h5Method  = method;
        }
        @JavascriptInterface
        public void sendData(String data) {
            h5Method.data(data);
        }
    }


    /**
     * With read-storage permission, opens ACTION_GET_CONTENT filtered by mimeType.
     */
    public void startFileChoose(String mimeType) {
        String perms[] = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE };
        if (EasyPermissions.hasPermissions(mContext,perms)) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.addCategory(Intent.CATEGORY_OPENABLE);
            i.setType(mimeType);
            try {
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(
                        i, REQUEST_CODE_CHOOSE_FILE);
            } catch (Exception e) {
                e.printStackTrace();
                // If no picker can be started, a cancel is reported at once so the page's pending
                // callback receives null rather than waiting.
                onActivityResult(REQUEST_CODE_CHOOSE_FILE, Activity.RESULT_CANCELED, null);
            }
        } else {
            // Without the permission, the pending input is cancelled before the request is made:
            // data is null, so onActivityResult's fallback branch delivers null and clears the
            // callback.
            onActivityResult(REQUEST_CODE_CHOOSE_FILE, Activity.RESULT_CANCELED, null);
            EasyPermissions.requestPermissions((Activity) mContext,"需要授权该权限才能正常使用",10001,perms);
        }
    }

    /**
     * Replaces the whole pattern list; null or an empty array turns interception off.
     */
    @WXComponentProp(name = "regular")
    public void setRegular(JSONArray r) {
        regular = r;
    }

    /**
     * Appends to the current user agent with no separator, so the value should carry its own
     * leading space. Setting it twice appends twice.
     */
    @WXComponentProp(name = "ua")
    public void setUA(String ua) {
        if (ua == null) {
            return;
        }
        final String u = mWebView.getSettings().getUserAgentString() + ua;
        mWebView.getSettings().setUserAgentString(u);
    }

    /**
     * Takes effect on the next page finish; a page that has already loaded is not touched.
     */
    @WXComponentProp(name = "jsdata")
    public void setJSData(String data) {
        jsData = data;
    }

    @WXComponentProp(name = "url")
    public void setUrl(String url) {
        baseUrl = url;
        if (url.length()>0) {
            if (url.startsWith("http")) {
                mWebView.loadUrl(url);
            }else {
                mWebView.loadUrl("file://"+url);
            }
        }
    }


    //    获取系统的拍摄视频
    private boolean captureVideoFromCamera() {
        File mediaStorageDir = null;
        if ((Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
            mediaStorageDir = new File(mContext.getExternalCacheDir(),"video");
        }
        if (mediaStorageDir == null) {
            mediaStorageDir = new File(mContext.getCacheDir(),"video");
        }


        //判断保存的路径是否存在
        if (!mediaStorageDir.exists()) {
            //创建多层次目录
            mediaStorageDir.mkdirs();
        }

        //调用系统相机
        Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        //指定开启系统相机的Action
        File mediaFile = new File(mediaStorageDir, System.currentTimeMillis() + ".mp4");
        // Above API 23 a FileProvider content Uri under the authority "<package>.fileprovider" is
        // used, with read and write grants for the camera app. At API 23 and below a plain file
        // Uri is passed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String authority = mContext.getPackageName() + ".fileprovider";
            videoUri = FileProvider.getUriForFile(mContext, authority, mediaFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, videoUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            videoUri = Uri.fromFile(mediaFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,  videoUri);
            captureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        }

        // Camera, audio recording and both storage permissions must all be held before recording
        // starts; a missing one triggers request code 10001.
        String permis[] = new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO,Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE};

        if (EasyPermissions.hasPermissions(mContext,permis)) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(captureIntent, REQUEST_CODE_RECORDER_VIDEO);
            }
            return true;
        }else {
            fileIntent = captureIntent;
            EasyPermissions.requestPermissions((Activity) mContext,"需要授权该权限才能正常使用",10001,permis);
        }
        return false;
    }

    /**
     * Same flow as video, writing a .jpg into an "images" folder; only the CAMERA permission is
     * checked, and a missing one triggers request code 10002.
     */
    private boolean captureImageFromCamera() {
        File mediaStorageDir = null;
        if ((Environment.MEDIA_MOUNTED).equals(Environment.getExternalStorageState())) {
            mediaStorageDir = new File(mContext.getExternalCacheDir(),"images");
        }
        if (mediaStorageDir == null) {
            mediaStorageDir = new File(mContext.getCacheDir(),"images");
        }


        //判断保存的路径是否存在
        if (!mediaStorageDir.exists()) {
            //创建多层次目录
            mediaStorageDir.mkdirs();
        }

        //调用系统相机
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定开启系统相机的Action
        File mediaFile = new File(mediaStorageDir, System.currentTimeMillis() + ".jpg");
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            String authority = mContext.getPackageName() + ".fileprovider";
            imageUri = FileProvider.getUriForFile(mContext, authority, mediaFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            imageUri = Uri.fromFile(mediaFile);
            captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            captureIntent.addCategory(Intent.CATEGORY_DEFAULT);
        }

        String permis = Manifest.permission.CAMERA;
        if (EasyPermissions.hasPermissions(mContext,permis)) {
            if (mWXSDKInstance.getContext() instanceof Activity) {
                ((Activity) mWXSDKInstance.getContext()).startActivityForResult(captureIntent,
                        REQUEST_CODE_RECORDER_IMAGE);
            }
            return true;
        } else {
            fileIntent = captureIntent;
            EasyPermissions.requestPermissions((Activity) mContext,"需要授权该权限才能正常使用",10002,permis);
        }
        return false;
    }

    /**
     * Every result is delivered to whichever callback matches the API level, and that callback is
     * then set to null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //处理拍照返回的回执
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            //授权回执
            return;
        } else if (requestCode == REQUEST_CODE_CHOOSE_FILE && data != null) {
            // A picker result with data passes its Uri on, or null if it has none.
            Uri results = data.getData();
            // API 21 and above use the Uri[] callback from onShowFileChooser; older versions use
            // the single-Uri callback.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mFilePathCallback != null) {
                    if (results != null) {
                        mFilePathCallback.onReceiveValue(new Uri[]{results});
                    } else {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = null;
                }
            } else {
                if (mUploadFile != null) {
                    if (results != null) {
                        mUploadFile.onReceiveValue(results);
                    } else {
                        mUploadFile.onReceiveValue(null);
                    }
                    mUploadFile = null;
                }
            }
        } else {
            // A camera result, a cancel, a picker result without data or any other request code
            // ends here. Video prefers a Uri returned in data and falls back to videoUri; a photo
            // always uses imageUri. Anything else gives null, which cancels the page's file input.
            Uri results = null;
            if (requestCode == REQUEST_CODE_RECORDER_VIDEO && resultCode == Activity.RESULT_OK) {
                results = data != null && data.getData() != null ? data.getData() : videoUri;
            }
            if (requestCode == REQUEST_CODE_RECORDER_IMAGE && resultCode == Activity.RESULT_OK) {
                results = imageUri;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mFilePathCallback != null) {
                    if (results != null) {
                        mFilePathCallback.onReceiveValue(new Uri[]{results});
                    } else {
                        mFilePathCallback.onReceiveValue(null);
                    }
                    mFilePathCallback = null;
                }
            } else {
                if (mUploadFile != null) {
                    if (results != null) {
                        mUploadFile.onReceiveValue(results);
                    } else {
                        mUploadFile.onReceiveValue(null);
                    }
                    mUploadFile = null;
                }
            }
        }
    }


    /**
     * Shows the loading overlay only if it is currently hidden; showSucessPage hides it again.
     */
    @UniJSMethod(uiThread = true)
    public void showLoadingPage() {
        if (loading_container.getVisibility() == View.GONE) {
            loading_container.setVisibility(View.VISIBLE);
        }


    }


    @UniJSMethod(uiThread = true)
    public void showSucessPage() {
        if (loading_container.getVisibility() == View.VISIBLE) {
            loading_container.setVisibility(View.GONE);
        }


    }

    /**
     * The message is placed unquoted as the argument to the page's receiveAppData, so it must be a
     * JavaScript expression: a JSON object arrives as an object, and plain text needs quotes to
     * stay a string. The page function's return value is ignored.
     */
    @UniJSMethod(uiThread = true)
    public void sendMessage(String message) {
        String c = "javascript:receiveAppData(" + message + ")";
        mWebView.evaluateJavascript(c, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {

            }
        });
    }

    /**
     * Replaces the whole user agent, unlike the ua property, which appends to it.
     */
    @UniJSMethod(uiThread = true)
    public void setUserAgent(String ua) {
        if (ua == null) {
            return;
        }
        mWebView.getSettings().setUserAgentString(ua);
    }

    /**
     * Hands the current user agent string to the callback; nothing is sent when the callback is
     * null.
     */
    @UniJSMethod(uiThread = true)
    public void getUserAgent(JSCallback callback) {
        String u = mWebView.getSettings().getUserAgentString();
        if (callback != null) {
            callback.invoke(u);
        }
    }

    @UniJSMethod(uiThread = true)
    public void reload() {
        mWebView.reload();
    }

    /**
     * Reports true if a history entry existed and back navigation began, false otherwise.
     */
    @UniJSMethod(uiThread = true)
    public void goBack(JSCallback callback) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            if (callback != null) {
                callback.invoke(true);
            }
        }else {
            if (callback != null) {
                callback.invoke(false);
            }
        }
    }

    /**
     * Passing true clears cached disk files as well as memory.
     */
    @UniJSMethod(uiThread = true)
    public void clearCache() {
        if (mWebView != null) {
            mWebView.clearCache(true);
        }
    }

    /**
     * Clears the cache and detaches the WebView from its layout before destroying it.
     */
    @Override
    public void destroy() {
        super.destroy();
        mWebView.clearCache(true);
        ((ViewGroup) mLayout).removeView(mWebView);
        mWebView.destroy();
    }
}
