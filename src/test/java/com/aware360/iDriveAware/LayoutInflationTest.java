package com.aware360.iDriveAware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Inflates each of the app's own layouts (R.layout also lists the libraries', which stay out) with
 * the app's theme, as an activity gets it from the manifest. A layout naming a view or fragment
 * class that is not in the build yet (the chat views, AvatarView, LinkView, the map view while
 * their files are excluded) is skipped and listed on standard output; it joins the loop as soon as
 * its classes compile.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutInflationTest {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    @Test
    public void everyLayoutWhoseClassesAreBuiltInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Class<?> fragmentType = Class.forName("androidx.fragment.app.Fragment");
        LayoutInflater inflater = LayoutInflater.from(activity).cloneInContext(activity);
        // A <fragment> tag stands for its fragment's own layout, which this loop inflates on its
        // own; here it only has to name a Fragment class and carry an id.
        inflater.setFactory2(new LayoutInflater.Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                if (!"fragment".equals(name)) {
                    return null;
                }
                String className = fragmentClass(attrs);
                try {
                    assertTrue(className + " is no Fragment",
                            fragmentType.isAssignableFrom(Class.forName(className)));
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                FrameLayout stand = new FrameLayout(context);
                int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
                assertTrue("<fragment " + className + "> has no id", id != View.NO_ID);
                stand.setId(id);
                return stand;
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return onCreateView(null, name, context, attrs);
            }
        });

        List<String> failures = new ArrayList<>();
        List<String> skipped = new ArrayList<>();
        int inflated = 0;
        int layouts = 0;
        for (Field field : R.layout.class.getFields()) {
            String layout = field.getName();
            if (!new File("src/main/res/layout", layout + ".xml").isFile()) {
                continue;
            }
            layouts++;
            int layoutId = field.getInt(null);
            Set<String> missing = new LinkedHashSet<>();
            boolean merge = scanClasses(activity, layoutId, missing);
            if (!missing.isEmpty()) {
                skipped.add(layout + " " + missing);
                continue;
            }
            try {
                View view = merge
                        ? inflater.inflate(layoutId, new LinearLayout(activity), true)
                        : inflater.inflate(layoutId, new FrameLayout(activity), false);
                assertTrue(layout, view != null);
                inflated++;
            } catch (RuntimeException | Error e) {
                Throwable cause = e;
                while (cause.getCause() != null && cause.getCause() != cause) {
                    cause = cause.getCause();
                }
                failures.add(layout + ": " + cause);
            }
        }
        System.out.println("LayoutInflationTest: inflated " + inflated + " of " + layouts
                + " layouts; skipped until their classes are built: " + skipped);
        assertEquals("layouts that do not inflate: " + failures, 0, failures.size());
        assertTrue("no layout of the app found", layouts > 0);
    }

    /**
     * Adds to missing each view or fragment class the layout names that cannot be loaded, and
     * returns whether the layout's root is a merge tag.
     */
    private static boolean scanClasses(Context context, int layoutId, Set<String> missing)
            throws Exception {
        boolean merge = false;
        boolean first = true;
        try (XmlResourceParser parser = context.getResources().getLayout(layoutId)) {
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if (first) {
                    merge = "merge".equals(tag);
                    first = false;
                }
                String className = null;
                if ("fragment".equals(tag)) {
                    className = fragmentClass(parser);
                } else if ("view".equals(tag)) {
                    className = parser.getAttributeValue(null, "class");
                } else if (tag.indexOf('.') > 0) {
                    className = tag;
                }
                if (className == null) {
                    continue;
                }
                try {
                    Class.forName(className, false, LayoutInflationTest.class.getClassLoader());
                } catch (ClassNotFoundException | LinkageError e) {
                    missing.add(className);
                }
            }
        }
        return merge;
    }

    private static String fragmentClass(AttributeSet attrs) {
        String className = attrs.getAttributeValue(ANDROID_NS, "name");
        return className != null ? className : attrs.getAttributeValue(null, "class");
    }
}
