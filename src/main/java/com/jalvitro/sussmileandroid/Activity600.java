/*
 * Runs a screen that loads picked orders for a picking number, lists them and confirms the
 * picking. A number reaches VM600.getPickedOrder in one of two ways: a scan handled by onScan, or
 * leaving the txtPicNo field. The view model answers through LiveData: orders fills the list,
 * errMsg drives beeps and dialogs, and isWorking shows or hides the progress bar. isDialogShowing
 * is shared by the dialog callbacks and the confirm action, so that only one confirmation dialog
 * opens at a time. The scanner receiver is registered only between onResume and onPause.
 */
package com.jalvitro.sussmileandroid;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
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

import com.jalvitro.sussmileandroid.adapter.ItemLocationAdapter;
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
import com.jalvitro.sussmileandroid.model.entities.PickedOrder;
import com.jalvitro.sussmileandroid.viewHolders.ItemViewHolder;
import com.jalvitro.sussmileandroid.viewModels.VM600;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

public class Activity600 extends AppCompatActivity implements ItemViewHolder.ItemClickListener {
    private VM600 vm;
    private ItemLocationAdapter adapter;
    SoundController sound;
    private TextView  tvDestination, tvRowsCount;
    private Button btnConfPicking;
    private RecyclerView recyclerView;
    private EditText txtPicNo;
    ScannerReceiver receiver;
    /**
     * Set true when a dialog opens and reset by its OK, No and dismiss callbacks;
     * onBtnConfirmClick checks it so repeated F4 presses or button taps open only one dialog.
     */
    boolean isDialogShowing = false;
    CustomProgressBar progress = new CustomProgressBar();
    Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_600);

        sound=new SoundController(getApplicationContext());
        this.txtPicNo=findViewById(R.id.txtPicNo);
        this.tvDestination =findViewById(R.id.tvDestination);
        this.btnConfPicking=findViewById(R.id.btnRegister);
        this.tvRowsCount = findViewById(R.id.tvRvRowsCount);

        this.recyclerView=findViewById(R.id.rvItem);

        adapter = new ItemLocationAdapter(this.getApplicationContext(), this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new GridLayoutManager(this.getApplicationContext(), 1, RecyclerView.VERTICAL, false));

        this.btnConfPicking.setOnClickListener((view)->{
            onBtnConfirmClick();
        });
        // The factory gives VM600 the ApiRepository instance, and the provider keeps the same view
        // model across configuration changes, so the observers below receive its current values
        // again.
        this.vm=new ViewModelProvider(this, new VM600.Factory(this.getApplication(), ApiRepository.getInstance())).get(VM600.class);
        vm.errMsg.observe(this, new Observer<DialogMessage>(){
            @Override
            public void onChanged(DialogMessage dm){
                if(dm==null)return;

                // Success beeps and resets the inputs before the empty-message check, so a success
                // with an empty message still beeps and clears but shows no dialog.
                if(dm.isSuccess)  { sound.beeper(SoundType.REGISTERED);clear();}
                else sound.beeper(SoundType.ERROR);

                // dm.message must be non-null here; an empty message stops after the beep and is
                // not cleared from the view model.
                if(dm.message.equals(""))return;
                vm.clearMessage();
                Log.d("act100", "message received");
                isDialogShowing = true;
                CustomAlertDialog dialog=new CustomAlertDialog(true);
                dialog.title = dm.title;
                dialog.message=dm.message;
                dialog.onOkClickListener=(DialogInterface dialogInterface, int which)->{
                    isDialogShowing = false;
                };
                dialog.onDismissRunnable =()->{ isDialogShowing = false; };
                dialog.show(getSupportFragmentManager(), null);
            }
        });

        // Each new orders value rebuilds the whole list rather than appending to it.
        this.vm.orders.observe(this, (orders)->{
            setItemToAdapter(orders);
        });
        this.vm.isWorking.observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isWorking) {
                if(isWorking){
                    progress.show(context, UserSingleton.getStr(R.string.working), false);
                }else {
                    progress.dismiss();
                }
            }
        });
        this.txtPicNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus)return;
                // NumberUtils.toLong returns 0 for blank or non-numeric text, so the check on the
                // next line skips "", "abc" and negative numbers without calling the view model.
                long picNo=NumberUtils.toLong(txtPicNo.getText().toString());
                if(picNo<=0)return;
                vm.getPickedOrder(picNo);
            }
        });
        this.tvRowsCount.setText("0件");
    }

    private void clear(){
        this.txtPicNo.setText("");
        this.tvDestination.setText("");
        this.tvRowsCount.setText("0件");
    }

    /**
     * Maps each order to an ItemLocation whose qty is the order's resultQty, for example three
     * orders give three rows and the label "3件". A null or empty list gives an empty list and "0件"
     * and leaves the destination label as it was.
     */
    private void setItemToAdapter(List<PickedOrder> orders){
        List<ItemLocation> items=new ArrayList<>();
        if(!CommonUtils.isNullOrEmpty(orders)){
            for(PickedOrder order : orders){
                ItemLocation item = new ItemLocation();
                item.itemName = order.itemName;
                item.itemNo = order.itemNo;
                item.qty = order.resultQty;
                items.add(item);
            }
            // Only the first order's destination is shown; when it is empty, the previous
            // destination text stays on screen.
            String destination = orders.get(0).destination;
            if(!TextUtils.isEmpty(destination)){
                String msg = UserSingleton.getStr(R.string.serve_destination);
                // MessageFormat fills the string resource's placeholder with the destination.
                this.tvDestination.setText(MessageFormat.format(msg, destination));
            }
        }
        adapter.setItems(items);

        String count = String.valueOf(items.size());
        this.tvRowsCount.setText(count + "件");
    }

    /**
     * The result of confirmPicking comes back through errMsg, whose observer beeps and, on
     * success, resets the screen.
     */
    private void onBtnConfirmClick() {
        if (isDialogShowing) return;
        isDialogShowing = true;
        CustomAlertDialog dialog = new CustomAlertDialog(false);

        dialog.title = UserSingleton.getStr(R.string.title_picking);
        dialog.message = UserSingleton.getStr(R.string.conf_pick_msg);
        dialog.onOkClickListener = (DialogInterface dialogInterface, int which)->{
            isDialogShowing = false;
            vm.confirmPicking();
        };
        dialog.onNoClickListener =(DialogInterface dialogInterface, int which)->{
            isDialogShowing = false;
        };
        dialog.onDismissRunnable =()->{
            isDialogShowing = false;
        };
        dialog.show(getSupportFragmentManager(), null);
    }

    /**
     * Every non-null scan is logged before it is checked, so rejected barcodes are recorded too.
     */
    private void onScan(Barcode scannedData){
        if(scannedData==null)return;
        Logger logger = CommonUtils.createBarScanLogger(scannedData, UserSingleton.getStr(R.string.ctg_conf_picking));
        vm.registerLog(logger);

        String scannedText=scannedData.value;
        // Picking barcodes must start with "PIC" followed by a tab; any other barcode posts an
        // error to errMsg, and its observer plays the error beep and shows the dialog.
        if(!scannedText.startsWith("PIC\t")){
            DialogMessage dm=new DialogMessage();
            dm.title="エラー";
            dm.message=UserSingleton.getStr(R.string.wrong_barcode);
            vm.errMsg.setValue(dm);
            return;
        }
        // replace removes each "PIC\t" in the text, not only the prefix, and toLong turns a
        // non-numeric remainder into 0, which is passed on as it is.
        scannedText=scannedText.replace("PIC\t","");
        this.txtPicNo.setText(scannedText);
        vm.getPickedOrder(NumberUtils.toLong(scannedText));
    }

    /**
     * Required by ItemViewHolder.ItemClickListener; taps on list rows do nothing on this screen.
     */
    @Override
    public void onItemClick(View view, int position) {
        return;
    }

    @Override
    protected void onResume() {
        // Focus starts in the picking number field, and the scanner receiver registered here is
        // released in onPause.
        this.txtPicNo.requestFocus();
        receiver = ScannerReceiver.register(this, (barcode)->{ onScan(barcode); });
        super.onResume();
    }

    @Override
    protected void onPause() {
        receiver.unregister(this);
        super.onPause();
    }

    /**
     * Tapping outside a view hides the keyboard; returning false leaves the event unconsumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        hideKeyboard();
        return false;
    }

    private void hideKeyboard(){
        // Moving focus to the layout takes it away from txtPicNo, which fires its focus listener
        // and loads the number typed there.
        ConstraintLayout mainLayout = findViewById(R.id.mainLayout);
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mainLayout.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        mainLayout.requestFocus();
    }

    // F4キーでピッキング確定、F1キーで画面を閉じる
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        // Acting only on ACTION_UP makes one key press trigger once. The event is still passed to
        // super, and any exception from it hides the keyboard and reports the event as unhandled.
        if (e.getAction() == KeyEvent.ACTION_UP) {
            int keyCode = e.getKeyCode();
            if (keyCode == KeyEvent.KEYCODE_F4) {
                onBtnConfirmClick();
            } else if (keyCode == KeyEvent.KEYCODE_F1) {
                this.finish();
            }
        }
        try {
            return super.dispatchKeyEvent(e);
        }catch(Exception ex){
            hideKeyboard();
            return false;
        }
    }
}
