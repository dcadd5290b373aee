/*
 * Runs as a delayed connect check after a connect tap. All of its work is inherited from
 * ConnectRetry, which gets a ConnectScheduler built on the home screen and its application
 * context.
 */
package com.torvirel.bluesense.s201.activities;


/**
 * Posted after a tap on the connect symbol has started the Bluetooth connect: the same check as the
 * reconnect's ConnectRetry. Once the link is up it sends the connection request, otherwise it
 * checks again later; the vehicle's link confirmation removes it.
 */
public class ConnectTimeoutRunnable extends ConnectRetry {

    public ConnectTimeoutRunnable(HomeActivity activity) {
        super(new ConnectScheduler(activity, activity.appContext));
    }
}
