/*
 * Runs the bulk location-move screen: the origin is scanned with getStock, then the destination,
 * and finally registerIO sends the move. getStock keeps a scanned origin only if it holds stock,
 * and shows that stock through stocks. A destination that already holds stock is kept in locBuff,
 * and yesNoMsg asks the user to confirm; setDestLocation then applies the answer.
 * isRegistrationReady checks that both locations are set before registerIO, and errMsg carries
 * both errors and the success result back to the view.
 */
package com.jalvitro.sussmileandroid.viewModels;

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
import com.jalvitro.sussmileandroid.model.ApiAccessible;
import com.jalvitro.sussmileandroid.model.ApiCallBack;
import com.jalvitro.sussmileandroid.model.CommonUtils;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.IO;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.Stock;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.List;

//ロケーション移動
public class VM410 extends AndroidViewModel {
    /**
     * Set only when an origin scan returns stock; emptied by clear().
     */
    private String originLocation;
    private String destLocation;
    /**
     * Holds a destination that already has stock until setDestLocation receives the user's yes/no
     * answer; always emptied there.
     */
    private String locBuff;
    private ApiAccessible repo;

    //固有のLiveData
    private MutableLiveData<List<Stock>> stcs = new MutableLiveData<>();
    /**
     * Read-only view of stcs for observers; becomes null after clear().
     */
    public LiveData<List<Stock>> stocks = stcs;

    //共通のLiveData
    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    /**
     * Posted only when the scanned destination already holds stock.
     */
    public MutableLiveData<DialogMessage> yesNoMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);

    /**
     * Writes a transition log entry at once, with a message built from the log template and the
     * terminal name as its only argument.
     */
    public VM410(Application application, ApiAccessible valueRepo) {
        super(application);
        repo = valueRepo;

        //最初にログ書き込み
        Logger lg = new Logger();
        lg.logDiv = AlertType.TRANSITION;
        lg.programName = UserSingleton.getStr(R.string.ctg_bulk_movement);

        User usr = UserSingleton.getAppUser();
        lg.userName = usr.name;
        lg.termName = usr.termName;

        String temp = UserSingleton.getStr(R.string.log_bulk_movement);
        Object[] args = {usr.termName};
        lg.message = MessageFormat.format(temp, args);

        registerLog(lg);
    }

    /**
     * Same lookup for both scans; isDestLocation picks the meaning: an origin must hold stock, a
     * destination with stock needs confirmation.
     */
    public void getStock(String inputLocation, boolean isDestLocation)
    {
        isWorking.setValue(true);
        final DialogMessage dm = new DialogMessage();

        repo.getStock(null, inputLocation, new ApiCallBack<List<Stock>>() {
            @Override
            protected void onResponse(List<Stock> result) {

                VM410.this.isWorking.setValue(false);

                if(CommonUtils.isNullOrEmpty(result))
                {
                    // An empty destination is accepted at once, with no confirmation.
                    if(isDestLocation)
                    {
                       VM410.this.destLocation = inputLocation;
                    }
                    else {
                        dm.title = "エラー";
                        dm.message = UserSingleton.getStr(R.string.no_item_in_loc);
                        VM410.this.errMsg.setValue(dm);
                    }
                }
                else {

                    if(isDestLocation)
                    {
                        VM410.this.locBuff = inputLocation;
                        dm.title = UserSingleton.getStr(R.string.conf_movement);
                        dm.message =  UserSingleton.getStr(R.string.conf_movement_msg);

                        VM410.this.yesNoMsg.setValue(dm);

                    }
                    else
                    {
                        // Only a successful origin scan replaces the origin and the shown stock; a
                        // failed one leaves the earlier origin in place.
                        VM410.this.originLocation = inputLocation;
                        VM410.this.stcs.setValue(result);
                    }
                }
            }

            @Override
            protected void onError(String message) {
                // A failed lookup changes no location, so the user can scan again.
                VM410.this.isWorking.setValue(false);
                dm.title = "エラー";
                dm.message = message;
                VM410.this.errMsg.setValue(dm);
            }
        });
    }

    /**
     * Resolves the yesNoMsg question: with locBuff "B-01", yes makes destLocation "B-01", no
     * leaves it empty so isRegistrationReady will reject it.
     */
    public void setDestLocation(boolean isOK)
    {
        if(isOK)
        {
            this.destLocation = this.locBuff;
        }
        else{
            this.destLocation = "";
        }

        this.locBuff = "";
    }

    /**
     * Checks the origin before the destination, so only the first missing one is reported per
     * call.
     */
    public boolean isRegistrationReady()
    {
        final DialogMessage dm = new DialogMessage();

        if(TextUtils.isEmpty(this.originLocation))
        {
            dm.title = UserSingleton.getStr(R.string.err_movement);
            dm.message = UserSingleton.getStr(R.string.origin_loc_missing);
            this.errMsg.setValue(dm);
            return false;
        }

        if(TextUtils.isEmpty(this.destLocation))
        {
            dm.title = UserSingleton.getStr(R.string.err_movement);
            dm.message = UserSingleton.getStr(R.string.dest_loc_missing);
            this.errMsg.setValue(dm);
            return false;
        }

        return true;
    }

    /**
     * Builds the move from the stored locations as they are, so the caller should get true from
     * isRegistrationReady first.
     */
    public void registerIO()
    {
        final DialogMessage dm = new DialogMessage();
        IO io = new IO();
        io.destLocation = this.destLocation;
        io.originLocation = this.originLocation;
        io.user = UserSingleton.getAppUser();

        isWorking.setValue(true);

        repo.registerBulkIO(io, new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                VM410.this.isWorking.setValue(false);

                // The success dialog has no title or message; the view reacts to isSuccess.
                dm.isSuccess = true;
                VM410.this.errMsg.setValue(dm);

                // Resets the screen only after the server accepts the move.
                VM410.this.clear();
            }

            @Override
            protected void onError(String message) {
                // State is kept on failure so the same move can be sent again.
                VM410.this.isWorking.setValue(false);
                dm.title = UserSingleton.getStr(R.string.err_movement);
                dm.message = message;
                VM410.this.errMsg.setValue(dm);
            }
        });
    }

    /**
     * Empties both locations and the stock list; locBuff is handled by setDestLocation instead.
     */
    public void clear()
    {
        this.originLocation = "";
        this.destLocation = "";
        this.stcs.setValue(null);
    }

    public void clearMessage()
    {
        this.errMsg.setValue(null);
    }

    public void registerLog(Logger lg){repo.registerLog(lg);}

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
        public  <T extends ViewModel>T create(Class<T> modelClass){ return (T) new VM410(application,repo); }
    }
}
