package com.zendevo.foscamnvr.model;

import java.io.Serializable;

/**
 * Newest firmware found on the cloud for an NVR.
 */
public class FirmwareModel implements Serializable {
	private static final long serialVersionUID = 1L;

	public String downloadUri;
	public String version;
}
