/*
 * Builds a ComponentRuntime with a Context, two library version components and the default user
 * agent publisher. It then checks that both versions appear in the user agent as name/version. The
 * executor Runnable::run runs each task at once on the calling thread, so the components are ready
 * when get is called.
 */
package com.google.firebase.platforminfo;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentRuntime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** LibraryVersionComponent's components as firebase-common's user agent publisher reads them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryVersionComponentTest {

    @Test
    public void versionsReachTheUserAgent() {
        Context context = RuntimeEnvironment.getApplication();
        // fromContext derives its version from the registered Context; here that is the package
        // name with dots replaced by hyphens, so com.jalnonex.Snow2day gives
        // com-jalnonex-Snow2day.
        ComponentRuntime runtime = ComponentRuntime.builder(Runnable::run)
                .addComponent(Component.of(context, Context.class))
                .addComponent(LibraryVersionComponent.create("fire-given", "1.2.3"))
                .addComponent(LibraryVersionComponent.fromContext("fire-package", ctx -> ctx.getPackageName().replace('.', '-')))
                .addComponent(DefaultUserAgentPublisher.component())
                .build();

        String userAgent = runtime.get(UserAgentPublisher.class).getUserAgent();
        assertTrue(userAgent, userAgent.contains("fire-given/1.2.3"));
        assertTrue(userAgent, userAgent.contains("fire-package/com-jalnonex-Snow2day"));
    }
}
