/*
 * Gets each job paired with its status; DoBase drops results when no listener was given.
 */
package com.weldetec.interfaces;

import com.weldetec.enumer.Callback;
import com.weldetec.enumer.ResultStatus;

/**
 * The game's listener: every job's result comes back here.
 */
public interface DoListener {

    void onCallback(Callback callback, ResultStatus status);
}
