/*
 * Wraps a pjsua2 Account and forwards its SIP callbacks to the PjSipService attached through
 * initService. Until that attachment, events are dropped. The constructor changes the passed
 * AccountConfig so that outgoing video is sent and incoming video is shown automatically, and sets
 * a 600-second registration timeout. It does not keep the config. Registration results update a
 * registered flag, the cached account id and, on failure, a RegState; all three are read through
 * the getters.
 */
package com.garvitor.service;

import com.garvitor.util.RegState;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AccountInfo;
import org.pjsip.pjsua2.OnIncomingCallParam;
import org.pjsip.pjsua2.OnInstantMessageParam;
import org.pjsip.pjsua2.OnRegStartedParam;
import org.pjsip.pjsua2.OnRegStateParam;
import org.pjsip.pjsua2.pjsip_status_code;

public class PjSipAccount extends Account {
    private boolean regstatus;
    private String displayName;
    private static final String THIS_FILE = "PjSipAccount";
    private static final String ACTION_PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
    private Integer transport = 1;

    private PjSipService pjService;
    private AccountConfig cfg;
    private AccountInfo info;
    private int acc_id = -1;
    private RegState mRegState;

    PjSipAccount(AccountConfig config) {
        config.getVideoConfig().setAutoTransmitOutgoing(true);
        config.getVideoConfig().setAutoShowIncoming(true);
        config.getRegConfig().setTimeoutSec(600);
    }

    public void initService(PjSipService srv) {
        this.pjService = srv;
    }

    public void stopService() {
    }

    @Override
    public void onIncomingCall(OnIncomingCallParam prm) {
        int callId = prm.getCallId();

        if (pjService != null) {
            pjService.onIncomingCall(this, callId);
        }
    }

    @Override
    public void onRegStarted(OnRegStartedParam prm) {
        if (pjService != null) {
            pjService.OnRegistrationProgress(this.getId());
        }
    }

    @Override
    public void onRegState(OnRegStateParam prm) {
        // The id is cached on every registration callback, so GetAcc_id returns -1 until the first
        // one arrives.
        acc_id = this.getId();
        System.out.println("==================onRegState===============:" + prm.getCode().swigValue());
        if (prm.getCode() == pjsip_status_code.PJSIP_SC_OK) {
            System.out.println("===============prm.getExpiration()======:" + prm.getExpiration());
            // A 200 OK with an expiration of zero or less answers an unregistration, so it is
            // reported as cleared rather than as success.
            if (prm.getExpiration() <= 0) {
                regstatus = false;
                if (null != pjService)
                    pjService.OnRegistrationCleared(acc_id);
            } else {
                regstatus = true;
                if (null != pjService)
                    pjService.OnRegistrationSuccess(acc_id);
            }

        } else {
            regstatus = false;
            // mRegState is assigned only on failure, and a later success leaves the last failure
            // in place for GetRegistrationState.
            mRegState = new RegState(prm.getCode().swigValue(), prm.getReason());
            if (null != pjService)
                pjService.OnRegisterationFailed(acc_id, prm.getCode().swigValue(), prm.getReason());
        }

    }

    public boolean GetIsRegistered() {
        return regstatus;
    }

    public RegState GetRegistrationState() {
        return mRegState;
    }

    public int GetAcc_id() {
        return acc_id;
    }

    @Override
    public void onInstantMessage(OnInstantMessageParam prm) {
    }
}
