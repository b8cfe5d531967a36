package com.welveza.interfaces;

/**
 * Implemented by the engine's classes as a shared constant scope; none of its constants is used in this version.
 */
public interface XFOTAInterface {
}
