/*
 * Backs a picking-confirmation screen: getPickedOrder loads the picked orders of one pick number,
 * and confirmPicking then confirms that whole pick for the current user on the server. pickNo
 * links the two calls: only a successful load sets it, a successful confirmation resets it to 0,
 * and 0 makes confirmPicking do nothing. Results and failures reach the screen through orders,
 * isWorking and errMsg.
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
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.DialogMessage;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.PickedOrder;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;
import java.util.List;

public class VM600 extends AndroidViewModel {

    private ApiAccessible repo;
    private long pickNo = 0;

    private MutableLiveData<List<PickedOrder>> ods = new MutableLiveData<>();
    public LiveData<List<PickedOrder>> orders = ods;

    public MutableLiveData<DialogMessage> errMsg = new MutableLiveData<>();
    public MutableLiveData<Boolean> isWorking = new MutableLiveData<>(false);

    /**
     * Records a screen-transition log entry for the current user and terminal.
     */
    public VM600(@NonNull Application application, @NonNull ApiAccessible repository) {
        super(application);
        repo = repository;

        Logger log = new Logger();
        log.logDiv = AlertType.TRANSITION;
        log.programName = UserSingleton.getStr(R.string.ctg_conf_picking);
        User user = UserSingleton.getAppUser();
        log.userName = user.name;
        log.termName = user.termName;
        log.message = MessageFormat.format(UserSingleton.getStr(R.string.log_conf_picking), user.termName);
        registerLog(log);
    }

    /**
     * A failed load leaves the previous orders and pickNo in place; a successful one replaces
     * both.
     */
    public void getPickedOrder(long pickNoInput) {
        isWorking.setValue(true);
        repo.getPickedOrder(pickNoInput, new ApiCallBack<List<PickedOrder>>() {
            @Override
            protected void onResponse(List<PickedOrder> result) {
                isWorking.setValue(false);
                ods.setValue(result);
                pickNo = pickNoInput;

            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                DialogMessage dialogMessage = new DialogMessage();
                dialogMessage.title = "エラー";
                dialogMessage.message = message;
                errMsg.setValue(dialogMessage);
            }
        });
    }

    /**
     * Needs a prior successful load. The success dialog carries only isSuccess, with no title or
     * message; clear then empties the list and resets pickNo, so the same pick cannot be confirmed
     * twice without reloading.
     */
    public void confirmPicking() {
        if(pickNo == 0) return;
        isWorking.setValue(true);
        final DialogMessage dialogMessage = new DialogMessage();
        repo.confirmPicking(pickNo, UserSingleton.getAppUser(), new ApiCallBack<String>() {
            @Override
            protected void onResponse(String result) {
                isWorking.setValue(false);
                dialogMessage.isSuccess = true;
                errMsg.setValue(dialogMessage);
                clear();
            }

            @Override
            protected void onError(String message) {
                isWorking.setValue(false);
                dialogMessage.title = UserSingleton.getStr(R.string.err_picking);
                dialogMessage.message = message;
                errMsg.setValue(dialogMessage);
            }
        });
    }

    private void clear() {
        pickNo = 0;
        ods.setValue(null);
    }

    /**
     * Returns 0 while no pick is loaded or after a confirmation.
     */
    public long getPickNo() {
        return pickNo;
    }

    public void clearMessage() {
        errMsg.setValue(null);
    }

    public void registerLog(Logger log) { repo.registerLog(log); }

    /**
     * Builds VM600 with the given repository; create always returns a VM600, whatever modelClass
     * asks for.
     */
    public static class Factory extends ViewModelProvider.AndroidViewModelFactory {
        private Application application;
        private ApiAccessible repo;

        public Factory(@NonNull Application application, @NonNull ApiAccessible repository) {
            super(application);
            this.application = application;
            repo = repository;
        }

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new VM600(application, repo);
        }
    }
}
