package com.welveza.agent;

/**
 * The connection settings of XDMAppProtoNetInfo; the test screens make it and read nothing from it.
 */
public class XDMAppConnectSetting {
}
