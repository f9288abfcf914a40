/*
 * Stand-in for the Vitamio video library's LibsChecker (Vitamio is served by no registry here).
 * This stand-in plays through android.media.MediaPlayer and needs no native libraries.
 */
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {
    public static boolean checkVitamioLibs(Activity ctx) {
        // Always true here; Vitamio's can return false.
        return true;
    }
}
