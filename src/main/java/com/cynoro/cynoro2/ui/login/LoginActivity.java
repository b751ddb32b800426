package com.cynoro.cynoro2.ui.login;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.R;
import com.cynoro.cynoro2.widget.ProgressIndicator;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import butterknife.Unbinder;

/**
 * The launcher: the member's card number and security number.
 */
public class LoginActivity extends AppCompatActivity {

    @BindView(R.id.login_progress) ProgressIndicator progressIndicator;
    @BindView(R.id.content) View content;
    @BindView(R.id.loginLogo) ImageView logo;
    @BindView(R.id.join) Button buttonjoin;

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        unbinder.unbind();
        super.onDestroy();
    }

    @OnClick(R.id.join)
    void onClickJoin() {
    }

    @OnClick(R.id.login)
    void onClickLogin() {
    }

    @OnTextChanged(R.id.username)
    void onUsernameTextChanged() {
        ((EditText) findViewById(R.id.username)).setError(null);
    }

    @OnTextChanged(R.id.security)
    void onSecurityTextChanged() {
        ((EditText) findViewById(R.id.security)).setError(null);
    }
}
