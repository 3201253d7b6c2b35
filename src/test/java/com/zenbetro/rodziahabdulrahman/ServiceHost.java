/*
 * controller() creates one ServiceController per service class name on first use, so bindable,
 * step and service() all hand out the same instance. step drains the startService intents recorded
 * by the shadow application into onStartCommand, each with a rising start id, and then idles the
 * main looper. settle repeats step until ten quiet rounds in a row. settleUntil polls a condition
 * with the same step, then settles. A service must be made bindable before test code binds to it,
 * because its binder is registered up front.
 */
package com.zenbetro.rodziahabdulrahman;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Plays Android's part for the app's services under Robolectric, which only records
 * {@code startService} and calls no {@code onBind}: one instance per service class, created on
 * first use; each recorded start intent goes to its service's {@code onStartCommand}; the
 * service's own binder is handed to connections that bind with the given actions; and the main
 * looper runs until all is quiet.
 */
final class ServiceHost {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);
	/**
	 * Keyed by class name because a start intent carries only the component's class name.
	 */
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * Shared across all services, so every onStartCommand call gets a fresh id, starting at 1.
	 */
	private int startId;

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> serviceClass) {
		// The unchecked cast holds because controller() builds the entry from Class.forName of
		// this same name.
		return (T) controller(serviceClass.getName()).get();
	}

	private ServiceController<? extends Service> controller(String className) {
		ServiceController<? extends Service> controller = services.get(className);
		if (controller == null) {
			try {
				// create() runs onCreate once, when the service is first asked for, not at each
				// start.
				controller = Robolectric.buildService(Class.forName(className).asSubclass(Service.class)).create();
			} catch (ClassNotFoundException e) {
				// Reached only when a component names a class that is not on the test classpath.
				throw new IllegalStateException(e);
			}
			services.put(className, controller);
		}
		return controller;
	}

	/**
	 * A bindService with one of these actions gets the service's own binder, as Android would
	 * give it.
	 */
	ServiceHost bindable(Class<? extends Service> serviceClass, String... actions) {
		Service service = service(serviceClass);
		ComponentName component = new ComponentName(app, serviceClass);
		for (String action : actions) {
			Intent intent = new Intent(action).setComponent(component);
			// onBind is called once per action, here, and that binder is what a later bindService
			// with a matching intent receives.
			shadowApp.setComponentNameAndServiceForBindServiceForIntent(intent, component, service.onBind(intent));
		}
		return this;
	}

	/**
	 * Delivers the recorded start intents and runs the main looper once.
	 * 
	 * @return whether anything was delivered or run
	 */
	private boolean step() {
		boolean busy = false;
		Intent intent;
		// Drains every pending start, including starts queued by a service while it handles an
		// earlier one.
		while ((intent = shadowApp.getNextStartedService()) != null) {
			busy = true;
			controller(intent.getComponent().getClassName()).get().onStartCommand(intent, 0, ++startId);
		}
		if (!shadowOf(Looper.getMainLooper()).isIdle()) {
			busy = true;
			// In Robolectric's paused looper mode, idle() runs only the tasks that are due now;
			// delayed tasks wait until the clock is advanced.
			shadowOf(Looper.getMainLooper()).idle();
		}
		return busy;
	}

	/**
	 * Runs until nothing has happened for a while, so that work on the services' own threads has
	 * come back too.
	 */
	void settle() {
		int quiet = 0;
		// Ten idle rounds with 20 ms pauses mean at least 200 ms of quiet, time for background
		// threads to post their results to the main looper; any activity resets the count to 0.
		while (quiet < 10) {
			quiet = step() ? 0 : quiet + 1;
			pause();
		}
	}

	/**
	 * Runs until the condition holds, for at most ten seconds.
	 */
	void settleUntil(BooleanSupplier condition) {
		// The deadline uses wall-clock time, because the looper's clock does not move while
		// idling.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			step();
			pause();
		}
		// After the condition holds, settle lets follow-up work finish, so the caller sees a quiet
		// state.
		settle();
	}

	private static void pause() {
		try {
			Thread.sleep(20);
		} catch (InterruptedException e) {
			// Restores the interrupt flag instead of swallowing it; the calling loops carry on
			// regardless.
			Thread.currentThread().interrupt();
		}
	}
}
