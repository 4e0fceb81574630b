package bd.com.tiktok.merchant;

import android.app.Application;

import bd.com.tiktok.merchant.common.SessionManager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one SessionManager that every screen reads the session from, and the one Volley
 * queue that every screen sends its requests through.
 */
public class TiktokMerchantApplication extends Application {

    private SessionManager mSessionManager;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mSessionManager = new SessionManager(getApplicationContext());
        mRequestQueue = Volley.newRequestQueue(getApplicationContext());
    }

    public SessionManager getSessionManager() {
        return mSessionManager;
    }

    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }
}
