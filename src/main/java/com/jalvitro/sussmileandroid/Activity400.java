/*
 * Runs the stock movement screen: an item and a target location are entered or scanned, a quantity
 * is typed, and the move is registered through VM200 built in MOVEMENT mode. Scans are first
 * logged, then a value ItemBarcode recognises is treated as an item and any other value as a
 * location. Stock rows from the ViewModel fill the grid and its count. The register button is
 * disabled on click and re-enabled by a non-success message or by the end of ViewModel work. The
 * scanner receiver is registered in onResume and removed in onPause.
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
import com.jalvitro.sussmileandroid.constants.MovementType;
import com.jalvitro.sussmileandroid.constants.SoundType;
import com.jalvitro.sussmileandroid.model.ApiRepository;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.ScannerReceiver;
import com.jalvitro.sussmileandroid.model.SoundController;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.IO;
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.ItemBarcode;
import com.jalvitro.sussmileandroid.model.entities.ItemLocation;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM200;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Implements the row-click interface only to satisfy StockAdapter; taps are ignored.
 */
public class Activity400 extends AppCompatActivity implements ItemViewHolder.ItemClickListener {
    private EditText txtItemNo;
    private EditText txtMoveQty;
    private TextView tvItemName;
    private TextView tvLocLeftQty;
    private TextView tvInCaseQty;
    private TextView tvRowsCount;
    private EditText txtLocation;
    private Button btnRegister;

    private RecyclerView recyclerView;
    private StockAdapter adapter;
    private VM200 vm;

    ScannerReceiver receiver;
    SoundController sound;

    boolean isDialogShowing = false;

