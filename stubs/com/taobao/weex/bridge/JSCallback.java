// Stands in for the app host's SDK, which no registry serves: a callback into the page's script.
package com.taobao.weex.bridge;

public interface JSCallback {
    void invoke(Object data);
}
