/*
 * Checks as plain JUnit, with no Android runner, that MainApplicationFeatureFlagsProvider wraps
 * the stable React Native overrides, answers fixed values for some flags and passes the rest
 * through unchanged.
 */
package com.melbevan.drops.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.facebook.react.internal.featureflags.ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android;

import org.junit.Test;

public class MainApplicationFeatureFlagsProviderTest {
    private final ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android delegate =
        new ReactNativeFeatureFlagsOverrides_RNOSS_Stable_Android();
    private final MainApplicationFeatureFlagsProvider provider = new MainApplicationFeatureFlagsProvider(delegate);

    @Test
    public void pinnedFlagsAnswerTheirConstantsWhereTheDelegateDiffers() {
        // The delegate is asserted first, so each pinned flag proves the provider overrides it
        // rather than forwarding a value that happens to match.
        assertFalse(delegate.preventShadowTreeCommitExhaustion());
        assertTrue(provider.preventShadowTreeCommitExhaustion());
        assertTrue(delegate.overrideBySynchronousMountPropsAtMountingAndroid());
        assertFalse(provider.overrideBySynchronousMountPropsAtMountingAndroid());
    }

    @Test
    public void otherFlagsAreForwardedUnchanged() {
        assertEquals(delegate.useTurboModules(), provider.useTurboModules());
        assertEquals(delegate.enableBridgelessArchitecture(), provider.enableBridgelessArchitecture());
        // The zero tolerance makes this an exact comparison.
        assertEquals(delegate.preparedTextCacheSize(), provider.preparedTextCacheSize(), 0.0);
    }
}
