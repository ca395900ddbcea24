/*
 * Starts the app once and checks that each outside service it calls at start answered without
 * crashing: Play update info, the review manager, banner, interstitial and rewarded ads, and
 * OneSignal push registration. The expected results are the failure or empty outcomes these calls
 * end in under the test runner.
 */
package dev.prilavo.openvpn3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.tasks.Task;
import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: Play update and review requests, ads and push registration, as the start makes them. */
@RunWith(RobolectricTestRunner.class)
public class OutsideServicesTest {
    @Test
    public void playAdsAndPushAnswerWithoutCrashing() throws Exception {
        AppHost host = new AppHost();
        Main main = host.start();
        Task<?> update = main.appUpdateManager.getAppUpdateInfo();
        // The update task must complete, and complete unsuccessfully.
        assertTrue(host.await(update::isComplete));
        assertFalse(update.isSuccessful());
        assertNotNull(main.reviewManager);
        assertNull(main.reviewInfo);
        // The banner's last load error must be no fill.
        assertEquals(AdRequest.ERROR_CODE_NO_FILL, main.adView.lastError.code);
        assertNull(main.interstitialAd);
        main.showRewardedAd();
        assertNull(main.rewardedAd);
        assertEquals(main.getApplicationContext(), OneSignal.context);
        // The push app id must be 36 characters long.
        assertEquals(36, OneSignal.appId.length());
        assertEquals(OneSignal.LOG_LEVEL.VERBOSE, OneSignal.logLevel);
    }
}
