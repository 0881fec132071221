package app.market;

/**
 * The state object of {@link LaunchSequence#billingCleanup}. While it is set,
 * {@link EngineActivity#onDestroy()} ends the store billing connection.
 */
public class BillingServiceCleanup {
}