    CustomProgressBar progress = new CustomProgressBar();
    /**
     * Lets the anonymous isWorking observer pass the activity to the progress bar.
     */
    Context context = this;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_400);
        sound = new SoundController(getApplicationContext());

        txtItemNo = findViewById(R.id.txtItemNo);
        txtItemNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()}); // 大文字に変換する
        txtLocation = findViewById(R.id.txtLocation);
        txtLocation.setFilters(new InputFilter[]{new InputFilter.AllCaps()}); // 大文字に変換する
        txtMoveQty = findViewById(R.id.txtMoveQty);
        tvItemName = findViewById(R.id.tvItemName);
        tvLocLeftQty = findViewById(R.id.tvLocLeftQtyValue);
        tvInCaseQty = findViewById(R.id.tvInCaseQtyValue);
        tvRowsCount = findViewById(R.id.tvRvRowsCount);
        btnRegister = findViewById(R.id.btnRegister);

        recyclerView = findViewById(R.id.rvItem);
        adapter = new StockAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        btnRegister.setOnClickListener(v -> onBtnRegisterClick());

        // VM200 takes a movement type in its factory; MOVEMENT selects the location-to-location
        // move handled by this screen.
        vm = new ViewModelProvider(this, new VM200.Factory(getApplication(), ApiRepository.getInstance(), MovementType.MOVEMENT)).get(VM200.class);

        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if(dm == null) return;

                // Success clears the inputs but does not re-enable the button here; the isWorking
                // observer does that when work ends.
                if(dm.isSuccess) {
                    sound.beeper(SoundType.REGISTERED);
                    vm.clearMessage();
                    clear();
                    return;
                }

                // Reached by ViewModel errors and by local validation errors from createErrorMsg,
                // and also by an empty message.
                btnRegister.setEnabled(true);

                // エラーメッセージが空の場合は処理しない
                if(dm.message.equals("")) return;

                // 再表示されないよう表示用メッセージを空にする
                sound.beeper(SoundType.ERROR);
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

        vm.stocks.observe(this, new Observer<List<Stock>>() {
            @Override
            public void onChanged(List<Stock> stocks) {
                setItemsToRvAdapter(stocks);
            }
        });

        vm.item.observe(this, new Observer<Item>() {
            @Override
            public void onChanged(Item item) {
                // A null item is ignored, so the previously shown name and quantities stay on
                // screen.
                if(item == null) return;
                displayItemInfo(item);
            }
        });

        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if(isWorking) progress.show(context, UserSingleton.getStr(R.string.working), false);
                else {
                    progress.dismiss();
                    // Re-enabling here covers the success path, which returns before the errMsg
                    // observer's own re-enable.
                    btnRegister.setEnabled(true);
                }
            }
        });

        txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same resolution as scanning: on focus loss a recognised barcode in the field is
                // replaced by its item number before the lookup.
                if (hasFocus) return;

                String value = txtItemNo.getText().toString();
                if(TextUtils.isEmpty(value)) return;

                ItemBarcode bar = ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if(bar != null) txtItemNo.setText(bar.itemNo);
                vm.getItem(txtItemNo.getText().toString());
            }
        });

        txtLocation.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;

                // The location text goes to the ViewModel on every focus loss, even when empty.
                vm.setTargetLocation(txtLocation.getText().toString());
            }
        });

        // The grid starts empty, so the count starts at zero until stock rows arrive.
        tvRowsCount.setText("0件");

    }


    /**
     * Resets only the views; the ViewModel's item and location stay as last set until new input
     * replaces them.
     */
    private void clear(){
        txtItemNo.setText(""); // 品番
        txtLocation.setText(""); // 移動先棚番
        txtMoveQty.setText(""); // 移動数
        tvItemName.setText(""); // 品名
        tvLocLeftQty.setText(""); // 商品残数
        tvInCaseQty.setText(""); // 入数
        tvRowsCount.setText("0件"); // 件数

        txtMoveQty.requestFocus(); // クリアして続けて入力
    }


    private void displayItemInfo(Item item){
        tvItemName.setText(item.name);
        // The remaining quantity is shown only when positive. Otherwise the field is emptied, so
        // no earlier item's quantity stays beside this one.
        tvLocLeftQty.setText(item.qtyInLoc > 0 ? String.valueOf(item.qtyInLoc) : "");
        // Example: boxQty 12 shows "12", boxQty 0 shows "-".
        tvInCaseQty.setText(item.boxQty > 0? String.valueOf(item.boxQty): "-");
    }


    /**
     * Each Stock becomes an ItemLocation that also carries its location, with the quantity taken
     * from nowQty; a null or empty list gives "0件".
     */
    private void setItemsToRvAdapter(List<Stock> stocks){
        List<ItemLocation> items = new ArrayList<>();
        if(!CommonUtils.isNullOrEmpty(stocks)){
            for (Stock stock : stocks) {
                ItemLocation item = new ItemLocation();
                item.location = stock.location;
                item.itemName = stock.itemName;
                item.itemNo = stock.itemNo;
                item.qty = stock.nowQty;
                items.add(item);
            }
        }
        adapter.setItems(items);
        String countStr = String.valueOf(items.size()) + "件";
        tvRowsCount.setText(countStr);
    }


    //---------------------------------------
    // イベント系
    //---------------------------------------
    private void onBtnRegisterClick(){
        btnRegister.setEnabled(false);
        registerIO();
    }


    private void registerIO(){
        IO io = new IO();
        // Unparseable text falls back to 0, so "" or "abc" fail the check below.
        int qty = NumberUtils.toInt(txtMoveQty.getText().toString());

        if(qty <= 0) {
            // The error message travels through errMsg, whose observer re-enables the button
            // disabled in onBtnRegisterClick.
            createErrorMsg(UserSingleton.getStr(R.string.move_qty_missing));
            return;
        }
        io.qty = qty;
        // Only quantity and user are set; the item and location reach the ViewModel earlier,
        // through getItem and setTargetLocation.
        io.user = UserSingleton.getAppUser();
        vm.registerIO(io);
    }


    private void createErrorMsg(String message){
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        vm.errMsg.setValue(dm);
    }


    private void onScan(Barcode scannedData){
        if(scannedData == null) return;

        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_movement));
        vm.registerLog(logger);

        ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);
        // Anything ItemBarcode does not recognise, including an unrecognised item code, is taken
        // as a location and sent to the ViewModel at once.
        if(bar == null) {
            txtLocation.setText(scannedData.value);
            vm.setTargetLocation(scannedData.value);
        }
        else {
            txtItemNo.setText(bar.itemNo);
            vm.getItem(bar.itemNo);
        }
    }


    @Override
    protected void onResume() {
        // Focus goes to the quantity field each time the screen returns, before scanning is
        // re-enabled.
        txtMoveQty.requestFocus();
        // A fresh receiver on each resume, paired with unregister in onPause.
        receiver = ScannerReceiver.register(this, value -> onScan(value));
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }


    //-------------------------------------------------------------------------
    // キーボードを隠す処理
    //-------------------------------------------------------------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Called only for touches no view consumed; the event stays unhandled.
        hideKeyboard();
        return false;
    }


    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Taking focus away from the text fields fires their focus-loss handlers, so a typed item
        // or location is submitted.
        mainLayout.requestFocus();
    }


    @Override
    public void onItemClick(View view, int position) {}

    //-------------------------------------------------------------------------
    // ファンクションキー操作（F1: 終了, F4: 登録）
    //-------------------------------------------------------------------------
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // F1 closes and F4 registers on key release; the event still goes on to the default
        // dispatch.
        if (e.getAction() == KeyEvent.ACTION_UP) {
            switch (e.getKeyCode()) {
                case KeyEvent.KEYCODE_F1:
                    finish();
                    break;
                case KeyEvent.KEYCODE_F4:
                    // Like the button, F4 does nothing while the button is disabled.
                    if (btnRegister.isEnabled()) onBtnRegisterClick();
                    break;
            }
        }

        try{
            return super.dispatchKeyEvent(e);
        }catch(Exception ignored){
            hideKeyboard();
            return false;
        }
    }

}
