/*
 * Builds a two-page ViewPager with matching tabs: page 0 is DraftOrdersFragment and page 1 is the
 * pickup request form in its tabbed mode, both made by a FragmentPagerAdapter. createRequest moves
 * to the form; it reads mViewPager, so it works only after onCreateView has run. onResume sets the
 * action bar title every time the fragment comes back to the front, because the other screens set
 * their own titles.
 */
package bd.com.tiktok.merchant.fragments.deliveries;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.fragments.consignments.DraftOrdersFragment;
import bd.com.tiktok.merchant.fragments.consignments.PickupRequestFragment;

/**
 * New pickup in two tabs: the draft consignments to choose from, then the request form. Both
 * pages live while the first shows, so the form hears the drafts' CreatePickupRequest.
 */
public class GeneralFragment extends Fragment {
    public static final String TAG = GeneralFragment.class.getSimpleName();
    private static final String title = "New Pickup";

    private ViewPager mViewPager;

    public static GeneralFragment newInstance() {
        return new GeneralFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_general, container, false);
        mViewPager = view.findViewById(R.id.general_pager);
        // The child fragment manager makes the pages belong to this fragment, so they go away with
        // it when MainActivity replaces flContent.
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? DraftOrdersFragment.newInstance()
                        : PickupRequestFragment.newInstance(PickupRequestFragment.TYPE_TABBED_VIEW);
            }

            @Override
            public int getCount() {
                // getItem and getPageTitle treat every position other than 0 as the form, so this
                // count must stay at 2.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return position == 0 ? "Drafts" : "Request";
            }
        });
        ((TabLayout) view.findViewById(R.id.general_tabs)).setupWithViewPager(mViewPager);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    public void createRequest() {
        mViewPager.setCurrentItem(1);
    }
}
