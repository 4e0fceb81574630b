package bd.com.tiktok.merchant;

import android.app.Application;

import bd.com.tiktok.merchant.common.SessionManager;

/**
 * Holds the one SessionManager that every screen reads the session from.
 */
public class TiktokMerchantApplication extends Application {

    private SessionManager mSessionManager;

    @Override
    public void onCreate() {
        super.onCreate();
        mSessionManager = new SessionManager(getApplicationContext());
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }
}
