/*
 * Checks, under Robolectric, the settings switch, the about screen's button and the registration
 * flag, each through newly built activities or a new Shared_Preferences on the test application.
 */
package com.calretro.socsfeed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /**
     * Each call builds a new SettingsActivity, so a second call shows what the switch reads back
     * from storage.
     */
    private Switch openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.sP_S_cofirm_on_exit);
    }

    @Test
    public void confirmOnExitStartsOnAndKeepsATurnOff() {
        Switch confirmOnExit = openSettings();
        assertTrue(confirmOnExit.isChecked());
        // The click must write false through Shared_Preferences, and that value must also show in
        // a newly built settings screen.
        confirmOnExit.performClick();
        assertFalse(new Shared_Preferences().Exit_getValue(confirmOnExit.getContext()));
        assertFalse(openSettings().isChecked());
    }

    @Test
    public void aboutButtonViewsTheProfile() {
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.linkedinButton).performClick();
        // The button must fire an ACTION_VIEW intent carrying the profile address as its data.
        Intent intent = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://lk.linkedin.com/in/example-author", intent.getDataString());
    }

    @Test
    public void registrationFlagDefaultsToTrueAndKeepsFalse() {
        Context context = RuntimeEnvironment.getApplication();
        Shared_Preferences preferences = new Shared_Preferences();
        // With nothing stored the flag reads true, and after false is written it reads false.
        assertTrue(preferences.registration_getValue(context));
        preferences.registration_Confirmation(context, false);
        assertFalse(preferences.registration_getValue(context));
    }
}
