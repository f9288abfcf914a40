/*
 * Stand-in for the Vitamio video library's MediaController (Vitamio is served by no registry
 * here); the app only declares a field of this type.
 */
package io.vov.vitamio.widget;

/**
 * Empty here; Vitamio's is a playback-control widget.
 */
public class MediaController {
}
