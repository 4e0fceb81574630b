/*
 * Picks one detail fragment from two intent extras: view_type selects the fragment and item_id
 * goes to its newInstance. Type 1, a missing type and any unknown type all fall to the orders
 * fragment. On a recreation the fragment manager restores the fragment already in
 * single_view_content, so onCreate returns early rather than adding a second one.
 */
package bd.com.tiktok.merchant;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import bd.com.tiktok.merchant.fragments.invoices.InvoiceSingleViewFragment;
import bd.com.tiktok.merchant.fragments.orders.OrdersSingleViewFragment;
import bd.com.tiktok.merchant.fragments.pickups.PickupSingleViewFragment;

/**
 * Shows one order (view type 1), payment (2) or pickup (3), as the adapters open it.
 */
public class SingleViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_view);
        if (savedInstanceState != null) {
            return;
        }
        // A missing item_id gives null, which is passed on unchanged.
        String id = getIntent().getStringExtra("bd.com.tiktok.merchant.item_id");
        Fragment fragment;
        switch (getIntent().getIntExtra("bd.com.tiktok.merchant.view_type", 1)) {
            case 2:
                fragment = InvoiceSingleViewFragment.newInstance(id);
                break;
            case 3:
                fragment = PickupSingleViewFragment.newInstance(id);
                break;
            default:
                fragment = OrdersSingleViewFragment.newInstance(id);
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.single_view_content, fragment).commit();
    }
}
