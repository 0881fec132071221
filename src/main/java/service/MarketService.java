package service;

import app.market.GameActivity;

/**
 * What the store billing handlers answer through: the host whose engine hears the results.
 */
public class MarketService {
    public final GameActivity host;

    public MarketService(GameActivity host) {
        this.host = host;
    }
}
