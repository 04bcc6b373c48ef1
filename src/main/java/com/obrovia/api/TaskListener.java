package com.obrovia.api;

/**
 * Told by the API's tasks when their results are in, so the screen can show them.
 */
public interface TaskListener {
    void updateUI();
}
