/*
 * Shows merchant categories in a two-column grid and sends the user on from there. onCreate sets
 * up the toolbar, a search box and the RecyclerView, then calls getCategory. That method sends one
 * GET request through Volley, appends each parsed ModelCategory to the shared data list and then
 * tells the adapter to refresh. Tapping a cell reads the category at that position from the same
 * list and opens ListMerchantActivity, and submitting a search opens SearchMerchantActivity with
 * the typed text.
 */
package com.fenlera.numoney.promomerchant;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.fenlera.numoney.R;
import com.fenlera.numoney.TmoneyApp;
import com.fenlera.numoney.adapter.AdapterCategoyMerchant;
import com.fenlera.numoney.listeners.RecyclerItemClickListener;
import com.fenlera.numoney.models.ModelCategory;
import com.fenlera.numoney.tool.ErrorHandle;
import com.fenlera.numoney.tool.TmoneyProgressDialog;
import com.fenlera.numoney.tool.TmoneyVolley;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoriesMerchantActivity extends AppCompatActivity {

    RecyclerView rv;
    AdapterCategoyMerchant adapter;
    RequestQueue requestQueue;
    /**
     * Backing list for the grid, handed to the adapter while still empty. getCategory appends to
     * it and the click handler indexes into it by position, so the list and the grid must stay in
     * the same order.
     */
    ArrayList<ModelCategory> data = new ArrayList<>();
    SearchView sv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories_merchant);

        // Toolbar Init
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("Kategori Merchant");
        setSupportActionBar(toolbar);
        // Shows the up arrow; the navigation listener below makes it act as the back button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        sv = findViewById(R.id.sv);
        sv.setQueryHint("Cari Merchant");
        // The search box starts collapsed to its icon until the user taps it.
        sv.setIconifiedByDefault(true);
        sv.setIconified(true);

        sv.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The text is read from the view itself rather than from the query argument, and
                // it is sent under the extra key Query.
                Intent i = new Intent(CategoriesMerchantActivity.this, SearchMerchantActivity.class);
                i.putExtra("Query", sv.getQuery().toString());
                Log.d("query",sv.getQuery().toString());
                startActivity(i);
                // Returning false lets SearchView also run its own default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing does nothing here; only a submit starts a search.
                return false;
            }
        });

        rv = findViewById(R.id.rv_categories);
        rv.setHasFixedSize(true);
        adapter = new AdapterCategoyMerchant(this,data);

        // Lays cells out two per row, so the entry at position 3 sits in the second row, right
        // column.
        RecyclerView.LayoutManager lm = new GridLayoutManager(this,2);

        rv.setLayoutManager(lm);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setAdapter(adapter);

        rv.addOnItemTouchListener(new RecyclerItemClickListener(this, rv ,new RecyclerItemClickListener.OnItemClickListener() {
            @Override public void onItemClick(View view, int position) {
                // The position of the tapped cell indexes data directly, which relies on the
                // adapter having been built from this same list.
                ModelCategory cat = data.get(position);
                Intent i = new Intent(CategoriesMerchantActivity.this,ListMerchantActivity.class);
                // The three extras use the keys ID_CAT, NAME_CAT and ICON_CAT, which the receiving
                // activity has to read under the same names.
                i.putExtra("ID_CAT",cat.getMctId());
                i.putExtra("NAME_CAT",cat.getMctName());
                i.putExtra("ICON_CAT",cat.getMctIcon());
                startActivity(i);
            }

            // Long presses are ignored.
            @Override public void onLongItemClick(View view, int position) {
            }
        }));

        // Runs once each time the activity is created, so data is empty before the first append.
        getCategory();
    }

    private void getCategory(){
        // Shown here and dismissed in both the success and the error callback, so each path closes
        // it.
        TmoneyProgressDialog.show(this);
        String url = TmoneyApp.merchantBaseURL + "/api/merchants-category";
        System.out.println("URL = " + url);
        // The request queue is created on first use and kept in the shared field.
        if (requestQueue == null) requestQueue = TmoneyVolley.newRequestQueue(this);
        StringRequest req = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        TmoneyProgressDialog.dismiss();

                        try {

                            JSONObject obj = new JSONObject(response);
                            if (obj.getInt("status") != 1) {

                                // A missing data key or a value that is not an array throws
                                // JSONException before any entry is added, which leaves the grid
                                // unchanged.
                                JSONArray arr = obj.getJSONArray("data");

                                // A missing key or a non-object entry throws JSONException and
                                // ends the loop. Entries already added stay in data and the
                                // catch shows them.
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject objMerch = null;
                                    objMerch = arr.getJSONObject(i);
                                    ModelCategory category = new ModelCategory();
                                    category.setMctId(objMerch.getString("MCT_ID"));
                                    category.setMctName(objMerch.getString("MCT_NAME"));
                                    category.setMctDesc(objMerch.getString("MCT_DESC"));
                                    category.setMctImage(objMerch.getString("MCT_IMAGES"));
                                    category.setMctIcon(objMerch.getString("MCT_ICON"));
                                    data.add(category);
                                }
                                // The adapter is refreshed once after the whole loop rather than
                                // once per entry; with three entries it is told once, after data
                                // grows from 0 to 3.
                                adapter.notifyDataSetChanged();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            adapter.notifyDataSetChanged();
                        }
                    }//end response

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TmoneyProgressDialog.dismiss();
                        // data is left as it was, so a failed request on first load leaves an
                        // empty grid.
                        ErrorHandle.onFailure(CategoriesMerchantActivity.this, error);
                    }
                });

        requestQueue.add(req);
    }
}
