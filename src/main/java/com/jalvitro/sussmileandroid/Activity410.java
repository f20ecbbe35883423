/*
 * Moves the stock listed at an origin location to a destination location, in two steps. A location
 * typed into a field (when the field loses focus) or scanned is sent to vm.getStock, with false
 * for the origin and true for the destination. The result comes back through vm.stocks and fills
 * the list. A non-empty result locks the origin field and unlocks the destination field. Yes/no
 * questions from vm.yesNoMsg are answered through vm.setDestLocation. Register asks for
 * confirmation and then calls vm.registerIO, and a success reported on vm.errMsg resets the form
 * to the origin step.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvitro.sussmileandroid.adapter.StockAdapter;
import com.jalvitro.sussmileandroid.constants.SoundType;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.ItemLocation;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM410;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the row-click callback only so that tapping a row hides the keyboard.
 */
public class Activity410 extends AppCompatActivity implements ItemViewHolder.ItemClickListener
{
    /**
     * Set in onResume and unregistered in onPause, so it must stay assigned between the two.
     */
    ScannerReceiver receiver;

    private EditText txtOriginLocation;
    private EditText txtDestLocation;
    private StockAdapter adapter;
    private RecyclerView recyclerView;
    private VM410 vm;
    SoundController sound;
    /**
     * True while a dialog from this screen is open; every dialog's OK, No and dismiss handlers set
     * it back to false.
     */
    boolean isDialogShowing = false;
    CustomProgressBar progress = new CustomProgressBar();
    /**
     * Kept so the anonymous observers below can pass the activity, where `this` would mean the
     * observer.
     */
    Context context = this;
    
