/*
 * Drives a supply screen on which an item is either fetched together with its rack addresses or
 * taken from the supply order list. The count already registered for a rack address is then shown,
 * and a new supply quantity is posted. getItem chains into findRackAddrByItemNo, which lowers
 * isWorking, while getRegisteredQty, getSupplyOrder and registerSupply each raise and lower it
 * within their own calls. When the item's boxQty is above 0, fetched registered counts are turned
 * into boxes and entered quantities are multiplied back into pieces before posting. clear resets
 * the screen state and reloads the order list.
 */
package com.jalvitro.sussmileandroid.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.constants.AlertType;
import com.jalvitro.sussmileandroid.model.ApiAccessible;
import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.SupplyOrder;
import com.jalvitro.sussmileandroid.model.entities.SupplyRegister;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VM300 extends AndroidViewModel {

    private ApiAccessible repo;
    private MutableLiveData<Item> itemData = new MutableLiveData<>();
    public LiveData<Item> item = itemData;
    private MutableLiveData<List<String>> rkaddrs = new MutableLiveData<>();
    public LiveData<List<String>> rackAddrs = rkaddrs;
    private MutableLiveData<List<SupplyOrder>> orderData = new MutableLiveData<>();
    public LiveData<List<SupplyOrder>> orders = orderData;
    public MutableLiveData<Integer> registeredQty = new MutableLiveData<>(0);
    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);

    private Item itemBuff;

    /**
     * Posts one transition log entry under the supplement category, with the terminal name filled
     * in as argument 0 of the log message pattern.
     */
    public VM300(Application application, ApiAccessible repository) {
        super(application);
        repo = repository;

        //logger投げる
        Logger lgr = new Logger();
        lgr.logDiv = AlertType.TRANSITION;
        lgr.programName = UserSingleton.getStr(R.string.ctg_supplement);
        User appUser = UserSingleton.getAppUser();
        lgr.userName = appUser.name;
        lgr.termName = appUser.termName;
        lgr.message = MessageFormat.format(UserSingleton.getStr(R.string.log_supplement), appUser.termName);
        registerLog(lgr);
    }



    /**
     * On success isWorking stays raised here; findRackAddrByItemNo lowers it when the rack
     * addresses arrive.
     */
    public void getItem(String inputItemNo) {
        //商品取得
        isWorking.setValue(true);
        DialogMessage dm = new DialogMessage();
        repo.getItem(inputItemNo, UserSingleton.getAppUser().placeCd, new ApiCallBack<Item>() {
            @Override
            protected void onResponse(Item result) {
                itemData.setValue(result);
                findRackAddrByItemNo(result.no);

            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    /**
     * Loads the rack addresses for the item at the user's place. On failure it also calls clear,
     * which drops the item just shown and reloads the order list, raising isWorking again.
     */
    private void findRackAddrByItemNo(String itemNo) {
        DialogMessage dm = new DialogMessage();
        //ラックアドレス取得
        repo.getRackAddr(itemNo, UserSingleton.getAppUser().placeCd, new ApiCallBack<List<String>>() {
            @Override
            protected void onResponse(List<String> result) {
                isWorking.setValue(false);
                rkaddrs.setValue(result);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
                clear();
            }
        });
    }

    /**
     * Does nothing before an item is set. The server count is turned into whole boxes, rounded up:
     * 25 with boxQty 12 gives ceil(2.08) = 3. With boxQty 0 or less, the count is shown as is.
     */
    public void getRegisteredQty(String rackAddr) {
                Item item0 = item.getValue();
                if (item0 == null) return;
                isWorking.setValue(true);


                DialogMessage dm = new DialogMessage();

                //登録済み数量を取得
                repo.getSupplyQty(item0.no, rackAddr, new ApiCallBack<Integer>() {
                    @Override
                    protected void onResponse(Integer result) {
                        isWorking.setValue(false);
                        int modifiedResult = result;
                        if (item0.boxQty > 0)
                            modifiedResult = (int) Math.ceil((double) result / item0.boxQty);
                        registeredQty.setValue(modifiedResult);
                    }

                    @Override
                    protected void onError(String message) {
                        isWorking.setValue(false);
                        dm.title = "エラー";
                        dm.message = message;
                        errMsg.setValue(dm);
                    }
                });

    }

    /**
     * Replaces the order list; clear calls this, so every reset reloads it.
     */
    public void getSupplyOrder() {
        isWorking.setValue(true);
        repo.getSupplyOrder(new ApiCallBack<List<SupplyOrder>>() {
            @Override
            protected void onResponse(List<SupplyOrder> result) {
                isWorking.setValue(false);
                orderData.setValue(result);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    /**
     * Copies the order at position into the screen state without a server call. It sets a new Item
     * with the box size, name and number, a one-entry rack address list, and order.qty as the
     * registered count. A null or empty list, or a position at or past its end, changes nothing.
     */
    public void reflectsSupplyOrder(int position) {
        List<SupplyOrder> ordersOrigin = orders.getValue();
        if (CommonUtils.isNullOrEmpty(ordersOrigin))
            return;

        else {
            if (ordersOrigin.size() <= position) return;
            SupplyOrder order = ordersOrigin.get(position);

            //画面ビューへの反映
            Item item0 = new Item();
            item0.boxQty = order.boxQty;
            item0.name = order.itemName;
            item0.no = order.itemNo;
            itemData.setValue(item0);
            rkaddrs.setValue(new ArrayList<>(Collections.singletonList(order.rackAddr)));
            registeredQty.setValue(order.qty);
        }
    }

    public void registerSupply(SupplyRegister sr) {

        int regQty = registeredQty.getValue();
        Item item0 = item.getValue();
        if (item0 == null) return;
        //箱入数が0以下のアイテムの場合、入力値をそのまま数量とし、
        //そうでなければ入力されたのは箱数であるので箱入数をかけてあげる
        // Input is in boxes when boxQty is above 0: 3 boxes at 12 per box sends 36. sr is changed
        // in place.
        if (item0.boxQty > 0) sr.qty = item0.boxQty * sr.qty;
        // A registered count above 0 marks this post as following an earlier registration.
        sr.isAlreadyRegistered = regQty > 0;
        sr.itemNo = item0.no;

        isWorking.setValue(true);

        DialogMessage dm = new DialogMessage();
        //補充データ本登録
        repo.registerSupply(sr, new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                // Success only reports; item, rack addresses and count stay until clear is called.
                isWorking.setValue(false);
                dm.isSuccess = true;
                errMsg.setValue(dm);
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    /**
     * registeredQty goes back to 0, so the next registerSupply is marked as new unless a count is
     * fetched again.
     */
    public void clear() {
        this.itemData.setValue(null);
        this.rkaddrs.setValue(null);
        this.registeredQty.setValue(0);

        //補充オーダー一覧を再取得する。
        this.getSupplyOrder();
    }

    public void clearMessage() {
        errMsg.setValue(null);
    }

    public void registerLog(Logger lgr) {
        repo.registerLog(lgr);
    }

    /**
     * create builds a VM300 from the stored application and repository without checking the
     * requested class.
     */
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private ApiAccessible repo;

        public Factory(@NonNull Application application, ApiAccessible repository) {
            super(application);
            this.application = application;
            this.repo = repository;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new VM300(application, repo);
        }
    }

}
