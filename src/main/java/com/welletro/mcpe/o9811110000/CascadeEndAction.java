/*
 * Lists what MainActivity.cascade does once no AdMob interstitial comes next: show one of two
 * screens or start the skin download.
 */
package com.welletro.mcpe.o9811110000;

public enum CascadeEndAction {
    show00000InfoScreen,
    show00000InstallScreen,
    down00000loadSkin
}
