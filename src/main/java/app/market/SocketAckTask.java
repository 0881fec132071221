package app.market;

import io.socket.client.Ack;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Emits one event and passes the server's acknowledgement to the engine, tagged with the socketId,
 * type and name arrays given at construction.
 */
public class SocketAckTask implements Runnable {
    public final GameActivity game;
    public final String eventName;
    public final Object[] args;
    public final int socketId;
    public final int[] argTypes;
    public final String[] argNames;

    public SocketAckTask(GameActivity game, String eventName, Object[] args, int socketId, int[] argTypes, String[] argNames) {
        this.game = game;
        this.eventName = eventName;
        this.args = args;
        this.socketId = socketId;
        this.argTypes = argTypes;
        this.argNames = argNames;
    }

    @Override
    public void run() {
        // With no socket the event is dropped and the engine never receives an acknowledgement for
        // this socketId.
        if (game.socket != null) {
            game.socket.emit(eventName, args, new Ack() {
                @Override
                public void call(Object... ackArgs) {
                    // Hand the server's acknowledgement over to the native engine.
                    ArrayList<Object> list = new ArrayList<>(Arrays.asList(ackArgs));
                    // The array is built only after prepareSocketArgs returns, so it reflects
                    // whatever that call leaves in the list.
                    int callbackId = game.prepareSocketArgs(list);
                    Object[] converted = list.toArray(new Object[list.size()]);
                    synchronized (game.lock) {
                        try {
                            game.engine.JniSocketIOOnReceiveWithAckParams(socketId, eventName, argTypes, argNames, converted, callbackId);
                        } catch (Exception e) {
                            // Reported rather than rethrown, so a failing engine call does not
                            // escape into the socket library's callback.
                            game.reportError(e.toString());
                        }
                    }
                }
            });
        }
    }
}
