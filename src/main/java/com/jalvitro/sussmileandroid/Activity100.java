/*
 * Searches arrival records and opens the detail screen, Activity110, for a chosen row. Each resume
 * reloads the list through VM100 and registers the scanner. The view model's LiveData then drive
 * the screen: asOrigin fills the spinner, asDataStore reapplies the filter, and arrivalStatus
 * feeds setItemToAdapter. Spinner, text fields and scans all converge on filterArrivals. Flags
 * carry state between these callbacks and decide whether a result auto-opens a row, shows an error
 * or widens the search.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.content.Intent;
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
import com.jalvitro.sussmileandroid.model.entities.ItemBarcode;
import com.jalvitro.sussmileandroid.model.entities.ItemLocation;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM100;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class Activity100 extends AppCompatActivity implements ItemViewHolder.ItemClickListener {
    private EditText txtOrderNo;
    private EditText txtItemNo;
    private Spinner spListNo;
    private TextView tvRowsCount;
    private RecyclerView recyclerView;
    private ItemLocationAdapter adapter;
    private VM100 vm;
    ScannerReceiver receiver;
    SoundController sound;
    boolean isDialogShowing = false;

    CustomProgressBar progress = new CustomProgressBar();
    /**
     * Holds the activity for the progress dialog, since inside the anonymous observers this refers
     * to the observer.
     */
    Context context = this;
    /**
     * True while a result counts as a fresh search: a single match opens that row, and no match
     * shows an error. openNextActivity sets it to false, so the reload after returning neither
     * reopens the row nor shows an error. It becomes true again once a non-empty list is shown.
     */
    private boolean moveToNextActivity = true;
    /**
     * True right after the filters are cleared. The first empty result after that is accepted
     * silently and consumes the flag.
     */
    private boolean hasCleared = true;
    /**
     * Spinner selections also fire when the adapter is replaced or a selection is set in code.
     * Filtering on selection therefore waits until the user has touched the spinner, and
     * setSpinner resets this flag.
     */
    private boolean hasSpinnerTouched = false;
    private boolean hasBeeped = false;
    /**
     * Lot number split from the last item barcode, sent to Activity110 as the lot extra and
     * emptied on each resume.
     */
    private String scannedLot = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_100);
        sound = new SoundController(this.getApplicationContext());

        spListNo = findViewById(R.id.spListNo);
        txtOrderNo = findViewById(R.id.txtOrderNo);
        txtItemNo = findViewById(R.id.txtItemNo);
        txtItemNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        tvRowsCount = findViewById(R.id.tvRvRowsCount);
        recyclerView = findViewById(R.id.rvItem);
        adapter = new ItemLocationAdapter(this.getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 1, RecyclerView.VERTICAL, false));

        // The factory supplies the application and the ApiRepository instance that VM100 needs.
        // Getting the view model through ViewModelProvider keeps the same one across configuration
        // changes.
        vm = new ViewModelProvider(this, new VM100.Factory(getApplication(), ApiRepository.getInstance())).get(VM100.class);

        // Skips null and empty messages, then clears the message in the view model, beeps
        // according to isSuccess and shows a dialog. Closing that dialog by OK or by dismissal
        // finishes the activity when needsActivityClose is set.
        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if (dm == null) return;
                if (dm.message.equals("")) return;
                vm.clearMessage();
                sound.beeper(dm.isSuccess ? SoundType.COMPLETED : SoundType.ERROR);
                Log.d("act100", "message received");
                isDialogShowing = true;
                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message = dm.message;
                dialog.onOkClickListener = (d, which) -> {
                    isDialogShowing = false;
                    if (dm.needsActivityClose) { finish(); }
                };
                dialog.onDismissRunnable = ()->{
                    isDialogShowing = false;
                    if (dm.needsActivityClose) { finish(); }
                };
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        vm.asOrigin.observe(this, new Observer<List<ArrivalStatus>>() {
            @Override
            public void onChanged(List<ArrivalStatus> arrivals) {
                if (arrivals == null) return;
                setSpinner(arrivals);
            }
        });

        vm.asDataStore.observe(this, new Observer<List<ArrivalStatus>>() {
            @Override
            public void onChanged(List<ArrivalStatus> arrivals) {
                if (arrivals == null) return;
                filterArrivals();
            }
        });

        vm.arrivalStatus.observe(this, new Observer<List<ArrivalStatus>>() {
            @Override
            public void onChanged(List<ArrivalStatus> arrivalStatuses) {
                if (CommonUtils.isNullOrEmpty(arrivalStatuses)) tvRowsCount.setText("0件");
                setItemToAdapter(arrivalStatuses);
            }
        });

        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if (isWorking) {
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                } else {
                    progress.dismiss();
                }
            }
        });

        spListNo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Log.d("act100", "spinner selected");
                if (!hasSpinnerTouched) return;
                filterArrivals();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        spListNo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returns false so the spinner still handles the touch and opens its list.
                hasSpinnerTouched = true;
                return false;
            }
        });

        txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Runs only when the field loses focus. A typed item barcode is split into item
                // number and lot before filtering.
                if (hasFocus) return;

                // 品番バーコードの場合は品番とロットに分離
                ItemBarcode bar = ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if (bar != null) {
                    txtItemNo.setText(bar.itemNo);
                    scannedLot = bar.lot;
                }

                filterArrivals();
            }
        });

        // hideKeyboard moves focus to the layout, so the order field's focus listener below runs
        // the filter. Returning false keeps the default editor action.
        txtOrderNo.setOnEditorActionListener((v, actionId, event) -> {
            hideKeyboard();
            return false;
        });

        txtOrderNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;
                filterArrivals();
            }
        });
    }

    /**
     * Resets every input and selects the placeholder at spinner index 0. With needsRefresh set,
     * calls alternate through hasBeeped: the first call beeps, reloads through
     * getArrivalList(true) and sets the flag, and the next call only clears the flag. Without
     * needsRefresh, an all-empty filter is applied to the stored list.
     */
    private void clear(boolean needsRefresh) {
        spListNo.setSelection(0);
        txtOrderNo.setText("");
        txtItemNo.setText("");
        hasCleared = true;

        if (needsRefresh)
            if (hasBeeped)
                hasBeeped = false;
            else {
                sound.beeper(SoundType.COMPLETED);
                vm.getArrivalList(true);
                hasBeeped = true;
            }
        else
            vm.filterArrivals("","","");
    }

    /**
     * Lists the distinct table numbers in sorted order, with the unselected label in front. For
     * table numbers B, A, B the spinner shows the label, then A, then B.
     */
    private void setSpinner(List<ArrivalStatus> all) {
        hasSpinnerTouched = false;

        List<String> options =  all.stream().map(a->a.tableNo)
                .distinct().sorted().collect(Collectors.toList());
        options.add(0, UserSingleton.getStr(R.string.unselected_item));
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_default, options);
        spListNo.setAdapter(arrayAdapter);
    }

    private void filterArrivals() {
        Log.d("act100","");
        System.out.println("Throwable#getStackTrace()を利用してスタックトレース情報を取得");
        StackTraceElement[] ste = new Throwable().getStackTrace();
        for (int i=0; i < ste.length; i++) {
            System.out.println(ste[i]);
        }
        Log.d("act100","filter activated");
        String itemNo = txtItemNo.getText().toString();
        String listNo = (String) spListNo.getSelectedItem();
        if (listNo == null) listNo = "";
        String orderNo = txtOrderNo.getText().toString();

        // The placeholder label counts as no list number. When all three inputs are empty, the
        // screen is reset instead of filtered.
        if (UserSingleton.getStr(R.string.unselected_item).equals(listNo)) listNo = "";
        if (TextUtils.isEmpty(itemNo) && TextUtils.isEmpty(orderNo) && TextUtils.isEmpty(listNo))
            clear(false);
        else
            vm.filterArrivals(listNo, itemNo, orderNo);
    }

    /**
     * Copies each ArrivalStatus into an ItemLocation for the adapter, then decides by the number
     * of rows and the flags. On a fresh search, one row opens Activity110 at once without updating
     * the list. Zero rows on a fresh search show the not-found error, unless hasCleared marks the
     * result of a clear. After returning from the detail screen, rows are listed, and zero rows
     * widen the search through searchAgain.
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

        // 該当が1件かつ「今取得したところ」だったら、その行に遷移
        if (items.size() == 1 && moveToNextActivity) {
            openNextActivity(items.get(0).rowId);
            return;
        }

        adapter.setItems(items);
        String countStr = String.valueOf(items.size()) + "件";
        tvRowsCount.setText(countStr);
        if (items.size() == 0) {
            if (hasCleared) {
                hasCleared = false;
            } else if (moveToNextActivity) {
                DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = UserSingleton.getStr(R.string.arrival_not_found);
                vm.errMsg.setValue(dm);
                clear(false);
            } else
                searchAgain();
        } else {
            moveToNextActivity = true;
        }
    }

    /**
     * Every scan is logged through the view model under the arrival category. A value of digits
     * only, such as 12345, is taken as an order number. Any other value is parsed as an item
     * barcode into item number and lot, or used whole as the item number when parsing returns
     * null.
     */
    private void onScan(Barcode scannedData) {
        if (scannedData == null) return;

        // ログを登録
        Logger logger =  CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_arrival));
        vm.registerLog(logger);
        String pattern = "^[0-9]+$";
        if (scannedData.value.matches(pattern)) {
            txtOrderNo.setText(scannedData.value);
            filterArrivals();
        } else {
            // 品番バーコードの場合は品番とロットに分離
            ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);
            if (bar != null) {
                txtItemNo.setText(bar.itemNo);
                scannedLot = bar.lot;
            } else {
                txtItemNo.setText(scannedData.value);
            }

            filterArrivals();
        }
    }

    /**
     * Widens a search that found nothing after returning from the detail screen. The item number
     * is dropped first and the filter rerun, then the order number. When both are already empty, a
     * success message is posted and clear(true) reloads the list.
     */
    private void searchAgain() {
        if (!TextUtils.isEmpty(txtItemNo.getText().toString())) {
            txtItemNo.setText("");
            filterArrivals();
        } else if (!TextUtils.isEmpty(txtOrderNo.getText().toString())) {
            txtOrderNo.setText("");
            filterArrivals();
        } else {
            DialogMessage dm = new DialogMessage();
            dm.isSuccess = true;
            vm.errMsg.setValue(dm);
            clear(true);
        }
    }

    /**
     * Requesting focus on the main layout can take focus away from an edit text, which fires that
     * field's focus-loss filtering.
     */
    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
    }

    /**
     * moveToNextActivity is cleared before starting, so the list reloaded in onResume on return
     * does not reopen this row. The row id and any scanned lot are passed as extras.
     */
    private void openNextActivity(long rowId) {
        moveToNextActivity = false;
        Intent intent = new Intent(this, Activity110.class);
        intent.putExtra("rowId", rowId);
        intent.putExtra("lot", scannedLot);
        startActivity(intent);
    }

    /**
     * Clears the lot so an earlier scan does not follow a later manual pick. Then it reloads
     * through getArrivalList(false) and registers the scanner. Registration is paired with
     * unregister in onPause, so scans reach this screen only while it is in front.
     */
    @Override
    protected void onResume() {
        Log.d("act100","on resume");
        scannedLot = "";
        vm.getArrivalList(false);
        receiver = ScannerReceiver.register(this, value -> onScan(value));
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    @Override
    public void onItemClick(View view, int position) {
        adapter.setSelected(position);
        ItemLocation selected = adapter.getCurrentItem();
        openNextActivity(selected.rowId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return false;
    }

    /**
     * F1 on key release closes the screen. An exception thrown by the framework's dispatch is
     * caught; the keyboard is hidden and the event is reported as unhandled.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_F1) { // F1
                finish();
            }
        }
        // 他のハンドラー(onBackPressed等)を走らせるために不可欠 !!!

        try {
            return super.dispatchKeyEvent(event);
        } catch (Exception e) {
            hideKeyboard();
            return false;
        }
    }
}
