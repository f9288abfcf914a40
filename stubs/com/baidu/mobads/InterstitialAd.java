/*
 * Stand-in for the Baidu ad SDK's InterstitialAd (served by no registry here); the app only
 * declares a field of this type.
 */
package com.baidu.mobads;

/**
 * Empty here; Baidu's class loads and shows interstitial ads.
 */
public class InterstitialAd {
}
