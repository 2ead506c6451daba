package com.daltavia.relay.sdk;

/**
 * Receives relay state changes from FosRelayJNI.onState.
 */
public interface StateCallback {
	void callback(int state);
}
