/*
 * Adapts the cache listener interface to the owning service's broadcast, reached through the
 * receiver's service field, so a file-loaded cache announces changes the same way as the service's
 * own cache.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Broadcasts the status changes of a cache loaded from a file.
 */
public class LoaderReceiverCacheListener implements CacheListener {
	final AudioCacheService$AudioCacheLoaderReceiver receiver;

	public LoaderReceiverCacheListener(AudioCacheService$AudioCacheLoaderReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onStatusChanged(String uri, CacheStatus status) {
		receiver.service.broadcastStatusChange(uri, status);
	}
}
