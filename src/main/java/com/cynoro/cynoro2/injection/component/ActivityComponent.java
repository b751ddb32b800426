/*
 * Dagger subcomponent, scoped ConfigPersistent, that injects WebViewActivity and LoginActivity;
 * each component instance holds its own scoped objects.
 */
package com.cynoro.cynoro2.injection.component;

import com.cynoro.cynoro2.injection.ConfigPersistent;
import com.cynoro.cynoro2.ui.login.LoginActivity;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;

import dagger.Subcomponent;

@ConfigPersistent
@Subcomponent
public interface ActivityComponent {

    void inject(WebViewActivity webViewActivity);

    void inject(LoginActivity loginActivity);
}
