package com.doodlemobile.gamecenter.fullscreen;

/**
 * Declares no methods; the holder keeps one instance in observer.
 */
public interface FullScreenObserver {

}
