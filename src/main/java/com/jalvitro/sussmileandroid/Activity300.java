/*
 * Runs the supply registration screen, where a quantity for one item is registered against a
 * chosen rack address and a list of supply orders is shown. Typed item numbers, scans, spinner
 * picks, list taps and the register button or F4 each call VM300. Results come back through its
 * LiveData (errMsg, registeredQty, item, rackAddrs, orders, isWorking), whose observers refill the
 * views. isItemWithoutBoxQty is set when an item arrives and read when a registered quantity
 * arrives, to pick the quantity labels. The scanner receiver exists only between onResume and
 * onPause.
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
import com.jalvitro.sussmileandroid.model.entities.Barcode;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.ItemBarcode;
import com.jalvitro.sussmileandroid.model.entities.ItemLocation;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.SupplyOrder;
import com.jalvitro.sussmileandroid.model.entities.SupplyRegister;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM300;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * Implements ItemViewHolder.ItemClickListener so that taps on list rows reach onItemClick.
 */
public class Activity300 extends AppCompatActivity implements ItemViewHolder.ItemClickListener {

    private EditText txtItemNo;
    private EditText txtMoveQty;
    private TextView tvMoveQty;
    private TextView tvItemName;
    private TextView tvRegisteredQty;
    private TextView tvRegisteredQtyHeader;
    private Spinner spRackAddr;
    private TextView tvRowsCount;
    private Button btnRegister;

    private RecyclerView recyclerView;
    private ItemLocationAdapter adapter;

    VM300 vm;
    ScannerReceiver receiver;
    SoundController sound;


    // 入数が0の商品はtrue（数量表示の項目名を切り替える）
    private boolean isItemWithoutBoxQty = false;
    /**
     * Set true when an error dialog opens, and false again on its OK button or on dismissal.
     */
    boolean isDialogShowing = false;

