/*
 * Binds LoginActivity's views and handlers. The constructor finds each view by id under a root
 * view, fills the target's fields, attaches debounced click listeners to the join and login views
 * and attaches text watchers to the username and security fields. unbind reverses all of it, and
 * it may run only once. Each listener object is kept in a field so that unbind removes exactly the
 * instance that was added.
 */
package com.cynoro.cynoro2.ui.login;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.widget.ProgressIndicator;

public class LoginActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, so a second unbind finds null and throws.
   */
  private LoginActivity target;

  private View view7f090130;

  private View view7f090150;

  private View view7f09028e;

  private TextWatcher view7f09028eTextWatcher;

  private View view7f0901ed;

  private TextWatcher view7f0901edTextWatcher;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // Uses the window's decor view as the search root, so every id must exist somewhere in the
    // activity's whole view tree.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup fails when its id is absent, and the quoted text names the field or
    // method that needed it.
    target.progressIndicator = Utils.findRequiredViewAsType(source, R.id.login_progress, "field 'progressIndicator'", ProgressIndicator.class);
    target.content = Utils.findRequiredView(source, R.id.content, "field 'content'");
    target.logo = Utils.findRequiredViewAsType(source, R.id.loginLogo, "field 'logo'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.join, "field 'buttonjoin' and method 'onClickJoin'");
    // The join view serves both as a field and as a click source, so it is looked up once and then
    // cast to Button.
    target.buttonjoin = Utils.castView(view, R.id.join, "field 'buttonjoin'", Button.class);
    view7f090130 = view;
    // DebouncingOnClickListener filters rapid repeated clicks before it calls doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickJoin();
      }
    });
    view = Utils.findRequiredView(source, R.id.login, "method 'onClickLogin'");
    view7f090150 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickLogin();
      }
    });
    view = Utils.findRequiredView(source, R.id.username, "method 'onUsernameTextChanged'");
    view7f09028e = view;
    // Only onTextChanged calls into the activity, and the target method takes no arguments; the
    // before and after callbacks are left empty.
    view7f09028eTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onUsernameTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f09028eTextWatcher);
    view = Utils.findRequiredView(source, R.id.security, "method 'onSecurityTextChanged'");
    view7f0901ed = view;
    view7f0901edTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onSecurityTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(view7f0901edTextWatcher);
  }

  @Override
  public void unbind() {
    LoginActivity target = this.target;
    // Throws on a second unbind. Because target is cleared first, the binding stays marked as
    // cleared even if a later step fails.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressIndicator = null;
    target.content = null;
    target.logo = null;
    target.buttonjoin = null;

    // The listeners are detached because the anonymous listeners capture target, and a view that
    // keeps them would still reach the activity.
    view7f090130.setOnClickListener(null);
    view7f090130 = null;
    view7f090150.setOnClickListener(null);
    view7f090150 = null;
    ((TextView) view7f09028e).removeTextChangedListener(view7f09028eTextWatcher);
    view7f09028eTextWatcher = null;
    view7f09028e = null;
    ((TextView) view7f0901ed).removeTextChangedListener(view7f0901edTextWatcher);
    view7f0901edTextWatcher = null;
    view7f0901ed = null;
  }
}
