/*
 * Resolves AcquisitionMode labels from the compiled string resources. The key lookup is
 * case-sensitive: "linked" resolves to the Linked mode, while "Linked" falls back to the mode
 * labelled Single.
 */
package com.fennodex.sensordata;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.fennodex.sensordata.domain.model.AcquisitionMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The stored mode key resolves to its label through the resources that aapt compiled. */
@RunWith(RobolectricTestRunner.class)
public class ResourcePipelineTest {
    @Test
    public void storedModeKeyResolvesToItsLabel() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Linked", AcquisitionMode.fromValue("linked").getDisplayName(context));
        assertEquals("Single", AcquisitionMode.fromValue("Linked").getDisplayName(context));
    }
}
