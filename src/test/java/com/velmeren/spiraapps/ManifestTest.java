package com.velmeren.spiraapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.velmeren.spiraapps.utils.DictionaryApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManifestTest {
    @Test
    public void theHindiVariantRunsAsDictionaryApp() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof DictionaryApp);
        assertEquals("com.velmeren.spiraapps.hi", app.getPackageName());
        assertEquals("English Hindi Dictionary", app.getString(R.string.app_name));
    }
}
