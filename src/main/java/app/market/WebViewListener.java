/*
 * A WebPanel listener that holds the game and defines no methods of its own.
 */
package app.market;

public class WebViewListener implements WebPanel.WebPanelListener {
    public final GameActivity game;

    public WebViewListener(GameActivity game) {
        this.game = game;
    }
}
