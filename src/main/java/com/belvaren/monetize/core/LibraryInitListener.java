/*
 * Receives three lifecycle callbacks: init started, init finished, and release.
 */
package com.belvaren.monetize.core;

public interface LibraryInitListener {

    void onLibraryInitStarted();

    void onLibraryInitialised();

    void onLibraryReleased();
}
