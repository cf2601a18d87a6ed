/*
 * Bound service that exposes a minimal account authenticator to the system account framework. Only
 * adding an account is supported: addAccount answers with an Intent that opens LoginActivity
 * carrying the framework's response object, and all six other operations throw
 * UnsupportedOperationException. The authenticator is created once in onCreate, and every bind
 * returns its binder.
 */
package com.belvetia.butler.bloodpressure.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.belvetia.butler.bloodpressure.activity.LoginActivity;

/**
 * 账户类型37mhealth.com的验证器服务（res/xml/authenticator.xml）。
 * 账户在登录时由LoginActivity添加，记步同步用它；从系统设置添加账户时打开登录页面。
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built in onCreate, so it exists before any onBind call.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder.
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {

        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                 String authTokenType, String[] requiredFeatures, Bundle options) {
            // 登录成功后LoginActivity把账户交还给response
            Intent intent = new Intent(context, LoginActivity.class);
            // KEY_ACCOUNT_AUTHENTICATOR_RESPONSE is the standard extra key under which the started
            // activity finds the response.
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
            Bundle bundle = new Bundle();
            // A Bundle holding only KEY_INTENT tells AccountManager to launch that activity,
            // rather than treating the account as already added.
            bundle.putParcelable(AccountManager.KEY_INTENT, intent);
            return bundle;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            // Throwing means callers get an error for this operation instead of a result Bundle.
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account,
                                   String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                        String authTokenType, Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            throw new UnsupportedOperationException();
        }
    }
}
