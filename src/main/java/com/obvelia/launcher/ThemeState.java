package com.obvelia.launcher;

/**
 * ThemeActivity's button mode, recomputed by resolveState on each updateButton call.
 */
enum ThemeState {
    NO_LAUNCHER,            // Launcher not installed
    LAUNCHER_UPGRADE_NEEDED,// Installed version is below the minimum for this theme
    READY,                  // Launcher supports this theme, can set
    APPLIED,                // Launcher supports this theme, already set
    UNDETERMINED,           // Launcher service not connected yet
}