    CustomProgressBar progress = new CustomProgressBar();
    /**
     * Lets the anonymous Observer classes below pass the activity to the progress bar, since
     * "this" inside them is the observer.
     */
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_300);

        sound = new SoundController(getApplicationContext());

        txtItemNo = findViewById(R.id.txtItemNo);
        txtItemNo.setFilters(new InputFilter[]{new InputFilter.AllCaps()}); // 大文字に変換する
        txtMoveQty = findViewById(R.id.txtMoveQty);
        tvMoveQty = findViewById(R.id.tvMoveQty);
        tvItemName = findViewById(R.id.tvItemName);
        tvRegisteredQty = findViewById(R.id.tvRegisteredQtyValue);
        tvRegisteredQtyHeader = findViewById(R.id.tvRegisteredQty);
        spRackAddr = findViewById(R.id.spRackNo);
        tvRowsCount = findViewById(R.id.tvRvRowsCount);
        btnRegister = findViewById(R.id.btnRegister);

        recyclerView = findViewById(R.id.rvItem);
        adapter = new ItemLocationAdapter(getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.VERTICAL, false));

        btnRegister.setOnClickListener(v -> onBtnRegisterClick());

        vm = new ViewModelProvider(this, new VM300.Factory(getApplication(), ApiRepository.getInstance())).get(VM300.class);
        // One channel for both outcomes: a success message resets the screen and ViewModel, and
        // any other non-empty message beeps and opens a dialog.
        vm.errMsg.observe(this, new Observer<DialogMessage>() {
            @Override
            public void onChanged(DialogMessage dm) {
                if (dm == null) return;

                // The button is disabled at the start of onBtnRegisterClick, and local validation
                // errors also come through errMsg via createErrorMsg, so any non-null message
                // re-enables it here, even an empty one.
                btnRegister.setEnabled(true);

                if (dm.isSuccess) {
                    sound.beeper(SoundType.REGISTERED);
                    vm.clearMessage();
                    clear();
                    // The screen fields are cleared first, then the ViewModel's state, once a
                    // registration succeeds.
                    vm.clear();
                    return;
                }

                // エラーメッセージが空の場合は処理しない
                if (dm.message.equals("")) return;

                // 再表示されないよう表示用メッセージを空にする
                sound.beeper(SoundType.ERROR);
                vm.clearMessage();

                isDialogShowing = true;
                CustomAlertDialog dialog = new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message = dm.message;
                dialog.onOkClickListener = (dialog1, which) -> isDialogShowing = false;
                dialog.onDismissRunnable = () -> isDialogShowing = false;
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        // The label choice uses isItemWithoutBoxQty as it stands when the quantity arrives: true
        // (box quantity 0) gives plain quantity labels, false gives box-quantity labels.
        vm.registeredQty.observe(this, qty -> {
            tvRegisteredQty.setText(String.valueOf(qty));
            tvRegisteredQtyHeader.setText(isItemWithoutBoxQty ? R.string.registered_qty : R.string.registered_box_qty);
            tvMoveQty.setText(isItemWithoutBoxQty ? R.string.move_qty: R.string.move_box_qty);
        });

        vm.item.observe(this, item -> {
            // A null item clears the whole input area through displayItemInfo.
            displayItemInfo(item);
        });

        // 移動先棚番の選択
        vm.rackAddrs.observe(this, rackAddrs -> {
            setSpinner(rackAddrs);
        });

        vm.orders.observe(this, new Observer<List<SupplyOrder>>() {
            @Override
            public void onChanged(List<SupplyOrder> orders) {
                    setItemToAdapter(orders);
            }
        });

        vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                // While the ViewModel works, a progress bar shows the "working" text; it is
                // dismissed once the value turns false.
                if(isWorking) progress.show(context, UserSingleton.getStr(R.string.working), false);
                else progress.dismiss();
            }
        });

        // On focus loss only, a non-empty item field is resolved: text that ItemBarcode recognises
        // is replaced by its item number, and whatever the field then holds is looked up.
        txtItemNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) return;

                String value = txtItemNo.getText().toString();
                if(TextUtils.isEmpty(value)) return;

                ItemBarcode bar = ItemBarcode.getBarInfo(txtItemNo.getText().toString());
                if(bar != null) txtItemNo.setText(bar.itemNo);
                vm.getItem(txtItemNo.getText().toString());
            }
        });

        spRackAddr.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {//アイテムが選択されたときの処理
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String addr = parent.getSelectedItem().toString();
                // The placeholder entry exists only when there are several addresses, and choosing
                // it must not query a quantity.
                if(addr.equals(UserSingleton.getStr(R.string.unselected_item))) return; // 未選択項目が選ばれたときは数量検索をスキップ
                vm.getRegisteredQty(addr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Orders are fetched only while the LiveData has no value, so a recreated activity that
        // gets the same ViewModel reuses the orders already loaded.
        if(vm.orders.getValue() == null) vm.getSupplyOrder();
    }


    /**
     * Resets the inputs and the box-quantity flag, then focuses the quantity field for the next
     * entry; the order list and spinner are left as they are.
     */
    private void clear(){
        txtItemNo.setText(""); // 品番
        txtMoveQty.setText(""); // 補充数量
        tvItemName.setText(""); // 品名
        tvRegisteredQty.setText(""); // 登録数量

        isItemWithoutBoxQty = false;
        tvRowsCount.setText("0件"); // 件数
        txtMoveQty.requestFocus(); // クリアして続けて補充
    }


    // 移動先の棚番設定
    private void setSpinner(List<String> rackAddrs){
        // 棚番が複数ある場合は先頭に未選択項目を追加
        // A copy, so the placeholder never goes into the ViewModel's own list.
        List<String> addrs = CommonUtils.isNullOrEmpty(rackAddrs) ? new ArrayList<>(): new ArrayList<>(rackAddrs);
        // With ["A", "B"] the spinner shows [placeholder, "A", "B"] and is enabled; with ["A"] the
        // one address is preselected and the spinner is disabled; with none it is empty, so
        // getSelectedItem is null.
        boolean hasMultipleAddrs = (addrs.size() > 1);
        if(hasMultipleAddrs) addrs.add(0, UserSingleton.getStr(R.string.unselected_item));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_default, addrs);
        spRackAddr.setAdapter(arrayAdapter);
        spRackAddr.setEnabled(hasMultipleAddrs);
        spRackAddr.setBackgroundResource(hasMultipleAddrs ? R.drawable.header_border : R.drawable.header_border_pastel);
    }


    // RecyclerViewの下段にitemlocationとして表示
    private void setItemToAdapter(List<SupplyOrder> orders){
        // Each SupplyOrder becomes an ItemLocation with name, number and quantity; a null or empty
        // list gives an empty grid and "0件", three orders give "3件".
        List<ItemLocation> items = new ArrayList<>();
        if(!CommonUtils.isNullOrEmpty(orders))
            for (SupplyOrder so: orders) {
                ItemLocation item = new ItemLocation();
                item.itemName = so.itemName;
                item.itemNo = so.itemNo;
                item.qty = so.qty;
                items.add(item);
            }

        adapter.setItems(items);
        String countStr = String.valueOf(items.size()) + "件";
        tvRowsCount.setText(countStr);
    }


    //---------------------------------------
    // 表示系
    //---------------------------------------
    private void displayItemInfo(Item item){
        // A null item resets the whole input area, not just the name.
        if(item == null){
            clear();
            return;
        }

        txtItemNo.setText(item.no);
        tvItemName.setText(item.name);
        // Example: boxQty 0 sets the flag, so later quantity labels read as piece counts instead
        // of box counts.
        isItemWithoutBoxQty = (item.boxQty == 0); // 入数がない商品の場合
    }


    //---------------------------------------
    // イベント系
    //---------------------------------------
    private void onBtnRegisterClick(){
        // Disabled first to block double submission; each early exit re-enables it, either
        // directly or through the errMsg observer that createErrorMsg triggers.
        btnRegister.setEnabled(false);

        // Unparseable text falls back to -1: "" or "abc" give -1 and fail the check below, "12"
        // gives 12.
        int qty = NumberUtils.toInt(txtMoveQty.getText().toString(), -1);
        // An empty spinner (no rack addresses) is checked before the quantity, so it silently
        // re-enables the button without an error dialog.
        if(spRackAddr.getSelectedItem() == null) {
            btnRegister.setEnabled(true);
            return;
        }
        String rackAddr = spRackAddr.getSelectedItem().toString();

        if(qty <= 0) {
            createErrorMsg(UserSingleton.getStr(R.string.supply_qty_missing));
            return;
        }

        if(rackAddr.equals(UserSingleton.getStr(R.string.unselected_item))){
            createErrorMsg(UserSingleton.getStr(R.string.rack_addr_not_set));
            return;
        }

        // Only quantity, rack address and user are set here; the item is not passed with it.
        SupplyRegister sr = new SupplyRegister();
        sr.qty = qty;
        sr.rackAddr = rackAddr;
        sr.user = UserSingleton.getAppUser();
        vm.registerSupply(sr);
    }


    private void onScan(Barcode scannedData){
        if(scannedData == null) return;
        // Every scan is logged under the supplement category before it is interpreted.
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_supplement));
        vm.registerLog(logger);

        ItemBarcode bar = ItemBarcode.getBarInfo(scannedData.value);

        String itemNo;
        // A value that ItemBarcode does not recognise is taken as the item number itself.
        if(bar == null) itemNo = scannedData.value;
        else itemNo = bar.itemNo;

        txtItemNo.setText(itemNo);
        vm.getItem(itemNo);

        Log.d("act300", getCurrentFocus().toString());
    }


    /**
     * Sends local validation errors through the same errMsg LiveData as ViewModel errors, so they
     * get the same beep, dialog and button re-enable; setValue needs the main thread, where all
     * callers run.
     */
    private void createErrorMsg(String message){
        DialogMessage dm = new DialogMessage();
        dm.title = "エラー";
        dm.message = message;
        vm.errMsg.setValue(dm);
    }


    @Override
    protected void onResume() {
        // A new receiver is registered on every resume and unregistered in onPause, so scans only
        // reach this screen while it is in the foreground.
        receiver = ScannerReceiver.register(this, value -> {onScan(value);});

        // 画面表示時は補充数量にフォーカスを移す
        txtMoveQty.requestFocus();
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
        // Called only for touches no view consumed; returning false leaves the event unhandled.
        hideKeyboard();
        return false;
    }

    private void hideKeyboard() {
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        // Moving focus to the layout takes it off a focused item field, which fires that field's
        // focus-loss lookup.
        mainLayout.requestFocus();
    }


    @Override
    public void onItemClick(View view, int position) {
        // The tapped row's position goes to the ViewModel, which maps it to its own order list.
        vm.reflectsSupplyOrder(position);

    }

    //-------------------------------------------------------------------------
    // ファンクションキー操作（F1: 終了, F4: 登録）
    //-------------------------------------------------------------------------
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // F1 and F4 act on key release; the event is still passed on to the default dispatch
        // afterwards.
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
