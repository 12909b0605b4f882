/*
 * Empty interface with no methods; FullScreenHolder keeps one static field of this type.
 */
package com.doodlemobile.gamecenter.fullscreen;

public interface FullScreenCallback {

}
