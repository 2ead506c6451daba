package com.daltavia.relay.sdk;

/**
 * Relay frame holder passed to the relay natives (no field is read by the app).
 */
public class FrameData {
}
