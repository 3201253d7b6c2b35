/*
 * Forwards each status change of the service's own cache straight to broadcastStatusChange with
 * the same uri and status.
 */
package com.zenbetro.rodziahabdulrahman;

/**
 * Broadcasts the status changes of the service's own cache.
 */
public class ServiceCacheListener implements CacheListener {
	final AudioCacheService service;

	public ServiceCacheListener(AudioCacheService service) {
		this.service = service;
	}

	@Override
	public void onStatusChanged(String uri, CacheStatus status) {
		service.broadcastStatusChange(uri, status);
	}
}
