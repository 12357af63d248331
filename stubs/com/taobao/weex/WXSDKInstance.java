// Stands in for the app host's SDK, which no registry serves: the page instance that a component belongs to.
package com.taobao.weex;

import android.content.Context;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WXSDKInstance {
    private final Context mContext;

    /** The page's side: each event that a component fired, in order, as its type and its data. */
    public final List<Map.Entry<String, Map<String, Object>>> firedEvents = new ArrayList<>();

    public WXSDKInstance(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void fireEvent(String type, Map<String, Object> data) {
        firedEvents.add(new AbstractMap.SimpleEntry<>(type, data));
    }
}
