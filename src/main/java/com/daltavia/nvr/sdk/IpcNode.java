package com.daltavia.nvr.sdk;

/**
 * IPC entry passed to GetIPCList (no field is read by the app).
 */
public class IpcNode {
}
