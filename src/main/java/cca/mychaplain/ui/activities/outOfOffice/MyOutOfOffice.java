/*
 * Lists the current user's out-of-office periods fetched from the server and opens EditOutOfOffice
 * to add or edit them. onCreate reads the user id from the local UserRepository and loads the
 * list. The toolbar action starts the editor in add mode, and a tap on a row, reported through the
 * adapter's listener interface, starts it in edit mode with that row's fields as extras. Whenever
 * the editor returns RESULT_OK, the list is reloaded after a 500 ms delay.
 */
package cca.mychaplain.ui.activities.outOfOffice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.VacationList;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.ui.activities.BaseActivity;
import cca.mychaplain.ui.adapters.MyOutOfOfficeAdapter;
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MyOutOfOffice extends BaseActivity implements MyOutOfOfficeAdapter.OnListVacationInteractionListener {
    @BindView(R.id.vacationsList)
    RecyclerView vacationRecycleView;
    @BindView(R.id.progressBar)
    TransparentRelativeViewWithLoader progressBar;
    @BindView(R.id.toolbar)
    TransparentToolbarView toolbarView;
    @BindView(R.id.noItemPlaceholder)
    TextView noItemPlaceholder;

    /**
     * Replaced with a new instance on every successful load rather than updated in place.
     */
    MyOutOfOfficeAdapter adapter;

    NetworkService networkService = ServiceGenerator.getNetworkAPI();
    /**
     * Starts empty so the first adapter has a list before the response arrives, then is replaced
     * by the response body.
     */
    List<VacationList> vacationList = new ArrayList<>();
    UserRepository userRepository;
    /**
     * Used both for the list request and as the "addUserId" extra for the editor.
     */
    int userId;

    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_vacation);
        ButterKnife.bind(this);

        setup(toolbarView, getString(R.string.my_out_office), R.color.colorPrimary, R.drawable.ic_back);
        setSupportActionBar(toolbarView.getToolbar());

        userRepository = new UserRepository();
        adapter = new MyOutOfOfficeAdapter(vacationList, this);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        vacationRecycleView.setLayoutManager(layoutManager);
        vacationRecycleView.setItemAnimator(new DefaultItemAnimator());
        vacationRecycleView.setAdapter(adapter);
        // Requires a stored user in the local repository before this screen opens.
        userId = userRepository.getUser().getId();
        setUpView(userId);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflate = getMenuInflater();
        inflate.inflate(R.menu.menu_create_vacation, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Any item other than action_add falls through to onBackPressed.
        if (item.getItemId() == R.id.action_add) {
            Intent myIntent = new Intent(MyOutOfOffice.this, EditOutOfOffice.class);
            myIntent.putExtra("addEditVacation", "add");
            myIntent.putExtra("addUserId",userId);
            // Request codes 2 and 3 are passed, but onActivityResult does not tell them apart.
            startActivityForResult(myIntent, 2);
            return true;
        } else {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
    
    public void setUpView(int userId) {
        progressBar.showProgressBar(true);
        networkService.getVacation(userId).enqueue(new Callback<List<VacationList>>() {
            @Override
            public void onResponse(final Call<List<VacationList>> call, final Response<List<VacationList>> response) {
                if (response.isSuccessful()) {
                    // An empty body shows the placeholder and hides the list. Otherwise the
                    // reverse applies, and the new adapter is attached in both cases.
                    vacationList = response.body();
                    adapter = new MyOutOfOfficeAdapter(vacationList, MyOutOfOffice.this);
                    if (vacationList.isEmpty()){
                        noItemPlaceholder.setVisibility(View.VISIBLE);
                        vacationRecycleView.setVisibility(View.GONE);
                    } else {
                        noItemPlaceholder.setVisibility(View.GONE);
                        vacationRecycleView.setVisibility(View.VISIBLE);
                    }
                    vacationRecycleView.setAdapter(adapter);
                } else {
                    // Any unsuccessful HTTP status shows the re-login toast and keeps the previous
                    // list.
                    Toast.makeText(getApplication(), "Please re-login", Toast.LENGTH_SHORT).show();
                }
                progressBar.showProgressBar(false);
            }

            @Override
            public void onFailure(final Call<List<VacationList>> call, final Throwable t) {
                Toast.makeText(getApplication(), "Cannot createConnect to server!", Toast.LENGTH_SHORT).show();
                Log.d("onFailture", t.getMessage());
                progressBar.showProgressBar(false);
            }
        });
    }

    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode is checked, so a RESULT_OK from an add, an edit or a delete reloads the
        // list. A new Handler posts setUpView 500 ms later on this thread's looper.
        switch (resultCode) {
            case RESULT_OK:
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setUpView(userId);
                    }
                }, 500);
        }
    }

    @Override
    public void onListClickInteraction(VacationList vacation) {
        Intent myIntent = new Intent(MyOutOfOffice.this, EditOutOfOffice.class);
        myIntent.putExtra("addEditVacation", "edit");
        myIntent.putExtra("addStartDate", vacation.getStartDate());
        myIntent.putExtra("addEndDate", vacation.getEndDate());
        myIntent.putExtra("addId", vacation.getId());
        myIntent.putExtra("addChapName", vacation.getReplacingChaplainFullName());
        myIntent.putExtra("addRepId", vacation.getReplacingChaplainId());
        myIntent.putExtra("addUserId", userId);
        startActivityForResult(myIntent, 3);
    }
}
