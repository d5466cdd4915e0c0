package com.mivaren.connectivity;

/**
 * The active network: its ConnectivityManager type (-1 when there is none) and whether it is
 * connected.
 */
public class ConnectivityInfo {
    public int type = -1;
    public boolean connected = false;
}
