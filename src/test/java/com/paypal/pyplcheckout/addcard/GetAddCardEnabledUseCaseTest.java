/*
 * Checks GetAddCardEnabledUseCase against each input it combines: the ADD_CARD feature flag, the
 * debug switch, the current user's country and the A/B experiment answer. Each case builds fresh
 * collaborators, but the flag goes into the FeatureFlagManager singleton, which resetFlags empties
 * after the test.
 */
package com.paypal.pyplcheckout.addcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.paypal.pyplcheckout.ab.AbManager;
import com.paypal.pyplcheckout.ab.elmo.ElmoTreatment;
import com.paypal.pyplcheckout.ab.experiment.ExperimentResponse;
import com.paypal.pyplcheckout.ab.featureflag.Feature;
import com.paypal.pyplcheckout.ab.featureflag.FeatureFlagManager;
import com.paypal.pyplcheckout.ab.featureflag.FeatureResponse;
import com.paypal.pyplcheckout.model.DebugConfigManager;
import com.paypal.pyplcheckout.services.Repository;

import org.junit.After;
import org.junit.Test;

public class GetAddCardEnabledUseCaseTest {
    /**
     * A Success carrying the native add-card treatment's name. The last assertion shows that a
     * Success with another name, "control", does not count.
     */
    private static final ExperimentResponse TREATED = new ExperimentResponse.Success(
            new ExperimentResponse.Treatment(ElmoTreatment.NATIVE_ADD_CARD_EXPERIMENT_TRMT.getTreatmentName()));

    @After
    public void resetFlags() {
        // FeatureFlagManager is a Kotlin object, so its map outlives the test unless it is cleared
        // here.
        FeatureFlagManager.INSTANCE.getResponses().clear();
    }

    /**
     * A null country leaves the repository with no current user. Each call overwrites the one
     * ADD_CARD entry, so earlier cases do not leak into later ones.
     */
    private static boolean enabled(FeatureResponse flag, boolean debug, String country, ExperimentResponse experiment) {
        FeatureFlagManager.INSTANCE.getResponses().put(Feature.ADD_CARD, flag);
        AbManager abManager = new AbManager();
        abManager.setResponse(experiment);
        DebugConfigManager debugConfig = new DebugConfigManager();
        debugConfig.setNativeAddCardEnabled(debug);
        Repository repository = new Repository();
        repository.setCurrentUser(country == null ? null : new Repository.User(country));
        return new GetAddCardEnabledUseCase(abManager, debugConfig, repository).invoke();
    }

    @Test
    public void flagDecidesAndEnabledNeedsDebugAUsUserAndTheTreatment() {
        // Disabled wins even when the debug switch, a US user and the treatment are all present.
        // EnableOverride wins with none of them.
        assertFalse(enabled(FeatureResponse.Disabled, true, "US", TREATED));
        assertTrue(enabled(FeatureResponse.EnableOverride, false, null, ExperimentResponse.Failure.INSTANCE));

        // With Enabled, all three are needed; each following case removes exactly one of them.
        assertTrue(enabled(FeatureResponse.Enabled, true, "US", TREATED));
        assertFalse(enabled(FeatureResponse.Enabled, false, "US", TREATED));
        assertFalse(enabled(FeatureResponse.Enabled, true, "FR", TREATED));
        assertFalse(enabled(FeatureResponse.Enabled, true, null, TREATED));
        assertFalse(enabled(FeatureResponse.Enabled, true, "US", ExperimentResponse.Failure.INSTANCE));
        assertFalse(enabled(FeatureResponse.Enabled, true, "US", ExperimentResponse.Disable.INSTANCE));
        assertFalse(enabled(FeatureResponse.Enabled, true, "US",
                new ExperimentResponse.Success(new ExperimentResponse.Treatment("control"))));
    }
}
