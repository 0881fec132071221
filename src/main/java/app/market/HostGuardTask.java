package app.market;

import java.util.Objects;

/**
 * Built with a null host, this task throws NullPointerException when run.
 */
public class HostGuardTask implements Runnable {

    public final GameActivity host;

    public HostGuardTask(GameActivity host) {
        this.host = host;
    }

    @Override
    public void run() {
        // Only checks that a host is set.
        Objects.requireNonNull(host);
    }
}
