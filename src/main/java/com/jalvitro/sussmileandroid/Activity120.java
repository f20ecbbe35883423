/*
 * Drives a screen that sends a bulk arrival registration for a chosen list number and a location.
 * On each resume it asks the view model for the arrival list and starts listening to the scanner.
 * The original list fills the spinner with list numbers, and a spinner choice or a data-store
 * change calls filterArrivals, whose filtered result the view model publishes back to the
 * RecyclerView with a row count. The register button (or F4) confirms in a dialog and then passes
 * the list number and location text to the view model, whose errMsg reply beeps, clears the form
 * or shows a dialog that may close the screen.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.adapter.ItemLocationAdapter;
import com.jalvitro.sussmileandroid.constants.SoundType;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.ArrivalStatus;
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.ItemLocation;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM120;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class Activity120 extends AppCompatActivity
        implements ItemViewHolder.ItemClickListener {
    private VM120 vm;
    private EditText txtLocation;
    private Button btnRegister;
    boolean isDialogShowing = false;
    CustomProgressBar progress = new CustomProgressBar();
    Context context = this;
    private Spinner spListNo;
    /**
     * True right after clear(); the next empty list from the view model then only resets it
     * instead of raising the not-found error. It starts true, so an empty first list is silent
     * too.
     */
    private boolean hasCleared = true;
    private boolean isLoading = true;
    ScannerReceiver receiver;
    SoundController sound;
    private TextView tvRowsCount;
    private RecyclerView recyclerView;
    private ItemLocationAdapter adapter;
    /**
     * Set by any touch on the spinner and reset each time the spinner is refilled, so that
     * selection callbacks fired without a user touch can be told apart.
     */
    private boolean hasSpinnerTouched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_120);
        sound = new SoundController(getApplicationContext());

        spListNo = findViewById(R.id.spListNo);
        txtLocation = findViewById(R.id.txtLocation);
        tvRowsCount = findViewById(R.id.tvRvRowsCount);

        txtLocation.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        btnRegister = findViewById(R.id.btnRegister);
        btnRegister.setOnClickListener(v -> onBtnRegisterClick());

        recyclerView = findViewById(R.id.rvItem);
        adapter = new ItemLocationAdapter(getApplicationContext(), this);

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        // The factory hands the view model the application and the shared ApiRepository instance;
        // ViewModelProvider keeps the same VM120 across configuration changes.
        vm = new ViewModelProvider(this, new VM120.Factory(getApplication(), ApiRepository.getInstance())).get(VM120.class);
        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if (dm == null)
                    return;
                vm.clearMessage();
                // The button was disabled when the bulk registration was confirmed, so any reply
                // from the view model re-enables it.
                btnRegister.setEnabled(true);
                if (dm.isSuccess){
                    // A success that keeps the screen open only beeps and resets the form for the
                    // next list; no dialog is shown even if a message is set.
                    if (!dm.needsActivityClose){
                        sound.beeper(SoundType.REGISTERED);
                        clear();
                        return;
                    }
                    // A success that closes the screen beeps as completed and falls through to the
                    // dialog, whose OK or dismissal finishes the activity.
                    sound.beeper(SoundType.COMPLETED);
                }
                else
                    sound.beeper(SoundType.ERROR);
                // An empty message means sound only, with no dialog.
                if (dm.message.equals(""))
                    return;

                Log.d("act100", "message received");
                isDialogShowing = true;
                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message = dm.message;
                dialog.onOkClickListener = (dialogInterface, which) -> {
                    isDialogShowing = false;
                    if (dm.needsActivityClose)
                        finish();
                };
                // Dismissal finishes the screen the same way as OK, so a closing message ends the
                // activity however the dialog goes away.
                dialog.onDismissRunnable = () -> { isDialogShowing = false;
                if (dm.needsActivityClose)
                    finish();

                };
                dialog.show(getSupportFragmentManager(), null);
            }
        });
        vm.asOrigin.observe(this, new Observer<List<ArrivalStatus>>() {
            @Override
            public void onChanged(List<ArrivalStatus> arrivals) {
                if (arrivals == null)
                    return;
                setSpinner(arrivals);
            }
        });
        vm.asDataStore.observe(this, new Observer<List<ArrivalStatus>>() {
            @Override
            public void onChanged(List<ArrivalStatus> arrivals) {
                if (arrivals == null)
                    return;
                // A new data store re-applies the current spinner selection, or clears the form
                // when the placeholder is selected.
                filterArrivals();
            }
        });
        vm.arrivalStatus.observe(this, new Observer<List<ArrivalStatus>>() {
            @Override
            public void onChanged(List<ArrivalStatus> arrivalStatuses) {
                if (CommonUtils.isNullOrEmpty(arrivalStatuses))
                    tvRowsCount.setText("0件");

                setItemToAdapter(arrivalStatuses);
            }
        });
        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if (isWorking)
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                else
                    progress.dismiss();
            }
        });
        spListNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("act100", "spinner selected");
                // Ignores selections made before the user touched the spinner, such as the one
                // fired after setSpinner installs a new adapter.
                if (!hasSpinnerTouched)
                    return;

                filterArrivals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spListNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hasSpinnerTouched = true;
                // Returning false lets the spinner still handle the touch and open its list.
                return false;
            }
        });
    }

    /**
     * hasCleared is set before the filter call, so the flag is already in place when the resulting
     * empty list is delivered to setItemToAdapter.
     */
    private void clear() {
        spListNo.setSelection(0);
        txtLocation.setText("");
        hasCleared = true;
        vm.filterArrivals("");
    }

    private void setSpinner(List<ArrivalStatus> arrivals) {
        // Resets the touch flag so the selection the spinner fires for the new adapter is ignored.
        hasSpinnerTouched = false;
        // Example: table numbers B, A, B become A, B, and with the placeholder inserted at index 0
        // the spinner shows placeholder, A, B, so position 0 means no list chosen.
        List<String> tableNos = arrivals.stream().map(a -> a.tableNo).distinct().sorted().collect(Collectors.toList());
        tableNos.add(0, UserSingleton.getStr(R.string.unselected_item));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_default, tableNos);
        spListNo.setAdapter(arrayAdapter);
    }

    private void filterArrivals() {
        Log.d("act120", "filter activated");
        // No selection yet (the lists have not been read) counts as the placeholder.
        String listNo = Objects.toString(spListNo.getSelectedItem(), "");
        // Compared against the same string resource setSpinner inserts, so choosing the
        // placeholder yields an empty list number.
        if (UserSingleton.getStr(R.string.unselected_item).equals(listNo))
            listNo = "";

        // An empty list number resets the whole form rather than filtering.
        if (TextUtils.isEmpty(listNo))
            clear();
        else
            vm.filterArrivals(listNo);
    }

    /**
     * Maps each arrival to an ItemLocation carrying row id, item name, item number and quantity,
     * with no location, and shows the count with the 件 suffix, e.g. three rows give 3件.
     */
    private void setItemToAdapter(List<ArrivalStatus> arrivalStatuses) {
        List<ItemLocation> items = new ArrayList<>();
        for (ArrivalStatus as : arrivalStatuses) {
            ItemLocation item = new ItemLocation();
            item.rowId = as.rowId;
            item.itemName = as.itemName;
            item.itemNo = as.itemNo;
            item.qty = as.qty;
            items.add(item);
        }
        adapter.setItems(items);
        String countStr = String.valueOf(items.size()) + "件";
        tvRowsCount.setText(countStr);
        // An empty list right after clear() is expected; otherwise the filter found nothing, so a
        // not-found message is posted through errMsg for its observer to handle and the form is
        // cleared.
        if (items.size() == 0) {
            if (hasCleared) {
                hasCleared = false;
                Log.d("act120", "on cleared");
            }
            else {
                DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = UserSingleton.getStr(R.string.arrival_not_found);
                vm.errMsg.setValue(dm);
                Log.d("act120", "no item");
                // clear() sets hasCleared again, so the empty list it brings is not reported a
                // second time.
                clear();
            }
        }
    }

    @Override
    public void onItemClick(View view, int position) {

    }

    /**
     * The list number is read when the dialog opens, with the placeholder turned into an empty
     * string; the location is read only when OK is pressed, so edits made while the dialog is open
     * are used.
     */
    private void onBtnRegisterClick() {
        isDialogShowing = true;

        String listNo = Objects.toString(spListNo.getSelectedItem(), "");
        if (UserSingleton.getStr(R.string.unselected_item).equals(listNo))
            listNo = "";

        CustomAlertDialog dialog = new CustomAlertDialog(false);
        dialog.title = UserSingleton.getStr(R.string.title_bulk_arrival);
        dialog.message = UserSingleton.getStr(R.string.conf_bulk_arrival);
        // Copied into an effectively final local so the OK lambda can capture it.
        String finalListNo = listNo;
        dialog.onOkClickListener = (dialogInterface, which) ->
        {
            isDialogShowing = false;
            // Stays disabled until the errMsg observer re-enables it on the view model's reply, so
            // the button cannot send the registration twice meanwhile.
            btnRegister.setEnabled(false);
            vm.registerBulkArrival(finalListNo, txtLocation.getText().toString());
        };
        dialog.onNoClickListener = (dialogInterface, which) -> isDialogShowing = false;
        dialog.onDismissRunnable = () -> isDialogShowing = false;
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Ignores null scans and empty values; every other scan is logged under the bulk-arrival
     * category before being used as the location.
     */
    private void onScan(Barcode scannedData) {
        if (scannedData == null)
            return;
        if (TextUtils.isEmpty(scannedData.value))
            return;

        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_bulk_arrival));
        vm.registerLog(logger);
        // The list is filtered by the spinner's list number, not by the scanned value. It runs
        // first, since with no list chosen it clears the form, location included.
        filterArrivals();
        txtLocation.setText(scannedData.value);
    }

    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
    }

    @Override
    protected void onResume() {
        Log.d("act120", "on resume");
        // Reloads the arrival list each time the screen returns to the foreground; the receiver
        // registered next is unregistered in onPause, so scans reach this screen only while it is
        // in front.
        vm.getArrivalList(false);

        receiver = ScannerReceiver.register(this, this::onScan);
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    /**
     * Touches that no view consumes reach the activity here; hiding the keyboard and focusing the
     * main layout takes focus off the location field, and returning false leaves the event
     * unhandled.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event){
        hideKeyboard();
        return false;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Acts on key release only, so a held key fires once: F4 opens the register confirmation
        // and F1 closes the screen. The event still goes to super, and an exception thrown there
        // is caught, the keyboard hidden and false returned.
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_F4:
                    onBtnRegisterClick();
                    break;
                case KeyEvent.KEYCODE_F1:
                    this.finish();
                    break;
            }
        }
        try {
            return super.dispatchKeyEvent(e);
        }
        catch (Exception ex) {
            hideKeyboard();
            return false;
        }
    }
}
