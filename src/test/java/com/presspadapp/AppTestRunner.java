package com.presspadapp;

import com.obrovia.api.ObroViaApi;
import com.obrovia.api.Variables;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import newsstand.NewsstandServer;

/**
 * Robolectric with the newsstand server replacement running: the server's classes stay outside
 * the sandbox, so every test sees the one server of this JVM and its state. After each test the
 * app's state is let go, so the next test's app starts as in a new process.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        NewsstandServer.start();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("newsstand")
                .build();
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return NewProcess.class;
    }

    public static class NewProcess extends DefaultTestLifecycle {
        @Override
        public void afterTest(Method method) {
            Variables.db = null;
            Variables.dbIssues = null;
            Variables.setIssues(null);
            Variables.setNews(null);
            Variables.store = null;
            Variables.subscriptions = null;
            Variables.purchases = null;
            Variables.mHelper = null;
            Variables.timeDiff = null;
            Variables.userName = "";
            Variables.showMode = 0;
            Variables.hasSubscription = Variables.sub_available = false;
            Variables.ONLINE = Variables.IN_APP_BILLING = Variables.BEACONS_IN_RANGE = false;
            Variables.IS_TABLET = Variables.IS_LANDSCAPE = false;
            ObroViaApi.callback = null;
            super.afterTest(method);
        }
    }
}
