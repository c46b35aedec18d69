/*
 * Holds the ad-network and map settings decoded from a remote JSON document and turns them into
 * the ids other code asks for. Interstitial placement ids come from the first entry whose network
 * type matches. Banner ids prefer the second banner slot over the first. The interstitial network
 * to try is picked from a per-screen order list by attempt index. When nothing matches, the
 * getters give an empty string or 0.
 */
package com.welletro.mcpe.o9811110000m;

import com.welletro.mcpe.o9811110000.CascadeEndAction;

import java.util.List;

public class AppInfo {
    /**
     * Numeric network ids; getInterstitialNetworkId returns 0, which is none of these, when no
     * entry applies.
     */
    public static final int ADMOB_NETWORK_TYPE_ID = 1;
    public static final int APPNEXT_NETWORK_TYPE_ID = 2;
    public static final int STARTAPP_NETWORK_TYPE_ID = 3;

    /**
     * String tags compared against InterstitialInfo.networkType and the two banner network fields.
     */
    public static final String ADMOB_NETWORK_TYPE = "ADMOB";
    public static final String APPNEXT_NETWORK_TYPE = "APPNEXT";
    public static final String STARTAPP_NETWORK_TYPE = "STARTAPP";

    public static class NetworksInfo {

        public List<InterstitialInfo> interstitials;
        public List<MapInfo> maps;
        /**
         * One list per screen, indexed 0 for the info screen, 1 for the install screen and 2 for
         * the skin download; each list gives network ids in attempt order.
         */
        public List<List<Integer>> interstitialOrder;
        public String firstBannerNetwork ;
        public String secondBannerNetwork ;
        public String firstBannerPlacementId;
        public String secondBannerPlacementId ;

        public String getStartAppId() {
            return getPlacementIdForNetwork(STARTAPP_NETWORK_TYPE);
        }

        public String getAdmobAppId() {
            return "";
        }

        public String getAdmobInterstitialAdUnitId() {
            return getPlacementIdForNetwork(ADMOB_NETWORK_TYPE);
        }

        public String getAppNextPlacementId() {
            return getPlacementIdForNetwork(APPNEXT_NETWORK_TYPE);
        }

        /**
         * Scans interstitials in order and returns the first match's placementId, or "" when none
         * matches; interstitials must be non-null for the loop to run.
         */
        private String getPlacementIdForNetwork(final String networkType) {
            String placementId = "";
            for (InterstitialInfo ii : interstitials) {
                if (networkType.equals(ii.networkType)) {
                    placementId = ii.placementId;
                    break;
                }
            }
            return placementId;
        }

        public String getAdmobBannerPlacementId() {
            // If both banner slots are ADMOB, the second slot's id wins.
            return ADMOB_NETWORK_TYPE.equals(secondBannerNetwork) ? secondBannerPlacementId : (ADMOB_NETWORK_TYPE.equals(firstBannerNetwork) ? firstBannerPlacementId : "");
        }

        public String getAppnextBannerPlacementId() {
            return APPNEXT_NETWORK_TYPE.equals(secondBannerNetwork) ? secondBannerPlacementId : (APPNEXT_NETWORK_TYPE.equals(firstBannerNetwork) ? firstBannerPlacementId : "");
        }

        /**
         * Example: with interstitialOrder [[1,2],[3]] and show00000InstallScreen, the list [3] is
         * used, so attempt 0 returns 3 and attempt 1 returns 0.
         */
        public int getInterstitialNetworkId(final int attemptNumber, final CascadeEndAction lastScreen) {
            int result = 0;
            if (interstitialOrder != null && !interstitialOrder.isEmpty()) {
                List<Integer> currentPositionOrder = null;
                switch (lastScreen) {
                    case show00000InfoScreen:
                        currentPositionOrder = interstitialOrder.get(0);
                        break;
                    case show00000InstallScreen:
                        if (interstitialOrder.size() > 1) {
                            currentPositionOrder = interstitialOrder.get(1);
                        }
                        break;
                    case down00000loadSkin:
                        if (interstitialOrder.size() > 2) {
                            currentPositionOrder = interstitialOrder.get(2);
                        }
                        break;
                    default:
                        break;
                }
                // Fall back to the first order when none is configured for this screen
                if (currentPositionOrder == null) {
                    currentPositionOrder = interstitialOrder.get(0);
                }

                // An attempt past the end of the chosen list yields 0, which ends the cascade for
                // callers that treat 0 as no network.
                if (currentPositionOrder.size() > attemptNumber) {
                    result =  currentPositionOrder.get(attemptNumber);
                }
            }
            return result;
        }

        public String getMapImageUrl() {
            // Only the first map is ever used.
            return maps != null && !maps.isEmpty() ? maps.get(0).mapUrl : "";
        }
    }

    public static class InterstitialInfo {
        public String placementId;
        public String networkType;
        public int id;
    }

    public static class MapInfo {
        public String mapUrl;
        public String mapName;
        public String mapImage;
    }
}
