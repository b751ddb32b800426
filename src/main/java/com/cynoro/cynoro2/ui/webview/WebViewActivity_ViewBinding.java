/*
 * Wires WebViewActivity's views and tap handlers to the inflated layout and later detaches them.
 * The constructor looks up each view by id and stores the web view, progress view, wrapper, card,
 * home and QR buttons and share image in the activity's fields. It installs debounced click
 * listeners that call the activity's matching onClick methods. The five clickable views are also
 * kept in this object's own fields so unbind can remove their listeners, and unbind may run only
 * once.
 */
package com.cynoro.cynoro2.ui.webview;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.widget.ProgressView;

public class WebViewActivity_ViewBinding implements Unbinder {
  private WebViewActivity target;

  private View view7f070114;

  private View view7f070115;

  private View view7f070116;

  private View view7f07011b;

  private View view7f07011a;

  /**
   * Uses the window's decor view as the search root, so the activity's content view must already
   * be set when this runs.
   */
  public WebViewActivity_ViewBinding(WebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public WebViewActivity_ViewBinding(final WebViewActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing from the layout or the view has another
    // type, so layout changes must keep these ids and types.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressView.class);
    target.webViewWrapper = Utils.findRequiredViewAsType(source, R.id.webView_wrapper, "field 'webViewWrapper'", ViewGroup.class);
    view = Utils.findRequiredView(source, R.id.web_button_card, "field 'cardButton' and method 'onClickCard'");
    target.cardButton = view;
    view7f070114 = view;
    // The debounced listener drops a tap that arrives before the previous one has been handled, so
    // a quick double tap calls onClickCard only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickCard();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_button_home, "field 'homeButton' and method 'onClickHome'");
    target.homeButton = view;
    view7f070116 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickHome();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_button_qr, "field 'qrButton' and method 'onClickQR'");
    target.qrButton = view;
    view7f07011b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickQR();
      }
    });
    target.shareWhatsapp = Utils.findRequiredViewAsType(source, R.id.shareWhatsap, "field 'shareWhatsapp'", ImageView.class);
    // The left and right buttons have no activity field; only this binding holds them, so that
    // unbind can clear their listeners.
    view = Utils.findRequiredView(source, R.id.web_button_left, "method 'onClickLeft'");
    view7f070115 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLeft();
      }
    });
    view = Utils.findRequiredView(source, R.id.web_button_right, "method 'onClickRight'");
    view7f07011a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickRight();
      }
    });
  }

  @Override
  public void unbind() {
    WebViewActivity target = this.target;
    // A second unbind throws here because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.progress = null;
    target.webViewWrapper = null;
    target.cardButton = null;
    target.homeButton = null;
    target.qrButton = null;
    target.shareWhatsapp = null;

    // Removing the listeners drops the anonymous listeners' references to the activity.
    view7f070114.setOnClickListener(null);
    view7f070114 = null;
    view7f070116.setOnClickListener(null);
    view7f070116 = null;
    view7f07011b.setOnClickListener(null);
    view7f07011b = null;
    view7f070115.setOnClickListener(null);
    view7f070115 = null;
    view7f07011a.setOnClickListener(null);
    view7f07011a = null;
  }
}
