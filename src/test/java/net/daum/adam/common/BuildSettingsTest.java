/*
 * Checks the shared BuildSettings instance in its Distribution, Debug and Release modes.
 */
package net.daum.adam.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

/** The build mode. */
public class BuildSettingsTest {

    @After
    public void tearDown() {
        // getInstance hands every test the same object, so the mode is set back to DISTRIBUTION,
        // which the test expects to find first.
        BuildSettings.getInstance().setMode(BuildSettings.DISTRIBUTION);
    }

    @Test
    public void eachModeAnswersForItself() {
        BuildSettings settings = BuildSettings.getInstance();
        assertTrue(settings.isDistribution());
        assertFalse(settings.isNotDistribution());
        assertEquals("build settings (Distribution)", settings.toString());

        settings.setMode(BuildSettings.DEBUG);
        assertTrue(settings.isDebug());
        assertFalse(settings.isRelease());
        // isNotDistribution is the opposite of the Distribution check, so it is true for Debug.
        assertTrue(settings.isNotDistribution());
        assertEquals("build settings (Debug)", settings.toString());

        settings.setMode(BuildSettings.RELEASE);
        assertTrue(settings.isRelease());
        assertFalse(settings.isDebug());
        assertEquals("build settings (Release)", settings.toString());
    }
}