    private Button btnRegister;
    private TextView tvRowsCount;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_410);

        sound = new SoundController(getApplicationContext());

        txtOriginLocation = findViewById(R.id.txtOriginLocation);
        // AllCaps also applies to text put in by setText, so scanned and typed locations both end
        // up uppercase.
        txtOriginLocation.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
        txtDestLocation = findViewById(R.id.txtDestLocation);
        txtDestLocation.setFilters(new InputFilter[] {new InputFilter.AllCaps()});

        tvRowsCount = findViewById(R.id.tvRvRowsCount);

        btnRegister = findViewById(R.id.btnRegister);

        recyclerView = findViewById(R.id.rvItem);
        adapter = new StockAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        // Span count 1 with vertical orientation makes the grid a single-column list.
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        // register listeners
        btnRegister.setOnClickListener(v -> onBtnRegisterClick());

        // The provider returns the same VM410 across configuration changes, so the observers below
        // re-attach to state it already holds.
        ViewModelProvider.Factory factory = new VM410.Factory(getApplication(), ApiRepository.getInstance());
        vm = new ViewModelProvider(this, factory).get(VM410.class);
        // errMsg carries both outcomes: isSuccess marks a finished registration, and otherwise the
        // title and message describe an error.
        vm.errMsg.observe(this, new Observer<DialogMessage>()
            {
                @Override
                public void onChanged(DialogMessage dm)
                {
                    if (dm == null) return;

                    if (dm.isSuccess)
                    {
                        sound.beeper(SoundType.REGISTERED);
                        vm.clearMessage();
                        clear();
                        return;
                    }

                    // Any non-success result re-enables Register, because confirming registration
                    // disabled it.
                    btnRegister.setEnabled(true);

                    // An empty message re-enables the button but shows no dialog and plays no
                    // sound.
                    if (dm.message.equals("")) return;
                    sound.beeper(SoundType.ERROR);
                    vm.clearMessage();

                    Log.d("act100", "message received");
                    isDialogShowing = true;
                    CustomAlertDialog dialog = new CustomAlertDialog(true);
                    dialog.title = dm.title;
                    dialog.message = dm.message;
                    dialog.onOkClickListener = (dialog1, which) -> isDialogShowing = false;
                    dialog.onDismissRunnable = () ->  isDialogShowing = false;

                    dialog.show(getSupportFragmentManager(), null);
                }
            }
        );

        // OK passes true to setDestLocation. No or dismissal passes false and empties the
        // destination field, so the destination must be entered again.
        vm.yesNoMsg.observe(this, new Observer<DialogMessage>()
            {
                @Override
                public void onChanged(DialogMessage dm)
                {
                    if (dm == null) return;

                    btnRegister.setEnabled(true);
                    if (dm.message.equals("")) return;
                    vm.clearMessage();

                    Log.d("act100", "message received");
                    isDialogShowing = true;
                    CustomAlertDialog dialog = new CustomAlertDialog(false);
                    dialog.title = dm.title;
                    dialog.message = dm.message;
                    dialog.onOkClickListener = (dialog1, which) ->
                        {
                            isDialogShowing = false;
                            vm.setDestLocation(true);
                        };
                    dialog.onNoClickListener = (dialog1, which) ->
                        {
                            isDialogShowing = false;
                            vm.setDestLocation(false);
                            txtDestLocation.setText("");
                        };
                    dialog.onDismissRunnable = () ->
                        {
                            isDialogShowing = false;
                            vm.setDestLocation(false);
                            txtDestLocation.setText("");
                        };

                    dialog.show(getSupportFragmentManager(), null);
                }
            }
        );

        // Every stock update also decides which location field is editable; see
        // setItemsToRvAdapter.
        vm.stocks.observe(this, new Observer<List<Stock>>()
            {
                @Override
                public void onChanged(List<Stock> stocks)
                {
                    setItemsToRvAdapter(stocks);
                }
            }
        );

        // When work ends, the progress dialog closes and Register is re-enabled, even if no error
        // message arrives.
        vm.isWorking.observe(this, new Observer<Boolean>()
        {
            @Override
            public void onChanged(Boolean isWorking)
            {
                if (isWorking) {
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                }
                else {
                    progress.dismiss();
                    btnRegister.setEnabled(true);
                }
            }
        });

        // Losing focus with text in the field looks up stock at that location as the origin
        // (false).
        txtOriginLocation.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;
                String value = txtOriginLocation.getText().toString();
                if (TextUtils.isEmpty(value)) return;
                vm.getStock(value, false);
            }
        });

        // Same lookup as for the origin, flagged true so the VM treats the value as the
        // destination.
        txtDestLocation.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;
                String value = txtDestLocation.getText().toString();
                if (TextUtils.isEmpty(value)) return;
                vm.getStock(value, true);
            }
        });

        tvRowsCount.setText("0件");
    }

    /**
     * Returns the form to the origin step: both fields empty, origin editable, destination locked,
     * count at zero.
     */
    private void clear()
    {
        txtOriginLocation.setText("");
        txtDestLocation.setText("");
        txtOriginLocation.setEnabled(true);
        txtDestLocation.setEnabled(false);
        tvRowsCount.setText("0件");
    }

    /**
     * Maps each Stock to a row, taking qty from nowQty. A non-empty list moves to the destination
     * step: the destination is enabled and focused, and the origin is locked. A null or empty list
     * calls clear(). Example: 3 stocks give 3 rows and "3件"; an empty list gives "0件" and the
     * origin step.
     */
    private void setItemsToRvAdapter(List<Stock> stocks)
    {
        List<ItemLocation> items = new ArrayList<>();

        if (!CommonUtils.isNullOrEmpty(stocks))
        {
            ItemLocation item;
            for (Stock stock : stocks)
            {
                item = new ItemLocation();
                item.location = stock.location;
                item.itemName = stock.itemName;
                item.itemNo = stock.itemNo;
                item.qty = stock.nowQty;

                items.add(item);
            }

            txtDestLocation.setEnabled(true);
            txtDestLocation.requestFocus();
            txtOriginLocation.setEnabled(false);
        }
        else {
            clear();
        }

        adapter.setItems(items);

        String countStr = String.valueOf(items.size()) + "件";
        tvRowsCount.setText(countStr);
    }


    /**
     * Shows the confirmation only when vm.isRegistrationReady() is true. OK disables Register and
     * starts vm.registerIO; the result comes back through errMsg and isWorking, and both re-enable
     * the button.
     */
    private void onBtnRegisterClick()
    {
        isDialogShowing = true;

        if (!vm.isRegistrationReady()) return;

        CustomAlertDialog dialog = new CustomAlertDialog(false);
        dialog.title = UserSingleton.getStr(R.string.title_bulk_movement);
        dialog.message = UserSingleton.getStr(R.string.conf_bulk_movement);
        dialog.onOkClickListener = (dialog1, which) ->
            {
                isDialogShowing = false;
                btnRegister.setEnabled(false);
                vm.registerIO();
            };
        dialog.onNoClickListener = (dialog1, which) ->
            {
                isDialogShowing = false;
            };
        dialog.onDismissRunnable = () -> {
            isDialogShowing = false;
        };

        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Posts the message on errMsg with the エラー title, so it is shown by the error observer like VM
     * errors.
     */
    private void createErrorMsg(String message)
    {
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        vm.errMsg.setValue(dm);
    }

    /**
     * Each scan is logged first. It then goes to the origin while that field is editable, and to
     * the destination otherwise.
     */
    private void onScan(Barcode scannedData) {
        if (scannedData == null) return;

        // loggerに保存
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_movement));
        vm.registerLog(logger);

        if (txtOriginLocation.isEnabled()) {
            txtOriginLocation.setText(scannedData.value);
            // Reads the text back after setText, so the lookup uses the uppercased value.
            vm.getStock(txtOriginLocation.getText().toString(), false);
        }
        else {
            txtDestLocation.setText(scannedData.value);
            vm.getStock(txtDestLocation.getText().toString(), true);
        }
    }

    @Override
    protected void onResume() {
        // Registering here and unregistering in onPause limits scan delivery to while the screen
        // is in the foreground.
        receiver = ScannerReceiver.register(this, value -> onScan(value));
        super.onResume();
    }
    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so the touch is not consumed; the touch only hides the keyboard.
        hideKeyboard();
        return false;
    }

    private void hideKeyboard()
    {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Taking focus from an edit field fires its focus-change listener, which looks up any
        // typed location.
        mainLayout.requestFocus();
    }

    @Override
    public void onItemClick(View view, int position)
    {
        hideKeyboard();
    }

    /**
     * Acts on key-up only: F1 closes the screen and F4 registers. Every event is still passed to
     * super, and an exception from super is caught: the keyboard is hidden and false is returned.
     */
    public boolean dispatchKeyEvent(KeyEvent e) {
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_F1:
                    finish();
                    break;
                case KeyEvent.KEYCODE_F4:
                    // Like the button, F4 does nothing while the button is disabled.
                    if (btnRegister.isEnabled()) onBtnRegisterClick();
            }
        }

        try {
            return super.dispatchKeyEvent(e);
        } catch (Exception ex) {
            hideKeyboard();
            return false;
        }
    }

    /**
     * At the destination step (origin locked), Back calls vm.clear() instead of closing; at the
     * origin step it closes the screen.
     */
    @Override
    public void onBackPressed()
    {
        if (!txtOriginLocation.isEnabled()) {
            vm.clear();
        }
        else {
            finish();
        }

    }
}
