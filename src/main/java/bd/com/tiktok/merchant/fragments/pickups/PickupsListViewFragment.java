/*
 * Lists the merchant's pickups page by page and opens the pickup request screen from a floating
 * button. onCreateView starts the first fetch, builds the list, and wires three triggers:
 * pull-to-refresh clears the list and resets the page counter, scrolling the enclosing
 * NestedScrollView asks for the next page, and the button replaces the content with
 * PickupRequestFragment. Each fetch sends an authorized GET to "/merchants/pickups", adding
 * page_id when needed, and parses the "pickups" array into Pickup objects. It then appends them to
 * the adapter and lets updatePagination set the shared pagination field, which decides whether
 * scrolling loads more.
 */
package bd.com.tiktok.merchant.fragments.pickups;

import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.TiktokMerchantApplication;
import bd.com.tiktok.merchant.adapters.PickupAdapter;
import bd.com.tiktok.merchant.common.EndlessParentScrollListener;
import bd.com.tiktok.merchant.common.SessionManager;
import bd.com.tiktok.merchant.fragments.consignments.PickupRequestFragment;
import bd.com.tiktok.merchant.models.Pickup;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 */
public class PickupsListViewFragment extends Fragment {

    public static final String TAG = PickupsListViewFragment.class.getSimpleName();

    /**
     * onResume sets this fixed title. It replaces the mType title that onCreate set earlier.
     */
    private final String title = "Pickup History";

    private PickupAdapter mAdapter;

    /**
     * Key under which newInstance stores the type and onCreate reads it back.
     */
    private static final String ARG_TYPE = "PickupListFragment.type";

    /**
     * Name of the query parameter that carries the page number to the server.
     */
    private static final String QUERY_KEY_PAGNIATION = "page_id";

    /**
     * -1 means there is no further page to load. Any other value is the next page to request. It
     * starts at -1, so scrolling cannot trigger a load before the first response arrives.
     */
    private int pagination = -1;

    /**
     * The type is only used as the action bar title in onCreate.
     */
    private String mType;

    private SessionManager mSessionManager;

    private TextView tvEmptyView;

    private LinearLayoutManager mLayoutManager;

    private RecyclerView vListView;
    private SwipeRefreshLayout mSwipeLayout;

    public static PickupsListViewFragment newInstance(String type) {
        PickupsListViewFragment fragment = new PickupsListViewFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    public PickupsListViewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mType = getArguments().getString(ARG_TYPE);
            // This title lasts only until onResume, which runs afterwards and sets the fixed
            // title.
            getActionBar().setTitle(mType);
        }

