/*
 * Local binder holding its service; a client in the same process casts the IBinder and calls
 * getService to reach the service object directly.
 */
package com.zenbetro.rodziahabdulrahman;

import android.app.Service;
import android.os.Binder;

/**
 * Binder of the app's own services: a connection gets the service back from it.
 */
public class ServiceBinder extends Binder {
	private final Service service;

	public ServiceBinder(Service service) {
		this.service = service;
	}

	public Service getService() {
		return service;
	}
}
