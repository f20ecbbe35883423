/*
 * Keeps the repository for a movement screen and posts one transition log entry under the movement
 * category as soon as it is built; it holds no screen state of its own.
 */
package com.jalvitro.sussmileandroid.viewModels;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.jalvitro.sussmileandroid.R;
import com.jalvitro.sussmileandroid.constants.AlertType;
import com.jalvitro.sussmileandroid.model.ApiAccessible;
import com.jalvitro.sussmileandroid.model.UserSingleton;
import com.jalvitro.sussmileandroid.model.entities.Logger;
import com.jalvitro.sussmileandroid.model.entities.User;

import java.text.MessageFormat;

public class VM400 extends AndroidViewModel {

    private ApiAccessible repo;

    /**
     * The log message pattern gets the terminal name as argument 0, and the entry is sent through
     * registerLog before the constructor returns.
     */
    public VM400(Application application, ApiAccessible repository) {
        super(application);
        this.repo = repository;

        //logger投げる
        Logger logger = new Logger();
        logger.logDiv = AlertType.TRANSITION;
        logger.programName = UserSingleton.getStr(R.string.ctg_movement);
        User appUser = UserSingleton.getAppUser();
        logger.userName = appUser.name;
        logger.termName = appUser.termName;
        logger.message = MessageFormat.format(UserSingleton.getStr(R.string.log_movement), appUser.termName);
        registerLog(logger);
    }

    /**
     * Hands the entry to the repository; nothing comes back to the caller.
     */
    public void registerLog(Logger lgr) {
        repo.registerLog(lgr);
    }

    /**
     * create builds a VM400 from the stored application and repository without checking the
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
            return (T) new VM400(application, repo);
        }
    }
}
