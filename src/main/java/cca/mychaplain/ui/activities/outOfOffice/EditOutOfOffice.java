/*
 * Lets the user create, edit or delete one out-of-office period. The "addEditVacation" extra picks
 * the mode: "add" hides the delete button and reads only the user id, while "edit" preloads the
 * dates, the replacing chaplain's name and the ids from extras. The date fields open pickers and
 * the chaplain field opens ReplacingChaplainSearch for a result. Chosen values are kept in the
 * add* fields, which saveVacation packs into a VacationSend. After a successful create, edit or
 * delete, the profile is fetched again, RESULT_OK is set and the activity finishes.
 */
package cca.mychaplain.ui.activities.outOfOffice;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cca.mychaplain.R;
import cca.mychaplain.database.UserRepository;
import cca.mychaplain.models.RestError;
import cca.mychaplain.models.User;
import cca.mychaplain.models.VacationSend;
import cca.mychaplain.networking.NetworkService;
import cca.mychaplain.networking.ServiceGenerator;
import cca.mychaplain.ui.activities.BaseActivity;
import cca.mychaplain.ui.views.progressViews.TransparentRelativeViewWithLoader;
import cca.mychaplain.ui.views.toolbars.TransparentToolbarView;

import com.google.gson.Gson;

import io.realm.Realm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditOutOfOffice extends BaseActivity {

    @BindView(R.id.startDate)
    EditText startDate;
    @BindView(R.id.endDate)
    EditText endDate;
    @BindView(R.id.replacer_chaplain)
    EditText replacingChaplain;
    @BindView(R.id.btn_deleteVacation)
    Button deleteVacation;
    @BindView(R.id.progressBar)
    TransparentRelativeViewWithLoader progressBar;
    @BindView(R.id.toolbar)
    TransparentToolbarView toolbarView;

    /**
     * The API client is taken at construction, so it is ready before onCreate runs.
     */
    NetworkService networkService = ServiceGenerator.getNetworkAPI();
    UserRepository userRepository = new UserRepository();
    /**
     * Holds "add" or "edit" from the launching intent. Any other value sets no toolbar, and
     * saveVacation then sends nothing.
     */
    private String mode;
    /**
     * These are the initial positions for the two date pickers. Months are zero-based as in
     * Calendar, so a value of 0 means January.
     */
    private int startYear, startMonth, startDay, endYear, endMonth, endDay;
    /**
     * These are the values sent to the server. Dates are text in MM/dd/yyyy form, the same form
     * getDateString produces and the edit branch parses.
     */
    private String addStartDate = "", addEndDate = "", addChapName = "";
    /**
     * The ids stay 0 until extras or a chaplain search result set them. addId is only used in edit
     * mode and for deletion.
     */
    private int addRepId, addId, addUserId;

    @Override
    protected void onCreate(Bundle savedInstanceBundle) {
        super.onCreate(savedInstanceBundle);
        setContentView(R.layout.activity_edit_add_vacation);

        if(userRepository==null){
            userRepository = new UserRepository();
        }
        ButterKnife.bind(this);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mode = extras.getString("addEditVacation");
        }

        // Both pickers default to today. This covers add mode, and it also covers edit mode when
        // parsing fails.
        final Calendar calendar = Calendar.getInstance();
        startYear = calendar.get(Calendar.YEAR);
        startMonth = calendar.get(Calendar.MONTH);
        startDay = calendar.get(Calendar.DAY_OF_MONTH);
        endYear = calendar.get(Calendar.YEAR);
        endMonth = calendar.get(Calendar.MONTH);
        endDay = calendar.get(Calendar.DAY_OF_MONTH);

        if (mode.equals("add")) {
            setup(toolbarView, getString(R.string.add_my_out_office), R.color.colorPrimary, R.drawable.ic_clear);
            deleteVacation.setVisibility(View.GONE);
            if (extras != null) {
                addUserId = extras.getInt("addUserId");
            }
        } else if (mode.equals("edit")) {
            setup(toolbarView, getString(R.string.edit_my_out_office), R.color.colorPrimary, R.drawable.ic_clear);
            deleteVacation.setVisibility(View.VISIBLE);
            if (extras != null) {
                addStartDate = extras.getString("addStartDate");
                addEndDate = extras.getString("addEndDate");
                addId = extras.getInt("addId");
                addChapName = extras.getString("addChapName");
                addRepId = extras.getInt("addRepId");
                addUserId = extras.getInt("addUserId");

                // Parsing uses the same pattern getDateString writes, so dates round-trip between
                // the list, this screen and the server. For example, a month part of 03 becomes
                // Calendar.MONTH 2.
                try {
                    Calendar cal = Calendar.getInstance();
                    Calendar calEnd = Calendar.getInstance();
                    String pattern = "MM/dd/yyyy";
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
                    cal.setTime(simpleDateFormat.parse(addStartDate));
                    startYear = cal.get(Calendar.YEAR);
                    startMonth = cal.get(Calendar.MONTH);
                    startDay = cal.get(Calendar.DAY_OF_MONTH);
                    calEnd.setTime(simpleDateFormat.parse(addEndDate));
                    endYear = calEnd.get(Calendar.YEAR);
                    endMonth = calEnd.get(Calendar.MONTH);
                    endDay = calEnd.get(Calendar.DAY_OF_MONTH);
                    startDate.setText(addStartDate);
                    endDate.setText(addEndDate);
                    replacingChaplain.setText(addChapName);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the profile and saves the body through userRepository.save with an empty success
     * callback. The spinner is hidden on success, on an HTTP error and on failure. It is called
     * right before finish(), so its callbacks may arrive after the activity has closed.
     */
    private void vacationChanged() {
        progressBar.showProgressBar(true);
        networkService.profile().enqueue(new Callback<User>() {
            @Override
            public void onResponse(final Call<User> call, final Response<User> response) {
                if (response.isSuccessful()) {
                    userRepository.save(response.body(), new Realm.Transaction.OnSuccess() {
                        @Override
                        public void onSuccess() {

                        }
                    });
                }
                progressBar.showProgressBar(false);
            }

            @Override
            public void onFailure(final Call<User> call, final Throwable t) {
                progressBar.showProgressBar(false);
            }
        });
    }

    @OnClick(R.id.startDate)
    void showDateStart() {
        // The picker opens at startYear, startMonth and startDay. A selection updates only
        // addStartDate and the field text, not those three fields, so reopening the picker shows
        // the earlier initial date again.
        new DatePickerDialog(EditOutOfOffice.this, android.R.style.Theme_DeviceDefault_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                addStartDate = getDateString(month, dayOfMonth, year);
                startDate.setText(addStartDate);
            }
        }, startYear, startMonth, startDay).show();
    }

    /**
     * The month is zero-based, as DatePicker reports it. The other calendar fields keep the
     * current time, which the pattern drops. For example, month 0 and day 5 format as "01/05/"
     * followed by the year. The pattern pads the month and day to two digits.
     */
    private String getDateString(int monthOfYear, int dayOfMonth, int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy");
        return simpleDateFormat.format(calendar.getTime());
    }

    @OnClick(R.id.endDate)
    void showDateEnd() {
        // This mirrors showDateStart for the end date and does not compare it with the start date.
        new DatePickerDialog(EditOutOfOffice.this, android.R.style.Theme_DeviceDefault_Light_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                addEndDate = getDateString(monthOfYear, dayOfMonth, year);
                endDate.setText(addEndDate);
            }
        }, endYear, endMonth, endDay).show();
    }

    @OnClick(R.id.replacer_chaplain)
    void showReplacingChaplains() {
        // The current field text is passed so the search screen can start from it. The result
        // comes back in onActivityResult.
        Intent myIntent = new Intent(EditOutOfOffice.this, ReplacingChaplainSearch.class);
        myIntent.putExtra("repChaplainName", replacingChaplain.getText().toString());
        startActivityForResult(myIntent, 1);
    }

    @OnClick(R.id.btn_saveVacation)
    void saveVacation() {
        // Add mode uses the constructor without a vacation id. Edit mode passes addId first so the
        // server can tell which record to change.
        if (mode.equals("add")) {
            final VacationSend vacationSend = new VacationSend(addUserId, addChapName, addStartDate, addEndDate, addRepId);
            networkService.createVacation(vacationSend).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(final Call<Void> call, final Response<Void> response) {
                    if (response.isSuccessful()) {
                        vacationChanged();
                        // RESULT_OK tells MyOutOfOffice to reload its list. The empty intent
                        // carries no data.
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        Toast.makeText(getApplication(), "Action add vacation has failed", Toast.LENGTH_SHORT).show();
                    }
                    progressBar.showProgressBar(false);
                }

                @Override
                public void onFailure(final Call<Void> call, final Throwable t) {
                    Toast.makeText(getApplication(), "Cannot createConnect to server!", Toast.LENGTH_SHORT).show();
                    Log.d("onFailure", t.getMessage());
                    progressBar.showProgressBar(false);
                }
            });

        } else if (mode.equals("edit")) {
            final VacationSend vacationSend = new VacationSend(addId, addUserId, addChapName, addStartDate, addEndDate, addRepId);
            networkService.editVacation(vacationSend).enqueue(new Callback<Void>() {
                @Override
                public void onResponse(final Call<Void> call, final Response<Void> response) {
                    if (response.isSuccessful()) {
                        vacationChanged();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    } else {
                        try {
                            // The error body is read as a RestError JSON object. Any exception,
                            // such as a missing body, malformed JSON or a null result, falls back
                            // to the generic toast.
                            RestError error = new Gson().fromJson(response.errorBody().charStream(), RestError.class);
                            Toast.makeText(getApplication(), error.getMessage(), Toast.LENGTH_SHORT).show();
                        } catch (Exception e) {
                            Toast.makeText(getApplication(), "Action edit vacation has failed", Toast.LENGTH_SHORT).show();
                        }
                    }
                    progressBar.showProgressBar(false);
                }

                @Override
                public void onFailure(Call<Void> call, Throwable t) {
                    Toast.makeText(getApplication(), "Cannot createConnect to server!", Toast.LENGTH_SHORT).show();
                    Log.d("onFailure", t.getMessage());
                    progressBar.showProgressBar(false);
                }
            });
        }
    }

    /**
     * Asks for confirmation first. "No" only dismisses the dialog, while "Yes" sends the delete
     * for addId and closes the dialog without waiting for the response.
     */
    @OnClick(R.id.btn_deleteVacation)
    void deleteVacation() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditOutOfOffice.this);
        builder.setCancelable(true);
        builder.setTitle("Delete My Out of Office Time");
        builder.setMessage("Are you sure to delete this item?");

        builder.setNegativeButton(
                "No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });

        builder.setPositiveButton(
                "Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        networkService.deleteVacation(addId).enqueue(new Callback<Void>() {
                            @Override
                            public void onResponse(final Call<Void> call, final Response<Void> response) {
                                if (response.isSuccessful()) {
                                    vacationChanged();
                                    setResult(RESULT_OK, new Intent());
                                    finish();
                                } else {
                                    Toast.makeText(getApplication(), "Action delete vacation has failed", Toast.LENGTH_SHORT).show();
                                }
                                progressBar.showProgressBar(false);
                            }

                            @Override
                            public void onFailure(final Call<Void> call, final Throwable t) {
                                Toast.makeText(getApplication(), "Cannot createConnect to server!", Toast.LENGTH_SHORT).show();
                                Log.d("onFailure", t.getMessage());
                                progressBar.showProgressBar(false);
                            }
                        });
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch checks only resultCode, so any child that returns RESULT_OK must supply
        // "newChaplainName" and "newChaplainId". A missing id becomes 0.
        switch (resultCode) {
            case RESULT_OK:
                addChapName = data.getStringExtra("newChaplainName");
                addRepId = data.getIntExtra("newChaplainId", 0);
                replacingChaplain.setText(addChapName);
        }
    }
}
