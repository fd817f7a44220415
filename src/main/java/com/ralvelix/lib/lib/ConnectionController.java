package com.ralvelix.lib.lib;

/**
 * Bound to the command connection, which tells it of the session state: 1 started, 2 failed.
 */
public abstract class ConnectionController {

    public abstract void onConnectionNotify(int type);
}
