package org.sytavik.wbpalmstar.widgetone.uex11324063.ui;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.sytavik.wbpalmstar.widgetone.uex11324063.AppTestCase;
import org.sytavik.wbpalmstar.widgetone.uex11324063.util.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenTest extends AppTestCase {

    private Intent startAndWaitForNext() throws Exception {
        final SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        waitUntil(() -> splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstRunShowsTheGuideThenLaterRunsTheMainScreen() throws Exception {
        assertFalse(PreferencesUtil.getBoolean("key_is_guided", false));
        Intent first = startAndWaitForNext();
        assertEquals(GuideScreen.class.getName(), first.getComponent().getClassName());

        Robolectric.buildActivity(GuideScreen.class, first).setup();
        assertTrue(PreferencesUtil.getBoolean("key_is_guided", false));

        Intent later = startAndWaitForNext();
        assertEquals(MainScreen.class.getName(), later.getComponent().getClassName());
        assertEquals(1, later.getIntExtra("key_main_fragment_index", -1));
    }
}
