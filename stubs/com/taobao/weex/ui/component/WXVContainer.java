// Stands in for the app host's SDK, which no registry serves: a component's parent container.
package com.taobao.weex.ui.component;

public class WXVContainer {
}
