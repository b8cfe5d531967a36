package com.welveza.service;

import com.welveza.XDMService;

/**
 * The notification's service from Android O on; it takes the update up again as XDMService does.
 */
public class XDMJobService extends XDMService {
}
