package app.market;

/**
 * Holds the game but adds no behaviour of its own.
 */
public class BannerListener implements WebPanel.WebPanelListener {
    public final GameActivity game;

    public BannerListener(GameActivity game) {
        this.game = game;
    }
}
