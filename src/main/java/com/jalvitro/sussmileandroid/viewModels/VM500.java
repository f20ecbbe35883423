/*
 * Drives the picking screen: getPickOrder loads the orders for a pick number, and
 * filterOrderByLocation checks a scanned location against them. isFirstRead tells a pick number
 * that was never found apart from one whose orders have all been picked. Both cases return an
 * empty result. The first case shows an error; the second shows a completion message and clears
 * the list. Results, errors and the matched location reach the view through LiveData.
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
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.PickOrder;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.List;

//ピッキング
public class VM500 extends AndroidViewModel {
   /**
    * Last pick number that returned orders; exposed through getPickNo.
    */
   private long pickNo = 0;
   /**
    * True until a lookup returns orders, and set true again once the completion message is shown.
    */
   private boolean isFirstRead = true;

   private ApiAccessible repo;

   //固有のLiveData
   private MutableLiveData<List<PickOrder>> ods = new MutableLiveData<>();
   public LiveData<List<PickOrder>> orders = ods;

   /**
    * Location of a matched order, or null when the last scanned location matched nothing.
    */
   private MutableLiveData<String> loc = new MutableLiveData<>();
   public LiveData<String> location = loc;

   //共通のLiveData
   public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
   public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);

    public VM500(Application application, ApiAccessible valueRepo) {
        super(application);
        repo = valueRepo;

        //最初にログ書き込み
        Logger lg = new Logger();
        lg.logDiv = AlertType.TRANSITION;
        lg.programName = UserSingleton.getStr(R.string.ctg_picking);

        User usr = UserSingleton.getAppUser();
        lg.userName = usr.name;
        lg.termName = usr.termName;

        String temp = UserSingleton.getStr(R.string.log_picking);
        Object[] args = {usr.termName};
        lg.message = MessageFormat.format(temp, args);

        registerLog(lg);
    }

    /**
     * Called both for the first lookup and to refresh after picking; an empty result means "not
     * found" or "all picked" depending on isFirstRead.
     */
    public void getPickOrder(long pickNoInput)
    {
        isWorking.setValue(true);

        repo.getPickOrder(pickNoInput,new ApiCallBack<List<PickOrder>>() {
            @Override
            protected void onResponse(List<PickOrder> result) {

                VM500.this.isWorking.setValue(false);

                if(CommonUtils.isNullOrEmpty(result))
                {
                   DialogMessage dm = new DialogMessage();

                   // Example: getPickOrder(123) returns 3 orders, so isFirstRead becomes false; a
                   // later refresh returns nothing and shows completion, resetting isFirstRead; a
                   // further empty lookup reports not found.
                   if(VM500.this.isFirstRead)
                   {
                       dm.title = "エラー";
                       dm.message = UserSingleton.getStr(R.string.pick_no_not_found);
                       VM500.this.errMsg.setValue(dm);
                   }
                   else{

                       //全ピッキング完了時
                       dm.isSuccess = true;
                       dm.title = UserSingleton.getStr(R.string.title_picking);
                       dm.message =  UserSingleton.getStr(R.string.pick_no_complete);
                       VM500.this.errMsg.setValue(dm);

                       VM500.this.isFirstRead = true;
                       // Publishes the empty or null result so the finished list disappears.
                       VM500.this.ods.setValue(result);
                   }
                }
                else{
                    // Only a lookup that returns orders records the pick number.
                    VM500.this.pickNo = pickNoInput;
                    VM500.this.isFirstRead = false;
                    VM500.this.ods.setValue(result);
                }
            }

            @Override
            protected void onError(String message) {
                // pickNo and isFirstRead are kept on failure.
                VM500.this.isWorking.setValue(false);

                DialogMessage dm = new DialogMessage();
                dm.title = "エラー";
                dm.message = message;

                VM500.this.errMsg.setValue(dm);
            }
        });
    }

    /**
     * showsMsg lets a caller re-check a location silently; location is cleared whether or not the
     * error is shown.
     */
    public void filterOrderByLocation(String locationInput, boolean showsMsg)
    {
        List<PickOrder> pos = this.orders.getValue();

        PickOrder po = null;

        // With no orders loaded, location keeps its old value and no message appears.
        if(pos == null) return;

        // Uses exact, case-sensitive equality and takes the first matching order.
        po =  pos.stream()
                .filter(p -> p.location.equals(locationInput))
                .findFirst()
                .orElse(null);

        if(po == null) {

            DialogMessage dm = new DialogMessage();
            dm.title = "エラー";
            String temp =  UserSingleton.getStr(R.string.loc_not_found);
            Object[] args = {locationInput};
            dm.message = MessageFormat.format(temp,args);

            this.loc.setValue(null);

            if(showsMsg) this.errMsg.setValue(dm);

            return;
        }

        this.loc.setValue(locationInput);
    }

    /**
     * Returns 0 until a lookup has returned orders.
     */
    public long getPickNo(){return this.pickNo;}
    public void clearMessage()
    {
        this.errMsg.setValue(null);
    }

    public void registerLog(Logger lg){ repo.registerLog(lg);}

    //以下Factoryクラスは変更しないこと

    public static class Factory extends ViewModelProvider.AndroidViewModelFactory{

        private Application application;
        private ApiAccessible repo;

        public Factory(@NonNull Application application, ApiAccessible valueRepo) {
            super(application);

            this.application = application;
            this.repo = valueRepo;
        }

        @NonNull
        @Override
        public  <T extends ViewModel>T create(Class<T> modelClass){ return (T) new VM500(application,repo); }
    }
}
