/*
 * Packages a purchase so it can run later as a Runnable. Running it starts
 * MarketBilling.purchaseItem with the progress display on and a PurchaseCallback that carries the
 * dismiss flag.
 */
package app.market;

/**
 * 通过 {@code MarketBilling.purchaseItem} 发起指定项目购买流程的任务。
 */
public class PurchaseItemTask implements Runnable {

    public final String itemId;
    public final boolean dismiss;
    public final GameActivity host;

    public PurchaseItemTask(GameActivity host, String itemId, boolean dismiss) {
        this.host = host;
        this.itemId = itemId;
        this.dismiss = dismiss;
    }

    @Override
    public void run() {
        host.billing.purchaseItem(
                host.activity, itemId, true,
                new PurchaseCallback(host, dismiss));
    }

}
