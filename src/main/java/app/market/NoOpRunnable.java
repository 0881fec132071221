/*
 * A Runnable that does nothing when run; its game argument is ignored.
 */
package app.market;

public class NoOpRunnable implements Runnable {
    public NoOpRunnable(GameActivity game) {
    }

    @Override
    public void run() {
    }
}
