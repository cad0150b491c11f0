/*
 * Replacement for net.dclausen.util.SignalInterceptor, an outside class that no
 * package registry serves. It holds only what the project calls and hands the
 * real work on to the JDK's sun.misc.Signal (module jdk.unsupported).
 */
package net.dclausen.util;

import sun.misc.Signal;

public abstract class SignalInterceptor {

	/** Installs a handler for the named OS signal ("INT", "TERM", ...) that calls handle(signame). */
	protected void register(String signame) throws Exception {
		// handle's result is dropped here, so the previous handler never runs, unlike the real
		// class, which calls it when handle returns false.
		Signal.handle(new Signal(signame), sig -> handle(signame));
	}

	protected abstract boolean handle(String signame);
}
