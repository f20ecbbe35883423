/*
 * Drives a stock-moving screen in one of three modes fixed at construction. Allocation moves stock
 * from the arrival location into a read location, movement moves it from a read location back to
 * arrival, and delivery moves it out of a read location. Reading an item calls getItem, which
 * fetches the item and chains into stock lookups, while reading a location calls
 * setTargetLocation, which reruns the lookup for that location. The lookups fill the shared fields
 * targetLocation, stock and isLocationRackAddr, which registerIO then reads to build and post the
 * movement. isWorking is raised at the start of each chain and lowered at its last callback, and
 * errMsg carries both errors and the success notice.
 */
package com.jalvitro.sussmileandroid.viewModels;

import android.annotation.SuppressLint;
import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.constants.AlertType;
import com.jalvitro.sussmileandroid.constants.MovementType;
import com.jalvitro.sussmileandroid.model.ApiAccessible;
import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.IO;
import com.jalvitro.sussmileandroid.model.entities.Item;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.List;

@SuppressLint("NewApi")
public class VM200 extends AndroidViewModel {
    private boolean isAllocation = true;
    private boolean isRegistrationReady = false;
    private boolean isLocationRackAddr = false;

    public boolean isToSatellite = false;
    public boolean isToInventory = false;

    private ApiAccessible repo;
    private MutableLiveData<List<Stock>> stockList = new MutableLiveData<List<Stock>>();
    public LiveData<List<Stock>> stocks = stockList;
    private MutableLiveData<Item> itemData = new MutableLiveData<>();
    public LiveData<Item> item = itemData;
    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);

    /**
     * Location accepted by the last successful lookup; it is null until then and after clear, and
     * registerIO refuses to post while it is empty.
     */
    private String targetLocation;
    /**
     * Stock row the posted quantity is checked against: the arrival-location row in allocation
     * mode, the row at the read location otherwise.
     */
    private Stock stock;
    /**
     * One of the MovementType constants; it picks the lookup path in getItem and getStock and the
     * origin and destination in registerIO.
     */
    private int mode;

    /**
     * Posts one transition log entry whose program name and message come from string resources
     * chosen by mode; a mode outside the three cases leaves both at their initial values.
     */
    public VM200(Application application, ApiAccessible repository, int movementType) {
        super(application);
        repo = repository;
        mode = movementType;

        //logger投げる
        Logger logger = new Logger();
        logger.logDiv = AlertType.TRANSITION;
        String ctg = "";
        String msg = "";
        switch (mode) {
            case MovementType.ALLOCATION: {
                ctg = UserSingleton.getStr(R.string.ctg_allocation);
                msg = UserSingleton.getStr(R.string.log_allocation);
                break;
            }
            case MovementType.MOVEMENT: {
                ctg = UserSingleton.getStr(R.string.ctg_movement);
                msg = UserSingleton.getStr(R.string.log_movement);
                break;
            }
            case MovementType.DELIVERY: {
                ctg = UserSingleton.getStr(R.string.ctg_delivery);
                msg = UserSingleton.getStr(R.string.log_delivery);
                break;
            }
        }
        logger.programName = ctg;
        User appUser = UserSingleton.getAppUser();
        logger.userName = appUser.name;
        logger.termName = appUser.termName;
        // Fills the terminal name in as argument 0 of the message pattern.
        logger.message = MessageFormat.format(msg, appUser.termName);
        registerLog(logger);
    }

    /**
     * Looks the item up for the user's place. isWorking is raised here, but only the error path
     * here lowers it; on success the chain ends in getStock, which lowers it.
     */
    public void getItem(String inputItemNo) {
        isWorking.setValue(true);
        DialogMessage dm = new DialogMessage();

        //商品取得
        repo.getItem(inputItemNo, UserSingleton.getAppUser().placeCd, new ApiCallBack<Item>() {
            @Override
            protected void onResponse(Item result) {
                // The item is published before its stock is known; qtyInLoc is filled in later by
                // getArrivalStock or getStock.
                itemData.setValue(result);

                //在庫取得 入荷からの棚入れのときは入荷場所の在庫を取得
                if (mode == MovementType.ALLOCATION)
                    getArrivalStock();
                else
                    getStock(result.no, targetLocation);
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
     * With no item yet, the lookup runs with an empty item number; getStock then publishes the
     * returned list and lowers isWorking without accepting the location.
     */
    public void setTargetLocation(String inputLocation) {
        isWorking.setValue(true);
        // The location read before is dropped; getStock sets the new one once it is accepted.
        targetLocation = null;
        Item item0 = item.getValue();
        getStock(item0 != null ? item0.no : "", inputLocation);
    }

    /**
     * Allocation-mode step: reads the item's stock at the user's arrival location, takes the first
     * row as the source stock and its nowQty as the quantity shown, then checks any already-read
     * target location through getStock.
     */
    private void getArrivalStock() {

        Item item0 = item.getValue();
        if (item0 == null) return;

        DialogMessage dm = new DialogMessage();

        //在庫取得
        repo.getStock(item0.no, UserSingleton.getLocation().arrival, new ApiCallBack<List<Stock>>() {
            @Override
            protected void onResponse(List<Stock> result) {
                // An empty answer means there is nothing to allocate, so the chain stops here with
                // stock cleared and an error shown.
                if (CommonUtils.isNullOrEmpty(result)) {
                    isWorking.setValue(false);
                    stock = null;
                    dm.title = "エラー";
                    dm.message = UserSingleton.getStr(mode == MovementType.ALLOCATION ? R.string.no_item_in_arr : R.string.no_item_in_loc);
                    errMsg.setValue(dm);
                    return;
                }

                Stock itemInLoc = result.get(0);
                item0.qtyInLoc = itemInLoc.nowQty;
                itemData.setValue(item0);
                stock = itemInLoc;

                getStock(item0.no, targetLocation);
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
     * Fetches stock for the item, optionally narrowed to one location, and publishes the list. It
     * never raises isWorking itself, but every branch of its callbacks lowers it, so callers raise
     * it first.
     */
    private void getStock(String inputItemNo, String inputLocation) {
        DialogMessage dm = new DialogMessage();

        //この時点でLocationは必須じゃなくてもよい 在庫一覧を取得させるために。
        repo.getStock(inputItemNo, inputLocation, new ApiCallBack<List<Stock>>() {
            @Override
            protected void onResponse(List<Stock> result) {
                stockList.setValue(result);

                Item item0 = item.getValue();
                if (item0 == null) { isWorking.setValue(false); return; }

                Stock itemInLoc = null;
                boolean isConfirmed = false;
                // With a location, only the row at exactly that location is taken and its quantity
                // counts. Without one, the first row only shows that stock exists, and qtyInLoc
                // becomes 0.
                if (!TextUtils.isEmpty(inputLocation)) {
                    itemInLoc = result.stream().filter(s -> inputLocation.equals(s.location)).findFirst().orElse(null);
                    isConfirmed = true;
                } else {
                    itemInLoc = result.stream().findFirst().orElse(null);
                }

                // Movement and delivery: the chosen row becomes the source stock, and a location
                // is accepted only when a row matches it. For example, reading a location with no
                // row for the item shows no_item_in_loc and leaves targetLocation null, so
                // registerIO stays blocked.
                if (mode != MovementType.ALLOCATION) {
                    isWorking.setValue(false);

                    if (itemInLoc == null) {
                        stock = null;
                        dm.title = "エラー";
                        dm.message = UserSingleton.getStr(R.string.no_item_in_loc);
                        errMsg.setValue(dm);
                        return;
                    }

                    item0.qtyInLoc = isConfirmed ? itemInLoc.nowQty : 0;
                    stock = itemInLoc;
                    itemData.setValue(item0);

                    if (!TextUtils.isEmpty(inputLocation)) {
                        targetLocation = inputLocation;
                    }

                    return;
                }

                // Allocation: the row found here is not used, because stock already holds the
                // arrival row; the read location only has to be classified.
                if (TextUtils.isEmpty(inputLocation)) {
                    isWorking.setValue(false);
                    return;
                }

                //読み込んだロケーションがラックアドレスかどうかを確認
                repo.isLocationRackAddr(inputLocation, UserSingleton.getAppUser().placeCd, new ApiCallBack<Boolean>() {
                    @Override
                    protected void onResponse(Boolean isRackAddr) {
                        isWorking.setValue(false);
                        targetLocation = inputLocation;
                        isLocationRackAddr = isRackAddr;
                    }

                    @Override
                    protected void onError(String message) {
                        isWorking.setValue(false);
                        targetLocation = inputLocation;
                        isLocationRackAddr = false;
                    }
                });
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
     * Posts the movement after three checks, in this order. First, a location must have been
     * accepted. Second, a source stock row must exist, or the method returns without a message.
     * Third, io.qty must not exceed that row's nowQty, so 7 against a nowQty of 5 is refused. io
     * is filled in place.
     */
    public void registerIO(IO io) {

        DialogMessage dm = new DialogMessage();
        if (TextUtils.isEmpty(targetLocation)) {
            dm.title = UserSingleton.getStr(R.string.err_movement);
            dm.message = UserSingleton.getStr(R.string.location_missing);
            errMsg.setValue(dm);
            return;
        }

        if (stock == null) return;

        if (stock.nowQty < io.qty) {
            dm.title = UserSingleton.getStr(R.string.err_movement);
            dm.message = UserSingleton.getStr(R.string.not_enough_stock);
            errMsg.setValue(dm);
            return;
        }

        isWorking.setValue(true);
        // Allocation sends from arrival to the read location, or to an empty destination when that
        // location is a rack address. Movement sends from the read location back to arrival, and
        // delivery from the read location to an empty destination.
        if (mode == MovementType.ALLOCATION) {
            io.originLocation = UserSingleton.getLocation().arrival;
            io.destLocation = isLocationRackAddr ? "" : targetLocation;
        } else {
            io.originLocation = targetLocation;
            io.destLocation = mode == MovementType.DELIVERY ? "" : UserSingleton.getLocation().arrival;
        }
        io.itemNo = stock.itemNo;
        repo.registerIO(io, new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                // Success reuses dm with only isSuccess set, then clear drops the item, list,
                // stock and location so the next item starts fresh.
                isWorking.setValue(false);
                dm.isSuccess = true;
                errMsg.setValue(dm);
                clear();
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                dm.title = UserSingleton.getStr(R.string.err_movement);
                dm.message = message;
                errMsg.setValue(dm);
            }
        });
    }

    /**
     * Observers of item and stocks receive null here.
     */
    public void clear() {
        this.targetLocation = null;
        itemData.setValue(null);
        stockList.setValue(null);
        stock = null;
    }

    public void clearMessage() {
        errMsg.setValue(null);
    }

    public void registerLog(Logger lgr) {
        repo.registerLog(lgr);
    }

    /**
     * create builds a VM200 from the stored application, repository and mode without checking the
     * requested class.
     */
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private ApiAccessible repo;
        private int mode;

        public Factory(@NonNull Application application, ApiAccessible repository, int movementType) {
            super(application);
            this.application = application;
            this.repo = repository;
            this.mode = movementType;
        }

        @NonNull
        @Override
        public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
            return (T) new VM200(application, repo, mode);
        }
    }

}
