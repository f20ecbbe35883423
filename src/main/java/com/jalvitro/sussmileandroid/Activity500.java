/*
 * Drives the pick-order screen: a pick number typed or scanned (a barcode prefixed with "PIC" and
 * a tab) is handed to VM500 to load its orders, which fill a one-column list with a row count, and
 * a location typed, scanned or tapped narrows them. Results come back through LiveData observers:
 * orders refill the list and lock the pick-number field, location emissions and one-row lists open
 * Activity510 with the pick number and location, errMsg plays a sound and shows a dialog, and
 * isWorking toggles a progress bar. The moveToNextActivity flag is shared by these paths so that
 * reloading orders on resume does not reopen Activity510 at once.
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
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.adapter.OrderLocationAdapter;
import com.jalvitro.sussmileandroid.constants.SoundType;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.PickOrder;
import com.jalvitro.sussmileandroid.viewHolders.OrderLocationViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM500;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class Activity500 extends AppCompatActivity implements OrderLocationViewHolder.ItemClickListener {

    private EditText txtPicNo;
    private EditText txtLocation;
    private TextView tvRowsCount;
    private RecyclerView recyclerView;
    private OrderLocationAdapter adapter;

    private VM500 vm;
    boolean isDialogShowing = false;
    CustomProgressBar progress = new CustomProgressBar();
    Context context = this;
    /**
     * Lowered whenever Activity510 is opened; while it is down, a one-row list does not navigate
     * and the next location emission only raises it again.
     */
    private boolean moveToNextActivity = true;
    SoundController sound;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_500);

        this.sound = new SoundController(this.getApplicationContext());
        this.txtPicNo = findViewById(R.id.txtPicNo);
        this.txtLocation = findViewById(R.id.txtLocation);
        this.txtLocation.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        this.tvRowsCount = findViewById(R.id.tvRvRowsCount);
        this.recyclerView = findViewById(R.id.rvItem);

        this.adapter = new OrderLocationAdapter(getApplicationContext(), this);
        this.recyclerView.setAdapter(adapter);
        this.recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(),1,GridLayoutManager.VERTICAL, false));

        this.vm = new ViewModelProvider(this, new VM500.Factory(this.getApplication(), ApiRepository.getInstance())).get(VM500.class);
        this.vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                // Null or blank messages show nothing; a success also clears the input fields
                // before the dialog opens.
                if (dm == null) { return; }
                if (dm.message.equals("")) return;
                if (dm.isSuccess) {
                    sound.beeper(SoundType.COMPLETED);
                    clear();
                } else {
                    sound.beeper(SoundType.ERROR);
                }
                vm.clearMessage();
                Log.d("act100", "message received");
                isDialogShowing = true;
                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message = dm.message;
                dialog.onOkClickListener = (dialog1, which) -> isDialogShowing = false;
                dialog.onDismissRunnable = () -> isDialogShowing = false;
                dialog.show(getSupportFragmentManager(), null);
            }
        });
        this.vm.orders.observe(this, new Observer<List<PickOrder>>() {
            @Override
            public void onChanged(List<PickOrder> pickOrders) {
                // An empty or null result re-enables pick-number entry so another number can be
                // tried, while a non-empty one locks it as long as those orders are shown.
                if (CommonUtils.isNullOrEmpty(pickOrders)) {
                    setItemToAdapter(new ArrayList<PickOrder>());
                    txtPicNo.setEnabled(true);
                } else {
                    setItemToAdapter(pickOrders);
                    txtPicNo.setEnabled(false);
                }
            }
        });

        this.vm.location.observe(this, loc -> {
            // A location arriving while the flag is down, as from the filter reapplied after
            // returning from Activity510, is dropped once and the flag raised again.
            if (this.moveToNextActivity) {
                this.openNextActivity(loc);
            } else {
                this.moveToNextActivity = true;
            }
        });
        this.vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if (isWorking) {
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                } else {
                    progress.dismiss();
                }
            }
        });

        // View
        this.txtPicNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;
                // NumberUtils.toLong yields 0 for text that is not a number, so input such as
                // "abc" or a blank field stops at the next check and no lookup runs.
                long pickNo = NumberUtils.toLong(txtPicNo.getText().toString());
                if (pickNo <= 0) return;
                vm.getPickOrder(pickNo);
            }
        });

        // hideKeyboard moves focus to the main layout, so the IME action makes txtLocation lose
        // focus and its focus listener applies the filter; returning true keeps the default action
        // from also running.
        this.txtLocation.setOnEditorActionListener((v, actionId, event) -> {
            hideKeyboard();
            return true; // コンシューム
        });


        this.txtLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;
                String location = txtLocation.getText().toString();
                // A blank location makes no filter call.
                if (TextUtils.isEmpty(location)) return;
                vm.filterOrderByLocation(txtLocation.getText().toString(), true);
            }
        });
        this.tvRowsCount.setText("0件");

    }

    /**
     * Resets the inputs and the row count shown; the adapter's list is left as it is.
     */
    private void clear() {
        this.txtPicNo.setText("");
        this.txtLocation.setText("");
        this.tvRowsCount.setText("0件");
    }

    private void setItemToAdapter(List<PickOrder> po) {
        this.adapter.setOrders(po);
        String countStr = String.valueOf(po.size()) + "件";
        this.tvRowsCount.setText(countStr);
        // A pick order with exactly one row opens that row's location directly, unless the flag is
        // down because this list came from the reload after returning from Activity510.
        if (po.size() == 1 && this.moveToNextActivity) {
            this.openNextActivity(po.get(0).location);
            return;
        }
        // Reapplies an already entered location to the new list, passing the guard flag on. With
        // none, no location follows for the guard to skip, so it is re-armed.
        String location = this.txtLocation.getText().toString();
        if (TextUtils.isEmpty(location)) {
            this.moveToNextActivity = true;
            return;
        }
        vm.filterOrderByLocation(txtLocation.getText().toString(), this.moveToNextActivity);
    }

    /**
     * An empty location opens nothing and raises the flag; otherwise the flag is lowered before
     * the start so the reload in onResume does not navigate again. When the pick number is 0, no
     * activity is started.
     */
    private void openNextActivity(String location) {
        if (TextUtils.isEmpty(location)) {
            this.moveToNextActivity = true;
            return;
        }
        this.moveToNextActivity = false;

        long pickNo = vm.getPickNo();
        if (pickNo == 0) return;
        Intent intent = new Intent(this, Activity510.class);
        intent.putExtra("pickNo", pickNo);
        intent.putExtra("location", location);
        startActivity(intent);
    }

    private void onScan(Barcode scannedData) {
        if (scannedData == null) return;
        // Each non-null scan is logged under the picking category before it is interpreted.
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_picking));
        this.vm.registerLog(logger);
        // A value such as "PIC\t1234" is a pick-order barcode: removing the prefix leaves "1234",
        // which is shown and looked up. Any other value is taken as a location, but only once a
        // pick number is loaded.
        if (scannedData.value.startsWith("PIC\t")) {
            String pickNoStr = scannedData.value.replace("PIC\t", "");
            this.txtPicNo.setText(pickNoStr);
            vm.getPickOrder(NumberUtils.toLong(pickNoStr));
        } else {
            if (vm.getPickNo() == 0) return;
            this.txtLocation.setText(scannedData.value);
            vm.filterOrderByLocation(scannedData.value, true);
        }
    }

    ScannerReceiver receiver;
    @Override
    protected void onResume() {
        // Created here and released in onPause, so scans are handled only while the screen is
        // resumed.
        this.receiver = ScannerReceiver.register(this, value -> {this.onScan(value);});
        // Reloading the current pick order refreshes the list after returning from Activity510;
        // because openNextActivity lowered the flag, that reload does not navigate again.
        long pickNo = vm.getPickNo();
        if (pickNo > 0) {
            this.vm.getPickOrder(pickNo);
        }
        this.txtPicNo.requestFocus();
        super.onResume();
    }

    @Override
    protected void onPause() {
        this.receiver.unregister(this);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches that no child view consumed hide the keyboard; returning false reports the event
        // as unhandled.
        hideKeyboard();
        return false;
    }

    private void hideKeyboard() {
        ConstraintLayout main_layout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(main_layout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        main_layout.requestFocus();
    }

    @Override
    public void onItemClick(View view, int position) {
        // Tapping a row opens its location whatever the flag's state, and openNextActivity then
        // lowers it.
        this.adapter.setSelected(position);
        PickOrder selected = this.adapter.getCurrentItem();
        this.openNextActivity(selected.location);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e)
    {

        // F1 closes the screen on key release; the event is still passed on to the default
        // dispatch below.
        if (e.getAction() == KeyEvent.ACTION_UP)
        {
            final int keyCode = e.getKeyCode();
            switch (keyCode)
            {
                case KeyEvent.KEYCODE_F1: // F1キー
                    this.finish();
                    break;
                default:
                    break;
            }
        }
        // An exception from the default dispatch is swallowed: the keyboard is hidden and the
        // event reported as unhandled.
        try {
            return super.dispatchKeyEvent(e);
        } catch (Exception exception) {
            hideKeyboard();
            return false;
        }
    }


}
