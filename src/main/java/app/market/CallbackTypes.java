/*
 * Empty marker interfaces, passed as callback objects to the BillingManager task handlers.
 */
package app.market;

public class CallbackTypes {
    public interface TaskCallback {
    }

    public interface ConfigCallback {
    }

    public interface RequestCallback {
    }

    public interface ListCallback {
    }

    public interface PermissionCallback {
    }
}
