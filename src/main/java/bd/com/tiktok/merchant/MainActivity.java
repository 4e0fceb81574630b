/*
 * Decides between sign-in and the app itself: onCreate asks the shared SessionManager for an
 * access token and, when it is null, starts LoginActivity and finishes before any layout is set.
 * With a token it wires the drawer toggle and sends every drawer choice through
 * onNavigationItemSelected, which swaps a fragment into flContent with show, or with a
 * back-stacked transaction for a new pickup. Signing out clears the session and leaves for sign-in
 * in the same way as the missing-token path.
 */
package bd.com.tiktok.merchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import bd.com.tiktok.merchant.common.SessionManager;
import bd.com.tiktok.merchant.fragments.ClaimFragment;
import bd.com.tiktok.merchant.fragments.DashboardFragment;
import bd.com.tiktok.merchant.fragments.deliveries.GeneralFragment;
import bd.com.tiktok.merchant.fragments.invoices.InvoicesListViewFragment;
import bd.com.tiktok.merchant.fragments.orders.OrdersListViewFragment;
import bd.com.tiktok.merchant.fragments.pickups.PickupsListViewFragment;

/**
 * The launcher. Without a stored access token it hands over to the sign-in screen; otherwise it
 * shows the dashboard in flContent and the other screens from the navigation drawer.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private SessionManager mSessionManager;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSessionManager = ((TiktokMerchantApplication) getApplication()).getSessionManager();
        // Only a null token counts as signed out; any stored token, however old, lets the
        // dashboard open.
        if (mSessionManager.getAccessToken() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            // Without this return the code below would inflate the layout and wire a drawer for an
            // activity that is already finishing.
            return;
        }
        setContentView(R.layout.activity_main);
        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.navigation_open, R.string.navigation_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // This shows the home button that the toggle turns into the drawer icon; syncState then
        // matches the icon to the drawer's current state.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDrawerToggle.syncState();
        ((NavigationView) findViewById(R.id.nav_view)).setNavigationItemSelectedListener(this);

        // After a recreation such as a rotation, the fragment manager restores flContent itself,
        // and adding the dashboard again would replace the restored screen.
        if (savedInstanceState == null) {
            show(DashboardFragment.newInstance());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle consumes a home button tap to open or close the drawer, and any other item
        // falls through to the default handling.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // The drawer closes for every item, sign-out included.
        mDrawerLayout.closeDrawer(GravityCompat.START);
        switch (item.getItemId()) {
            case R.id.nav_dashboard:
                show(DashboardFragment.newInstance());
                break;
            case R.id.nav_new_pickup:
                // Kept on the back stack, as from the dashboard's button, so a sent request returns.
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, GeneralFragment.newInstance())
                        .addToBackStack(GeneralFragment.TAG)
                        .commit();
                break;
            case R.id.nav_orders:
                show(OrdersListViewFragment.newInstance("all", "Order History"));
                break;
            case R.id.nav_pickups:
                show(PickupsListViewFragment.newInstance("Pickup History"));
                break;
            case R.id.nav_invoices:
                show(InvoicesListViewFragment.newInstance());
                break;
            case R.id.nav_claims:
                show(ClaimFragment.newInstance());
                break;
            case R.id.nav_sign_out:
                mSessionManager.clear();
                startActivity(new Intent(this, LoginActivity.class));
                finish();
                break;
        }
        // Returning true shows the tapped item as selected in the navigation view.
        return true;
    }

    private void show(Fragment fragment) {
        // This is a plain replace with no back stack, so Back from a drawer screen leaves the
        // activity. The commit runs asynchronously, which is why StandIn.navigate idles the main
        // looper after a tap.
        getSupportFragmentManager().beginTransaction().replace(R.id.flContent, fragment).commit();
    }
}
