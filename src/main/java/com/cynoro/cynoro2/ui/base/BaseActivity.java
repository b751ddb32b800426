package com.cynoro.cynoro2.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.injection.component.ActivityComponent;

import butterknife.ButterKnife;
import butterknife.Unbinder;

/**
 * Injects the subclass from a new activity component in onCreate, before the subclass's own
 * onCreate code runs, and binds its views as soon as its layout is set.
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Unbinder unbinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityComponent activityComponent = CynoroApplication.get(this).getComponent().activityComponent();
        inject(activityComponent);
    }

    protected abstract void inject(ActivityComponent activityComponent);

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        unbinder = ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroy();
    }
}
