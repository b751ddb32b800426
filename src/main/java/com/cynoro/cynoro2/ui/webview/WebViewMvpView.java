/*
 * Commands a web screen accepts: load a URL, and hide two controls.
 */
package com.cynoro.cynoro2.ui.webview;

public interface WebViewMvpView {

    void loadUrl(String url);

    void hideCardAndHomeButton();
}
