// Stands in for the app host's SDK, which no registry serves: what the page declares of a component.
package com.taobao.weex.ui.action;

public class BasicComponentData {
}
