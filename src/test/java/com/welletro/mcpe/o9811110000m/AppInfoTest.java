/*
 * Checks how NetworksInfo picks an interstitial network id. The end action chooses a list from
 * interstitialOrder, and the index chooses an entry in that list; the result is 0 when the order
 * is missing or empty, or when the index is past the list's end.
 */
package com.welletro.mcpe.o9811110000m;

import static org.junit.Assert.assertEquals;

import com.welletro.mcpe.o9811110000.CascadeEndAction;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class AppInfoTest {
    @Test
    public void interstitialNetworkIdFollowsTheOrderOfEachEndAction() {
        AppInfo.NetworksInfo info = new AppInfo.NetworksInfo();
        assertEquals(0, info.getInterstitialNetworkId(0, CascadeEndAction.show00000InfoScreen));
        info.interstitialOrder = Collections.emptyList();
        assertEquals(0, info.getInterstitialNetworkId(0, CascadeEndAction.show00000InfoScreen));

        // Info reads the first list, install the second and download the third; index 1 of the
        // install list [3] is out of range and gives 0.
        info.interstitialOrder = Arrays.asList(Arrays.asList(1, 2), Arrays.asList(3), Arrays.asList(2, 1));
        assertEquals(2, info.getInterstitialNetworkId(1, CascadeEndAction.show00000InfoScreen));
        assertEquals(3, info.getInterstitialNetworkId(0, CascadeEndAction.show00000InstallScreen));
        assertEquals(1, info.getInterstitialNetworkId(1, CascadeEndAction.down00000loadSkin));
        assertEquals(0, info.getInterstitialNetworkId(2, CascadeEndAction.show00000InfoScreen));
        assertEquals(0, info.getInterstitialNetworkId(1, CascadeEndAction.show00000InstallScreen));

        // With one list, every action reads it: install at index 1 gives 1, and download at index
        // 0 gives 3.
        info.interstitialOrder = Arrays.asList(Arrays.asList(3, 1));
        assertEquals(1, info.getInterstitialNetworkId(1, CascadeEndAction.show00000InstallScreen));
        assertEquals(3, info.getInterstitialNetworkId(0, CascadeEndAction.down00000loadSkin));
    }
}