        mSessionManager = ((TiktokMerchantApplication) getActivity().getApplication()).getSessionManager();
    }

    @Override
    public void onResume() {
        super.onResume();
        getActionBar().setTitle(title);
    }

    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_list_view, container, false);
        // The request is only queued here. Volley delivers its listeners later on the main thread,
        // after this method has set up the adapter, tvEmptyView and mSwipeLayout that they use.
        fetch();

        vListView = view.findViewById(R.id.listview_items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(layoutManager);

        //Adding an adapter
        mAdapter = new PickupAdapter(getContext(), new ArrayList<>());

        tvEmptyView = view.findViewById(R.id.listview_items_text);

        //Setting an adapter
        vListView.setAdapter(mAdapter);

        mSwipeLayout = view.findViewById(R.id.listview_swipeRefreshLayout);

        // Setup refresh listener which triggers new data loading
        mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                //Adding an adapter
                mAdapter = new PickupAdapter(getContext(), new ArrayList<>());
                // A fresh empty adapter is attached so the refreshed results do not pile onto the
                // rows already shown.
                vListView.setAdapter(mAdapter);

                // Setting 1 turns scroll loading back on. Since fetch sends page_id only above 1,
                // the refresh request has no page parameter, like the first load.
                pagination = 1;

                fetch();
            }
        });

        // The RecyclerView does not scroll by itself. Scrolling happens in the NestedScrollView,
        // which is why the load-more listener is attached there.
        ViewCompat.setNestedScrollingEnabled(vListView, false);

        // This second manager replaces the one set above. It is also the instance passed to the
        // scroll listener, so the listener reads the manager actually attached to the list.
        LinearLayoutManager _layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(_layoutManager);

        NestedScrollView scrollView = view.findViewById(R.id.listview_nested_scrollview);
        scrollView.setOnScrollChangeListener(new EndlessParentScrollListener(_layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // A value of -1 means there is no next page, or that the first response has not
                // arrived yet. In either case scrolling to the end does nothing.
                if (pagination > 0) {
                    fetch();
                }
            }
        });


        FloatingActionButton fab = view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Adding the transaction to the back stack makes Back return to this list.
                getFragmentManager()
                        .beginTransaction()
                        .replace(R.id.flContent, PickupRequestFragment.newInstance(PickupRequestFragment.TYPE_SINGLE_VIEW))
                        .addToBackStack(PickupRequestFragment.TAG)
                        .commit();
            }
        });
        fab.setVisibility(View.VISIBLE);

        return view;
    }

    private void fetch() {

        String endpoint = "/merchants/pickups";

        // The address is the api_base string resource followed by the endpoint, parsed so a query
        // parameter can be appended.
        Uri.Builder reqBuilder = Uri.parse(getString(R.string.api_base) + endpoint).buildUpon();

        // page_id is pagination only when pagination is above 1, e.g. 3 gives page_id=3. At -1
        // or 1 no page parameter is sent.
        if (pagination > 1)
            reqBuilder.appendQueryParameter(QUERY_KEY_PAGNIATION, "" + pagination);

        String request_uri = reqBuilder.build().toString();

        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();

        JsonObjectRequest authObjRequest = new JsonObjectRequest(Request.Method.GET,
                request_uri, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());

                try {

                    // The body must hold the list under "pickups". If it is missing, nothing is
                    // added and pagination keeps its old value.
                    JSONArray feedData = response.getJSONArray("pickups");

                    Log.e(TAG, feedData.toString());

                    ArrayList<Pickup> items = new ArrayList<>();

                    for (int i = 0; i < feedData.length(); i++) {
                        Pickup pickup = new Pickup.Builder()
                                .fromFetchJSON(feedData.getJSONObject(i))
                                .build();

                        items.add(pickup);
                    }

                    // Items reach the adapter before the pagination object is read. If
                    // "pagination" is missing, the rows are still shown and the page counter stays
                    // unchanged.
                    refreshAdapterItems(items);

                    // The pull-to-refresh spinner is stopped once the new items are in the adapter.
                    if (mSwipeLayout.isRefreshing())
                        mSwipeLayout.setRefreshing(false);

                    // This sets the next page, or -1, which the scroll listener checks before
                    // loading more.
                    updatePagination(response.getJSONObject("pagination"));

                } catch (JSONException e) {
                    Log.e(TAG, "Json parsing error: " + e.getMessage());
                    // The spinner is also stopped on a parse error, so a failed refresh does not
                    // spin forever.
                    mSwipeLayout.setRefreshing(false);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the spinner stops and the message is made visible, even if
                // refreshAdapterItems had hidden it before.
                mSwipeLayout.setRefreshing(false);
                tvEmptyView.setVisibility(View.VISIBLE);
                tvEmptyView.setText("Oops. Something went wrong. Please try again after a few minutes.");
            }
        }) {
            /**
             * Passing some request headers
             * */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();

                // Volley calls getHeaders when it sends each request, so every page uses the token
                // the session manager holds at that moment.
                headers.put("Authorization", "Bearer " + mSessionManager.getAccessToken());

                return headers;
            }
        };

        queue.add(authObjRequest);
    }

    /**
     * Example: current_page 2 of last_page 5 stores 3, while current_page 5 of 5 stores -1 and
     * ends further loads.
     */
    private void updatePagination(JSONObject pagination) throws JSONException {
        // Both keys are required. A missing key throws JSONException, which reaches the catch in
        // fetch.
        int current = pagination.getInt("current_page");
        int last = pagination.getInt("last_page");

        if (current == last) {
            this.pagination = -1;
        } else {
            this.pagination = current + 1;
        }
    }

    /**
     * Items are added, not replaced. add puts each at the top, so with 4 new items rows 0 to 3 are
     * announced as inserted. An empty batch shows the empty message even if earlier pages filled
     * the list.
     */
    private void refreshAdapterItems(ArrayList<Pickup> items) {

        if (items.size() > 0) {
            for (int i = 0; i < items.size(); i++) {
                mAdapter.add(items.get(i));
            }

            mAdapter.notifyItemRangeInserted(0, items.size());
            // Once any rows have arrived, the message is hidden so only the list shows.
            tvEmptyView.setVisibility(View.GONE);
        } else {
            tvEmptyView.setVisibility(View.VISIBLE);
            tvEmptyView.setText("Sorry, you don't have any pickup history.");
        }
    }
}
