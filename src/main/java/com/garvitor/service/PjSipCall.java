/*
 * Wraps a pjsua2 Call and turns its invite-state changes into calls on the PjSipService given by
 * SetPjSipService. onCallState reads the current CallInfo and dispatches on its state. A
 * disconnect becomes failed or ended depending on the last status code. CALLING and INCOMING
 * record the direction and announce a new call with the SIP Call-ID string. CONFIRMED reports the
 * remote URI. The direction can also be set from outside and is read back through GetDirection.
 * The media-state and transfer callbacks take no action.
 */
package com.garvitor.service;

import com.garvitor.util.Direction;

import org.pjsip.pjsua2.Account;
import org.pjsip.pjsua2.Call;
import org.pjsip.pjsua2.CallInfo;
import org.pjsip.pjsua2.CallMediaInfo;
import org.pjsip.pjsua2.CallMediaInfoVector;
import org.pjsip.pjsua2.OnCallMediaStateParam;
import org.pjsip.pjsua2.OnCallStateParam;
import org.pjsip.pjsua2.OnCallTransferStatusParam;
import org.pjsip.pjsua2.pjmedia_type;
import org.pjsip.pjsua2.pjsip_inv_state;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsua_call_media_status;

public class PjSipCall extends Call {

    private static final String THIS_FILE = "PjSipCall";
    private static final String ACTION_PHONE_STATE_CHANGED = "android.intent.action.PHONE_STATE";
    private PjSipService pjService;

    private pjsip_inv_state callstatus;
    private Direction mDirection;
    private String cur_call_id_;
    private CallInfo ci;

    /**
     * Passes the account and id straight to Call; callbacks reach the service only after
     * SetPjSipService.
     */
    public PjSipCall(Account acc, int call_id) {
        super(acc, call_id);
    }

    public void SetPjSipService(PjSipService mpjService) {
        pjService = mpjService;
    }

    //Notify application when call state has changed
    @Override
    public void onCallState(OnCallStateParam prm) {
        // Any exception from getInfo or a handler is caught and ignored, so that state event is
        // simply dropped.
        try {
            ci = getInfo();
            // getCallIdString returns the SIP Call-ID header value, not the integer pjsua id given
            // to the constructor.
            cur_call_id_ = ci.getCallIdString();
            callstatus = ci.getState();
            if (callstatus == pjsip_inv_state.PJSIP_INV_STATE_DISCONNECTED) {
                // A disconnect whose last code is 200 OK or 603 Decline counts as a normal end;
                // any other code, for example 486 Busy Here, goes to OnCallFailed as the number
                // 486.
                if (ci.getLastStatusCode() != pjsip_status_code.PJSIP_SC_OK &&
                        ci.getLastStatusCode() != pjsip_status_code.PJSIP_SC_DECLINE) {
                    pjService.OnCallFailed(ci.getLastStatusCode().swigValue());
                }
                else
                {
                    pjService.OnCallEnded(ci.getLastStatusCode().swigValue());
                }
            } else if (callstatus == pjsip_inv_state.PJSIP_INV_STATE_CALLING) {
                if (null != pjService) {
                    mDirection = Direction.Outgoing;
                    pjService.OnNewOutgoingCall(cur_call_id_);
                }
            } else if (callstatus == pjsip_inv_state.PJSIP_INV_STATE_INCOMING) {
                if (null != pjService) {
                    mDirection = Direction.Incoming;
                    pjService.OnNewIncomingCall(cur_call_id_);
                }
            } else if (callstatus == pjsip_inv_state.PJSIP_INV_STATE_EARLY) {


            } else if (callstatus == pjsip_inv_state.PJSIP_INV_STATE_CONNECTING) {
                if (null != pjService) {
                }
            } else if (callstatus == pjsip_inv_state.PJSIP_INV_STATE_CONFIRMED) {
                if (null != pjService) {
                    pjService.OnCallConnected(ci.getRemoteUri());
                }
            } else if (callstatus == pjsip_inv_state.PJSIP_INV_STATE_NULL) {
                if (null != pjService) {
                }
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onCallMediaState(OnCallMediaStateParam prm) {
        // 媒体状态改变
        CallInfo ci = null;
        try {
            // If the call info cannot be read, this media event is ignored.
            ci = getInfo();
        } catch (Exception e) {

            return;
        }

        CallMediaInfoVector cmiv = ci.getMedia();
        // Walks every media stream of the call; active or remotely held audio and active video are
        // matched, but nothing further is done with them.
        for (int i = 0; i < cmiv.size(); i++) {
            CallMediaInfo cmi = cmiv.get(i);
            if (cmi.getType() == pjmedia_type.PJMEDIA_TYPE_AUDIO &&
                    (cmi.getStatus() ==
                            pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE ||
                            cmi.getStatus() ==
                                    pjsua_call_media_status.PJSUA_CALL_MEDIA_REMOTE_HOLD)) {
                //当前呼叫成功连接。
            } else if (cmi.getType() ==
                    pjmedia_type.PJMEDIA_TYPE_VIDEO && cmi.getStatus() ==
                    pjsua_call_media_status.PJSUA_CALL_MEDIA_ACTIVE) {

            }
        }
    }

    @Override
    public void onCallTransferStatus(OnCallTransferStatusParam prm) {

    }

    public Direction GetDirection() {
        return mDirection;
    }

    public void SetDirection(Direction mDirection) {
        this.mDirection = mDirection;
    }

    @Override
    public void onCallDtmf(){
        // Relays the DTMF notification to the service without passing along any digit details.
        pjService.onCallDtmf();
    }
}
