/*
 * Throws a RuntimeException with the message "Rooted device" whenever it is run.
 */
package app.startup2;

public final class RootDetectedRunnable implements Runnable {
    @Override
    public final void run() {
        throw new RuntimeException("Rooted device");
    }
}
