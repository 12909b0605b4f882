package com.doodlemobile.gamecenter.fullscreen.provider;

/**
 * Records where FullScreenGameProvider got its game text: the network, the cache, or neither.
 */
enum FullScreenSource {

	Net, Cache, Nowhere

}
