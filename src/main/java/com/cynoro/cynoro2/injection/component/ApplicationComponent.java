package com.cynoro.cynoro2.injection.component;

import com.cynoro.cynoro2.CynoroApplication;
import com.cynoro.cynoro2.injection.module.ApplicationModule;
import com.cynoro.cynoro2.util.LogicUtil;

import javax.inject.Singleton;

import dagger.Component;

@Singleton
@Component(modules = ApplicationModule.class)
public interface ApplicationComponent {

    void inject(CynoroApplication cynoroApplication);

    /**
     * A new activity component, which sees every binding of this one.
     */
    ActivityComponent activityComponent();

    LogicUtil logicUtil();
}
