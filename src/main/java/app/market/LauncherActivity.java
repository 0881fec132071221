package app.market;

import android.os.Bundle;

import app.common.ConfigLoader;
import app.common.ProfileLoader;
import jp.co.talrovo.vaanigemalib.downloader.DownloadController;

/**
 * The launcher: hands the start-up steps their loaders and downloader, then lets
 * {@link EngineActivity} run them.
 */
public class LauncherActivity extends EngineActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        AppConstants.appIconId = R.drawable.icon;
        AppConstants.launchClassName = LauncherActivity.class.getName();
        stateHolder.configLoader = new ConfigLoader(this);
        stateHolder.loader = new ProfileLoader(this);
        stateHolder.downloader = new DownloadController(this);
        stateHolder.billingCleanup = new BillingServiceCleanup();
        super.onCreate(savedInstanceState);
    }
}
