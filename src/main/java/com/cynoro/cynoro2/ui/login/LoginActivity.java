/*
 * Entry screen where a member types a card number and a security number. They are stored through
 * PreferencesHelper and passed to WebViewPresenter before the web screen opens at the home URL.
 * When started with the "showBar" extra, it is a secondary screen with an up arrow that closes it.
 * Otherwise it hides the action bar and skips straight to the web screen when both numbers are
 * already stored. Dependencies are injected before the layout is set, ButterKnife binds the views
 * after it, and onDestroy releases that binding.
 */
package com.cynoro.cynoro2.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.ui.events_history.historyModel;
import com.cynoro.cynoro2.ui.webview.WebViewActivity;
import com.cynoro.cynoro2.ui.webview.WebViewPresenter;
import com.cynoro.cynoro2.util.LogicUtil;
import com.cynoro.cynoro2.util.PreferencesHelper;
import com.cynoro.cynoro2.widget.ProgressIndicator;

import javax.inject.Inject;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

/**
 * The launcher: the member's card number and security number. With the "showBar" extra (add
 * another member) it shows an up arrow that closes it; without it, a stored member goes straight
 * on to the web screen.
 */
public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.login_progress) ProgressIndicator progressIndicator;
    @BindView(R.id.content) View content;
    @BindView(R.id.loginLogo) ImageView logo;
    @BindView(R.id.join) Button buttonjoin;

    @Inject PreferencesHelper preferencesHelper;
    @Inject LogicUtil logicUtil;
    @Inject WebViewPresenter presenter;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection comes first because the injected fields are read later in onCreate.
        CynoroApplication.get(this).getComponent().activityComponent().inject(this);
        setContentView(R.layout.activity_login);
        // Binding needs the layout set just above; the returned Unbinder is released in onDestroy.
        unbinder = ButterKnife.bind(this);

        boolean showBar = getIntent().getBooleanExtra("showBar", false);
        if (showBar) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } else {
            getSupportActionBar().hide();
            // Both stored numbers must be non-empty. Finishing means the back button on the web
            // screen does not return here.
            if (!TextUtils.isEmpty(preferencesHelper.getCardNumber()) && !TextUtils.isEmpty(preferencesHelper.getSecurityNumber())) {
                startActivity(WebViewActivity.newIntent(this, logicUtil.getHomeUrl()));
                finish();
            }
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @OnClick(R.id.join)
    void onClickJoin() {
        // This screen stays open under the join page.
        startActivity(WebViewActivity.newIntent(this, logicUtil.getJoinUrl()));
    }

    @OnClick(R.id.login)
    void onClickLogin() {
        EditText username = findViewById(R.id.username);
        EditText security = findViewById(R.id.security);
        String cardNumber = username.getText().toString().trim();
        String securityNumber = security.getText().toString().trim();
        // The checks run in order, so only the first empty field gets the error and the focus.
        if (cardNumber.isEmpty()) {
            username.setError("שדה חובה");
            username.requestFocus();
            return;
        }
        if (securityNumber.isEmpty()) {
            security.setError("שדה חובה");
            security.requestFocus();
            return;
        }
        // The numbers are saved before the web screen starts, so the next launch skips the form.
        preferencesHelper.setCardNumber(cardNumber);
        preferencesHelper.setSecurityNumber(securityNumber);
        // Records the login with the current time in milliseconds as its last field; the record's
        // other fields are left empty.
        presenter.saveLoginData(new historyModel(cardNumber, securityNumber, "", "", "", "", "", "", "",
                String.valueOf(System.currentTimeMillis())).getJsonObj());
        // NEW_TASK together with CLEAR_TASK drops the existing task, this screen included, so the
        // web screen starts alone.
        startActivity(WebViewActivity.newIntent(this, logicUtil.getHomeUrl())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Typing in a field clears the error that onClickLogin set on it.
     */
    @OnTextChanged(R.id.username)
    void onUsernameTextChanged() {
        ((EditText) findViewById(R.id.username)).setError(null);
    }

    @OnTextChanged(R.id.security)
    void onSecurityTextChanged() {
        ((EditText) findViewById(R.id.security)).setError(null);
    }
}
