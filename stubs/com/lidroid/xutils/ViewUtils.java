// Working replacement of xUtils 2's ViewUtils (own code, written from the app's callers).
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;

public class ViewUtils {

    /** Sets the @ContentView layout (once per activity), then fills the @ViewInject fields found in the window. */
    public static void inject(Activity activity) {
        ContentView contentView = activity.getClass().getAnnotation(ContentView.class);
        if (contentView != null) {
            View decor = activity.getWindow().peekDecorView();
            ViewGroup content = decor == null ? null : (ViewGroup) decor.findViewById(android.R.id.content);
            if (content == null || content.getChildCount() == 0) {
                activity.setContentView(contentView.value());
            }
        }
        inject(activity, activity.getWindow().getDecorView());
    }

    /** Fills the @ViewInject fields of target whose ids are found under root; other fields stay as they are. */
    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                View view = inject == null ? null : root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                if (!field.getType().isInstance(view)) {
                    Log.e("ViewUtils", field + " can't hold " + view);
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException e) {
                    Log.e("ViewUtils", "inject " + field, e);
                }
            }
        }
    }
}
