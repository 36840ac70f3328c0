package com.valreren.app;

import com.valreren.app.application.MainThreadBus;
import com.valreren.app.application.ValrerenApplication;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.utils.PartUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;

/**
 * The app's Application for tests. Robolectric keeps static fields from one test to the next, but
 * each test is a new process start for the app, so the app's singletons are reset before its
 * onCreate.
 */
public class TestValrerenApplication extends ValrerenApplication {

    @Override
    public void onCreate() {
        try {
            for (Field field : ValrerenContext.class.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || field.getType() == java.util.Locale.class) {
                    continue;
                }
                field.setAccessible(true);
                Object value = null;
                if (field.getType() == Boolean.class) {
                    value = false;
                } else if (field.getName().equals("checkForUpdateEvents")) {
                    value = new HashMap<String, Long>();
                }
                field.set(null, value);
            }
            ValrerenApplication.bus = new MainThreadBus();
            super.onCreate();
            Field partUtilContext = PartUtil.class.getDeclaredField("valrerenContext");
            partUtilContext.setAccessible(true);
            partUtilContext.set(null, ValrerenContext.getInstance());
            // FileProvider keeps the roots of the first run's data directory.
            Field fileProviderRoots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            fileProviderRoots.setAccessible(true);
            ((java.util.Map<?, ?>) fileProviderRoots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
