package app.market;

public class OpenWebViewTask implements Runnable {
    public final GameActivity game;
    public final String url;
    public final String label;

    public OpenWebViewTask(GameActivity game, String url, String label) {
        this.game = game;
        this.url = url;
        this.label = label;
    }

    @Override
    public void run() {
        // At most one panel exists. A second request while a panel is present keeps the old url
        // and label.
        if (game.webPanelContainer != null && game.webPanel == null) {
            game.webPanel = new WebPanel(game.activity, game.webPanelContainer, url, label, new WebViewListener(game));
            game.baseUrl = url;
        }
        // Cleared even when no panel was created.
        game.webPanelLoading = false;
    }
}
