/*
 * A form for a new pickup request. Orders ticked on the draft list arrive as a CreatePickupRequest
 * event while the fragment is started, and they replace its read-only, numbered list. The
 * merchant's addresses are fetched into a spinner, and the date comes from a calendar dialog that
 * starts at today. On submit, the form checks that an address has been chosen and that a date is
 * filled in. It then posts the address id, the quantity, the date and the orders' comma-joined
 * UIDs, and on success leaves the screen. mType decides between standalone use, which sets the
 * action bar title and hides the header text, and embedded use.
 */
package bd.com.tiktok.merchant.fragments.consignments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import bd.com.tiktok.merchant.R;
import bd.com.tiktok.merchant.TiktokMerchantApplication;
import bd.com.tiktok.merchant.common.CommonValidation;
import bd.com.tiktok.merchant.common.CustomRequest;
import bd.com.tiktok.merchant.common.SessionManager;
import bd.com.tiktok.merchant.events.CreatePickupRequest;
import bd.com.tiktok.merchant.models.MerchantAddress;
import bd.com.tiktok.merchant.models.Order;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.codetroopers.betterpickers.calendardatepicker.CalendarDatePickerDialogFragment;
import com.codetroopers.betterpickers.calendardatepicker.MonthAdapter;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PickupRequestFragment extends Fragment implements CalendarDatePickerDialogFragment.OnDateSetListener {
    private static final String ARG_REQUEST_TYPE = "request_type";
    public static final String TAG = PickupRequestFragment.class.getSimpleName();
    /**
     * Shown as the action bar title only when mType is TYPE_SINGLE_VIEW.
     */
    private static final String title = "New Pickup";
    /**
     * TYPE_SINGLE_VIEW hides the header text and sets the title. Any other value, TYPE_TABBED_VIEW
     * included, does neither.
     */
    public static final int TYPE_SINGLE_VIEW = 2;
    public static final int TYPE_TABBED_VIEW = 1;
    private int mType;
    private RecyclerView vListView;
    private CheckedDraftOrderAdapter mAdapter;
    private TextView tvEmptyView;
    private Spinner spAddress;
    /**
     * Stays null until the spinner reports a selection. The submit click checks it before it
     * builds any request.
     */
    private MerchantAddress mAddress;
    private SessionManager mSessionManager;
    private EditText etPickupDate;

    /**
     * Used as the tag of the date dialog. onDateSet switches on that tag to decide which field
     * receives the date.
     */
    private static final String FIELD_PICKUP_DATE = "pickup_date";

    public PickupRequestFragment() {
        // Required empty public constructor
    }
    /**
     * The type goes into the arguments Bundle rather than a field, so it is still there when the
     * system recreates the fragment.
     */
    public static PickupRequestFragment newInstance(int type) {
        PickupRequestFragment fragment = new PickupRequestFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_REQUEST_TYPE, type);
        fragment.setArguments(args);
        return fragment;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, mType stays 0. That matches neither constant, so the fragment behaves
        // like the tabbed view.
        if (getArguments() != null) {
            mType = getArguments().getInt(ARG_REQUEST_TYPE);
        }
        mSessionManager = ((TiktokMerchantApplication) getActivity().getApplication()).getSessionManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_consignments_pickup_request, container, false);

        vListView = view.findViewById(R.id.pickup_selected_draft_orders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        vListView.setLayoutManager(layoutManager);

        mAdapter = new CheckedDraftOrderAdapter(getContext(), new ArrayList<Order>());
        tvEmptyView = view.findViewById(R.id.pickup_selected_draft_orders_text);
        tvEmptyView.setText("No draft consignments selected.");
        // In the single view the header stays hidden, and refreshAdapterItems shows it again only
        // for an empty selection.
        if(mType == TYPE_SINGLE_VIEW) tvEmptyView.setVisibility(View.GONE);
        spAddress = view.findViewById(R.id.prg_address);
        spAddress.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's ArrayAdapter holds MerchantAddress objects, so the selected item
                // can be cast back to one. Setting a non-empty adapter makes the spinner select
                // its first entry, so this usually runs once the addresses load, without the user
                // touching the spinner.
                mAddress = (MerchantAddress) parent.getSelectedItem();
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });
        // Runs once for each created view. After that, only the submit click asks for the
        // addresses again, and only while mAddress is null.
        fetchAddress();

        etPickupDate = view.findViewById(R.id.prg_date);
        etPickupDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CalendarDatePickerDialogFragment cdp = new CalendarDatePickerDialogFragment()
                        .setOnDateSetListener(PickupRequestFragment.this)
                        .setFirstDayOfWeek(Calendar.SUNDAY)
                        .setDateRange(new MonthAdapter.CalendarDay(System.currentTimeMillis()), null)
                        .setDoneText("Select")
                        .setCancelText("Cancel");
                // This tag is what onDateSet compares against FIELD_PICKUP_DATE.
                cdp.show(getFragmentManager(), FIELD_PICKUP_DATE);
            }
        });
        vListView.setAdapter(mAdapter);

        Button submitRequest = view.findViewById(R.id.prg_submit);
        submitRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops a submission that would have no address_id, and asks for the addresses
                // again in case their fetch failed.
                if(mAddress == null) {
                    Toast.makeText(getContext(), "Please wait", Toast.LENGTH_SHORT).show();
                    fetchAddress();
                }
                else {
                    String pickup_address_id = mAddress.getID();
                    // "view" is the layout captured from onCreateView, not the clicked button v.
                    // The field holds the count that refreshAdapterItems wrote, or whatever the
                    // user changed it to.
                    String pickup_quantity = ((EditText) view.findViewById(R.id.prg_quantity)).getText().toString();
                    String pickup_date = etPickupDate.getText().toString();
                    try {
                        // The date is the only field checked here. If the check throws, the catch
                        // below toasts the exception's message and nothing is sent.
                        if (CommonValidation.validateNotEmpty(pickup_date, "Enter Pickup Date")) {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("address_id", pickup_address_id);
                            params.put("quantity", pickup_quantity);
                            params.put("request_date", pickup_date);
                            ArrayList<String> draft_ids = new ArrayList<String>();
                            // These are the orders from the most recent selection event, since
                            // each event replaces mAdapter.
                            ArrayList<Order> items = mAdapter.getItems();
                            for(int i = 0; i < items.size(); i++)
                                draft_ids.add(items.get(i).getUID());
                            // For example, UIDs "a" and "b" become "a,b", and an empty selection
                            // sends an empty string.
                            params.put("consignments", TextUtils.join(",", draft_ids));
                            submit(params);
                        }
                    } catch (CommonValidation.UserException e) {
                        e.printStackTrace();
                        Toast.makeText(getContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the title is set again when the user returns to this fragment
        // as a standalone screen.
        if(mType == TYPE_SINGLE_VIEW) getActionBar().setTitle(title);
    }

    private ActionBar getActionBar() {
        // Requires the host activity to be an AppCompatActivity. The result is null if that
        // activity has no support action bar.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    private void fetchAddress() {
        String endpoint = "/merchants/general?addresses=true";
        String request_uri = getString(R.string.api_base) + endpoint;

        // Volley Request
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();
        JsonObjectRequest authObjRequest = new JsonObjectRequest(
                Request.Method.GET,
                request_uri,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(TAG, response.toString());
                        // The user may have left before the answer came.
                        if (!isAdded()) return;
                        try {

                            // A missing or wrong "addresses" value goes to the catch, which leaves
                            // the spinner, and so mAddress, as they were.
                            JSONArray feedData = response.getJSONArray("addresses");
                            ArrayList<MerchantAddress> addressList = new ArrayList<>();
                            for(int i = 0; i < feedData.length(); i++) {
                                JSONObject feedItem = (JSONObject) feedData.get(i);
                                addressList.add(new MerchantAddress.Builder().fromJSON(feedItem).build());
                            }
                            // ArrayAdapter shows each entry through its toString, so that method
                            // decides how an address reads in the spinner.
                            ArrayAdapter<MerchantAddress> adapter = new ArrayAdapter<MerchantAddress>(getContext(),
                                    android.R.layout.simple_spinner_dropdown_item, addressList);
                            // A new adapter replaces any earlier one, so retried fetches do not
                            // add duplicate entries.
                            spAddress.setAdapter(adapter);
                        }
                        catch (JSONException e) {
                            Log.e(TAG, "Json parsing error: " + e.getMessage());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {        }
                }
        ){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + mSessionManager.getAccessToken());
                return headers;
            }
        };

        queue.add(authObjRequest);
    }

    /**
     * Posts the form parameters with the session's bearer token. On success it leaves the screen.
     * On failure it toasts the server's error.message, or a general one when there is no response
     * body. Once the user has left, the answer changes nothing.
     */
    private void submit(Map<String, String> params) {
        String api_endpoint = "/merchants/pickups";
        // This resolves the same api_base resource through the application context.
        String req_uri = getContext().getApplicationContext().getString(R.string.api_base) + api_endpoint;

        // Volley Request
        RequestQueue queue = ((TiktokMerchantApplication) getActivity().getApplication()).getRequestQueue();

        CustomRequest authObjRequest = new CustomRequest(Request.Method.POST, req_uri, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, response.toString());
                // continueNavigation checks isAdded itself, so a success that arrives after the
                // user has left does nothing.
                continueNavigation();
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (!isAdded()) return;
                // No response body, e.g. on timeouts or missing connectivity
                if (error.networkResponse == null || error.networkResponse.data == null) {
                    Toast.makeText(getActivity(), "Oops something went wrong. Please try again.", Toast.LENGTH_LONG).show();
                    return;
                }

                try {
                    // A body without an "error" object falls into the JSONException branch and
                    // nothing is shown.
                    String err = CustomRequest.errorMessage(error);
                    Toast.makeText(getActivity(), err, Toast.LENGTH_LONG).show();
                    Log.e(TAG, err);

                } catch (JSONException e) {
                    //Handle a malformed json response
                    e.printStackTrace();
                } catch (UnsupportedEncodingException error2) {
                    error2.printStackTrace();
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String>  headers = new HashMap<String, String>();
                headers.put("Authorization", "Bearer " + mSessionManager.getAccessToken());
                return headers;
            }

        };
        // Turns off Volley's response cache for this POST.
        authObjRequest.setShouldCache(false);
        queue.add(authObjRequest);
    }

    /**
     * MAIN thread mode delivers the event on the UI thread, which the view changes in
     * refreshAdapterItems require.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestEvent(CreatePickupRequest event){
        refreshAdapterItems(event.draftOrders);
    }

    /**
     * Every selection replaces the adapter, an empty one too, so only its orders are submitted.
     * The quantity field always gets the count, e.g. three selected orders give "3".
     */
    private void refreshAdapterItems(ArrayList<Order> items) {
        mAdapter = new CheckedDraftOrderAdapter(getContext(), items);
        vListView.setAdapter(mAdapter);
        if(items.size() > 0) {
            // On a non-empty selection the header's visibility is left as it was, so in the single
            // view it stays hidden.
            tvEmptyView.setText("Draft consignments selected:");
        }
        else {
            tvEmptyView.setVisibility(View.VISIBLE);
            tvEmptyView.setText("No draft consignments selected.");
        }
        ((EditText) getView().findViewById(R.id.prg_quantity)).setText(""+items.size());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop. EventBus rejects a second
        // registration of the same subscriber, so the two must stay balanced.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * When the fragment is nested, it pops the parent's fragment manager, so the whole container
     * leaves the screen rather than just this page.
     */
    private void continueNavigation() {
        if(!isAdded()) return;
        if(getParentFragment() == null) {
            getFragmentManager().popBackStack();
        }
        else {
            getParentFragment().getFragmentManager().popBackStack();
        }
        // popBackStack runs asynchronously, so the fragment is still attached here and getContext
        // can still supply the toast's context.
        Toast.makeText(getContext(), "Pickup Requested Successfully", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDateSet(CalendarDatePickerDialogFragment dialog, int year, int monthOfYear, int dayOfMonth) {
        String m, d;
        String date_string;
        // monthOfYear counts from 0, so one is added before padding. For example, 8 gives "09" and
        // 9 gives "10".
        if(monthOfYear + 1 > 9)
            m = "" + (monthOfYear + 1);
        else
            m = "0" + (monthOfYear + 1);

        // dayOfMonth is already 1-based, unlike monthOfYear
        if(dayOfMonth > 9)
            d = "" + dayOfMonth;
        else
            d = "0" + dayOfMonth;

        // Gives year-MM-DD with a two-digit month and day, for example a year followed by "-01-07"
        // for monthOfYear 0 and dayOfMonth 7.
        date_string = year + "-" + m + "-" + d;

        // Only the FIELD_PICKUP_DATE tag is handled. A dialog with any other tag sets nothing.
        switch (dialog.getTag()) {
            case FIELD_PICKUP_DATE:
                etPickupDate.setText(date_string);
                break;
        }
    }

    /**
     * Read-only adapter for the selected orders, with a running number on each row. Its list and
     * add methods work the same way as in DraftOrderAdapter.
     */
    public class CheckedDraftOrderAdapter extends RecyclerView.Adapter<CheckedDraftOrderAdapter.ViewHolder>  {

        private final Context mContext;
        private ArrayList<Order> mAllOrders;
        private ArrayList<Order> mOrders;

        public CheckedDraftOrderAdapter(Context context, ArrayList<Order> orders) {
            mContext = context;
            mAllOrders = orders;
            mOrders = new ArrayList<>();
            mOrders.addAll(mAllOrders);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_order, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder viewHolder, int position) {
            Order order = mOrders.get(position);
            viewHolder.customerName.setText(order.getCustomerName());
            viewHolder.customerPhone.setText(TextUtils.join(", ", order.getCustomerPhones()));
            viewHolder.amountCollectible.setText(""+ order.getPackageAmount());
            // Java evaluates this left to right, so position+1 is added as integers before the
            // string is appended. Position 0 shows "1. ".
            viewHolder.counter.setText(position+1+". ");
        }

        @Override
        public int getItemCount() {
            return mOrders.size();
        }

        public void add(Order item) {
            mAllOrders.add(0, item);
            mOrders.add(0, item);
        }

        public void addAll(ArrayList<Order> items) {
            mAllOrders.addAll(items);
            mOrders.addAll(items);
        }

        /**
         * Returns the live mOrders list, not a copy. The submit click reads it directly to collect
         * the UIDs.
         */
        public ArrayList<Order> getItems() {
            return mOrders;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView counter;
            public TextView customerName;
            public TextView customerPhone;
            public TextView amountCollectible;
            public ViewHolder(View itemView) {
                super(itemView);
                counter = itemView.findViewById(R.id.counter);
                customerName = itemView.findViewById(R.id.customer_name);
                customerPhone = itemView.findViewById(R.id.customer_phone);
                amountCollectible = itemView.findViewById(R.id.amount_collectible);
            }
        }

    }
}
