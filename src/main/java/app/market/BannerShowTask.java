package app.market;

public class BannerShowTask implements Runnable {
    public final GameActivity game;
    public final String unitId;
    public final String position;

    public BannerShowTask(GameActivity game, String unitId, String position) {
        this.game = game;
        this.unitId = unitId;
        this.position = position;
    }

    @Override
    public void run() {
        // At most one panel exists. A second request while a panel is present keeps the old unit
        // and position.
        if (game.webPanelContainer != null && game.webPanel == null) {
            game.webPanel = new WebPanel(game.activity, game.webPanelContainer, unitId, position, new BannerListener(game));
            game.baseUrl = unitId;
        }
        // Cleared even when no panel was created.
        game.webPanelLoading = false;
    }
}
