/*
 * Runs the SIP phone as an Android started service. It wraps a pjsua2 endpoint, one registered
 * account and at most one call, and hands media control to a separate media engine. Public methods
 * mostly queue a private "Runnable" twin on a LooperExecutor, so pjsua2 is touched from that
 * worker thread and the caller gets an immediate boolean that says nothing about the outcome.
 * Startup runs onCreate, then onStart loads the native library and builds the endpoint, and only
 * then can RegisterSipAccount create the account that MakeCall and the media calls depend on.
 * pjsua2 callbacks come back through the OnRegistration*, onIncomingCall and OnCall* methods,
 * which update shared state and forward to the listener fields.
 */
package com.garvitor.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceView;
import android.widget.RemoteViews;

import com.garvitor.mediaengine.Engine;
import com.garvitor.mediaengine.MediaEngine;
import com.garvitor.mediaengine.VideoFrameInfo;
import com.garvitor.mediaengine.VideoStreamObserver;
import com.garvitor.sipsdk.SipAddStreamListener;
import com.garvitor.sipsdk.SipApCallPeer;
import com.garvitor.sipsdk.SipCallConnectedListener;
import com.garvitor.sipsdk.SipCallDisConnectListener;
import com.garvitor.sipsdk.SipIncomingListener;
import com.garvitor.sipsdk.SipOutgoingListener;
import com.garvitor.sipsdk.SipRegisterListener;
import com.garvitor.util.Debug;
import com.garvitor.util.Direction;
import com.garvitor.util.RegState;
import com.garvitor.util.RegistrationErrorCode;
import com.garvitor.util.RegistrationState;
import com.garvitor.util.UIUtils;

import org.pjsip.pjsua2.AccountConfig;
import org.pjsip.pjsua2.AuthCredInfo;
import org.pjsip.pjsua2.AuthCredInfoVector;
import org.pjsip.pjsua2.CallOpParam;
import org.pjsip.pjsua2.Endpoint;
import org.pjsip.pjsua2.EpConfig;
import org.pjsip.pjsua2.LogConfig;
import org.pjsip.pjsua2.LogEntry;
import org.pjsip.pjsua2.LogWriter;
import org.pjsip.pjsua2.StringVector;
import org.pjsip.pjsua2.TransportConfig;
import org.pjsip.pjsua2.UaConfig;
import org.pjsip.pjsua2.pj_log_decoration;
import org.pjsip.pjsua2.pj_turn_tp_type;
import org.pjsip.pjsua2.pjsip_cred_data_type;
import org.pjsip.pjsua2.pjsip_status_code;
import org.pjsip.pjsua2.pjsip_transport_type_e;

/**
 * Static singleton service that owns the endpoint, the account and the current call, and also acts
 * as the video stream observer whose rate and size callbacks fill frame_info.
 */
public class PjSipService extends Service implements Handler.Callback,
        VideoStreamObserver {

    private final String TAG = PjSipService.class.getSimpleName();

    /**
     * Set in onCreate and cleared in onDestroy; instance() throws while it is null, and isready()
     * reports whether it is set.
     */
    private static PjSipService the_service_instance_ = null;
    /**
     * Port 0 asks the system for any free port when the UDP and TCP transports are created.
     */
    private final int SIP_PORT = 0;
    /**
     * Used for both the file level and the console level of the pjsua2 log configuration in
     * sipStart.
     */
    private final int LOG_LEVEL = 2;

    private VLogWriter logWriter;
    private Engine mEngine;
    private Endpoint ep = null;
    private EpConfig epConfig = null;
    private TransportConfig sipTpConfig = null;
    /**
     * Only account in use. It is replaced on re-registration, set to null when creation fails or
     * on unregister, and read by the network receiver to choose between toggling registration and
     * a full register.
     */
    private PjSipAccount current_account = null;
    /**
     * Rebuilt on each RegisterSipAccountRunnable, so NAT and credential settings apply only to
     * registrations made after loadConfig.
     */
    public AccountConfig accCfg = null;
    /**
     * At most one call at a time. MakeCallRunnable refuses a new call and onIncomingCall answers
     * busy while this is set. Only OnCallEnded, OnCallFailed or a failed makeCall clear it.
     */
    private PjSipCall current_call = null;
    private MediaEngine mMediaEngine = null;
    private MediaPlayer waitMedia = null;
    private Vibrator vib;
    private MediaPlayer mediaPlayer;
    /**
     * Filled from the voice-call stream; zero or less means the device reported no usable range,
     * and then the volume mapping is skipped.
     */
    private int _maxVolume = 0;
    /**
     * Level on a 0..255 scale. It is mapped onto the device's volume steps and back, which rounds
     * it down to a step boundary.
     */
    private int _volumeLevel = 200;

    private String phoneNumber;
    private String password;
    /**
     * Saved by the first successful pass of RegisterSipAccountRunnable and reused by the network
     * receiver and refreshRegistrationRunnable to register again without the caller.
     */
    private String sip_server;

    private String stun_server_;
    private String turn_server_;
    private String turn_user_;
    private String turn_password_;
    /**
     * When true, RegisterSipAccountRunnable enables ICE and TURN over UDP using the TURN fields
     * stored by loadConfig.
     */
    private boolean useIce_ = false;
    private String transport_type_ = "udp";
    /**
     * URI suffix chosen from transport_type_ during registration and reused by MakeCallRunnable,
     * so an outgoing call uses the transport of the last registration.
     */
    private String transport_data = null;

    private String audio_codecs_;
    private String video_codecs_;

    public String maudio_codecs = "opus,isac,g729,pcma,pcmu";
    public String mvideo_codecs = "vp8,vp9,h264,red,ulpfec,rtx";

    private final Handler handler = new Handler(this);
    private SurfaceView local_renderer_ = null;
    private SurfaceView remote_renderer_ = null;

    /**
     * True only between a complete sipStart and stopSipStack. Registration and unregister requests
     * return early while it is false.
     */
    private boolean created = false;
    /**
     * Set once the native pjsua2 library has loaded, so loadStack does not load it again.
     */
    private boolean hasSipStack = false;
    /**
     * Set after an UnsatisfiedLinkError so later loadStack calls fail at once instead of retrying
     * the library load.
     */
    private boolean sipStackIsCorrupted = false;

    private LooperExecutor executor = null;
    /**
     * Transport ids stay -1 until the matching transportCreate succeeds; GetTransportPort then
     * returns 0 for them.
     */
    private int transport_id_udp = -1;
    private int transport_id_tcp = -1;
    private int transport_id_tls = -1;
    private int transport_id_udp6 = -1;
    private AudioManager audioManager = null;

    private SipRegisterListener mSipRegisterListener;
    private SipCallConnectedListener mSipCallConnectedListener;
    private SipIncomingListener mSipIncomingListener;
    private SipOutgoingListener mSipOutgoingListener;
    private SipAddStreamListener mSipAddStreamListener;
    private SipCallDisConnectListener mSipCallDisconnectListener;

    public void setSipRegisterListener(SipRegisterListener mListener) {
        this.mSipRegisterListener = mListener;
    }

    public void setSipCallConnectedListener(SipCallConnectedListener mListener) {
        this.mSipCallConnectedListener = mListener;
    }

    public void setAddStreamListener(SipAddStreamListener mListener) {
        this.mSipAddStreamListener = mListener;
    }

    public void setSipIncomingListener(SipIncomingListener mListener) {
        this.mSipIncomingListener = mListener;
    }

    public void setSipOutgoingListener(SipOutgoingListener mListener) {
        this.mSipOutgoingListener = mListener;
    }

    public void setSipCallDisConnectListener(SipCallDisConnectListener mListener) {
        this.mSipCallDisconnectListener = mListener;
    }

    /**
     * Reacts to connectivity broadcasts. When the network comes up, it re-enables the existing
     * account's registration or registers from the saved credentials. When the network goes down,
     * or the check throws, it disables registration on the existing account.
     */
    class NetWorkBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Debug.d(TAG, "网络状态改变");
            ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = connManager.getActiveNetworkInfo();
            try {
                if (mNetworkInfo != null && mNetworkInfo.isAvailable()) {
                    Debug.d(TAG, "网络状态[UP]!");
                    // Without an endpoint no account can be created, so a network-up event before
                    // sipStart has finished does nothing.
                    if (null != ep) {
                        if (null != current_account) {
                            SetRegisterSipAccountTrue();
                        } else if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(sip_server)) {
                            RegisterSipAccount(phoneNumber, password, sip_server, transport_type_);
                        }
                    }
                } else {
                    Debug.e(TAG, "网络状态[DOWN]!");
                    if (null != current_account) {
                        SetRegisterSipAccountFalse();
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                Debug.e(TAG, "网络状态[DOWN]!");
                if (null != current_account) {
                    SetRegisterSipAccountFalse();
                }
            }
        }
    }

    public static boolean isready() {
        return the_service_instance_ != null;
    }

    public static PjSipService instance() {
        if (the_service_instance_ == null) {
            throw new RuntimeException("the_service_instance_ not instanciated yet");
        }
        return the_service_instance_;
    }

    /**
     * Returns null, so clients cannot bind; the service is driven through startService and the
     * static instance() accessor.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private NetWorkBroadCast mNetWorkBroadCast;

    /**
     * Registers the connectivity receiver, sets the voice-call stream to its maximum, turns the
     * speakerphone on, publishes the singleton and starts the worker executor. Every later method
     * that calls executor.execute depends on this having run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mNetWorkBroadCast = new NetWorkBroadCast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mNetWorkBroadCast, filter);

        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        _maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        if (_maxVolume > 0) {
            // With a maximum of 5 and the default 200: 200*5/255 = 3 steps, and 3*255/5 = 153, so
            // _volumeLevel becomes 153. The stream itself is set to the full maximum, not to that
            // level.
            int androidVolumeLevel = _volumeLevel * _maxVolume / 255;
            _volumeLevel = androidVolumeLevel * 255 / _maxVolume;
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, _maxVolume, 0);
        }
        am.setSpeakerphoneOn(true);
        the_service_instance_ = this;
        executor = new LooperExecutor();
        executor.requestStart();
    }

    /**
     * Queues the stack start and a registration refresh on the executor so the native work runs on
     * its thread. They run in that order, so the refresh sees the endpoint if the start succeeded.
     */
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        Debug.i(TAG, "phone service onStart");
        System.out.println("===============PjSipService========onStart==============");

        executor.execute(new Runnable() {
            @Override
            public void run() {
                startSipStack();
                refreshRegistration();
            }
        });

    }

    /**
     * Returns true when the native library is or becomes loaded. The media Engine is created and
     * registered with this service before the library load. A link error marks the stack as
     * corrupted for good, while any other exception leaves the flags clear so a later call can try
     * again.
     */
    private boolean loadStack() {

        if (hasSipStack) {
            return true;
        }
        if (sipStackIsCorrupted) {
            // Put here an alert to tell the user ....
            return false;
        }

        try {
            mEngine = new Engine();
            mEngine.register(this);
            System.loadLibrary("pjsua2");
            hasSipStack = true;
        } catch (UnsatisfiedLinkError e) {
            Log.e(THIS_FILE, "We have a problem with the current stack.... NOT YET Implemented", e);
            hasSipStack = false;
            sipStackIsCorrupted = true;
            return false;

        } catch (Exception e) {
            Log.e(THIS_FILE, "We have a problem with the current stack....", e);
            return false;
        }
        return true;
    }

    /**
     * Loads the native stack if needed and then builds the endpoint. Both failures just return, so
     * the service stays up with created still false.
     */
    private void startSipStack() {
        Log.d(THIS_FILE, "Start was asked and we should actually start now");
        if (!loadStack()) {
            Log.e(THIS_FILE, "Unable to load SIP stack !! ");
            // Put here an alert to tell the user ....
            return;
        }
        Log.d(THIS_FILE, "Ask pjservice to start itself");
        if (!sipStart()) {
            return;
        }
    }

    /**
     * Builds and starts the endpoint in the order pjsua2 requires: libCreate, libInit, transport
     * creation, then libStart. Any failure returns false before created is set, so a second call
     * can try again; a repeat call after success returns false without doing anything.
     */
    private boolean sipStart() {
        if (!hasSipStack) {
            Log.e(THIS_FILE, "We have no sip stack, we can't start");
            return false;
        }

        if (created) //already created
            return false;

        ep = new Endpoint();

        epConfig = new EpConfig();
        sipTpConfig = new TransportConfig();
        sipTpConfig.setPort(SIP_PORT);

        epConfig.getLogConfig().setLevel(LOG_LEVEL);
        epConfig.getLogConfig().setConsoleLevel(LOG_LEVEL);

        LogConfig log_cfg = epConfig.getLogConfig();

        logWriter = new VLogWriter();
        log_cfg.setWriter(logWriter);
        // Clears the carriage-return and newline decoration bits, because VLogWriter prints each
        // entry with println, which already ends the line.
        log_cfg.setDecor(log_cfg.getDecor()
                & ~(pj_log_decoration.PJ_LOG_HAS_CR.swigValue() | pj_log_decoration.PJ_LOG_HAS_NEWLINE.swigValue()));

        try {
            ep.libCreate();
        } catch (Exception e) {
            // The endpoint is released and the field cleared when libCreate fails, so ep stays
            // null and the network receiver will not try to register.
            ep.delete();
            ep = null;
            return false;
        }

        // Configure endpoint
        UaConfig ua_cfg = epConfig.getUaConfig();
        ua_cfg.setUserAgent("garvitor");

        // An empty STUN list, so the endpoint starts without any STUN server regardless of what
        // loadConfig stored.
        StringVector stun_servers = new StringVector();
        ua_cfg.setStunServer(stun_servers);

        try {
            ep.libInit(epConfig);
        } catch (Exception e) {
            return false;
        }

        sipTpConfig.setPort(SIP_PORT);

        try {
            // UDP and TCP creation failures are swallowed, leaving the id at -1, and startup goes
            // on without that transport.
            transport_id_udp = ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_UDP, sipTpConfig);
        } catch (Exception e) {

        }
        sipTpConfig.setPort(SIP_PORT);
        try {
            transport_id_tcp = ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TCP, sipTpConfig);
        } catch (Exception e) {

        }
        // TLS uses a fixed local port, and unlike UDP and TCP its failure aborts startup before
        // libStart.
        sipTpConfig.setPort(8897);
        try {
            transport_id_tls = ep.transportCreate(pjsip_transport_type_e.PJSIP_TRANSPORT_TLS, sipTpConfig);
        } catch (Exception e) {
            return false;
        }
        try {
            ep.libStart();
        } catch (Exception e) {
            return false;
        }

        // Kept across restarts of the stack, so the media engine is created only once for the life
        // of the service object.
        if (mMediaEngine == null)
            mMediaEngine = new MediaEngine();

        AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        _maxVolume = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        if (_maxVolume <= 0) {
            Debug.i(TAG, "Could not get max volume!");
        } else {
            int androidVolumeLevel = _volumeLevel * _maxVolume / 255;
            _volumeLevel = androidVolumeLevel * 255 / _maxVolume;
            am.setStreamVolume(AudioManager.STREAM_VOICE_CALL, _maxVolume, 0);
        }

        created = true;
        return true;
    }

    /**
     * Unhooks the media engine, clears the singleton and the receiver on the calling thread, then
     * queues the endpoint teardown and asks the executor to stop after it has been queued.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        System.out.println("=======================onDestroy==============");
        if (mEngine != null) {
            mEngine.unRegister();
            mEngine = null;
        }

        the_service_instance_ = null;
        if (mNetWorkBroadCast != null)
            unregisterReceiver(mNetWorkBroadCast);

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!stopSipStack()) {
                    Log.e(THIS_FILE, "Somebody has stopped the service while there is an ongoing call !!!");
                }
                Log.i(THIS_FILE, "--- SIP SERVICE DESTROYED ---");
            }
        });

        if (executor != null)
            executor.requestStop();
    }

    /**
     * Destroys and deletes the endpoint only if sipStart completed, and clears created so a later
     * sipStart can rebuild it. A libDestroy exception is ignored so that the delete still runs.
     */
    private boolean stopSipStack() {
        Log.d(THIS_FILE, ">> SIP STOP <<");
        if (created) {
            // Asks for a garbage collection before the library is destroyed, so Java wrappers of
            // native objects may be finalized while the library still exists.
            Runtime.getRuntime().gc();
            try {
                ep.libDestroy();
            } catch (Exception e) {
            }
            ep.delete();
            ep = null;
            created = false;
        }
        return true;
    }

    /**
     * Queues account registration on the executor. It has no effect until the stack is created,
     * because the runnable returns at once while created is false.
     */
    public void RegisterSipAccount(final String username, final String password, final String server, final String transport_type) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                RegisterSipAccountRunnable(username, password, server, transport_type);
            }
        });
    }

    /**
     * Builds a fresh AccountConfig and PjSipAccount from the arguments and submits them with
     * create. A creation failure is reported through OnRegisterationFailed instead of being
     * thrown. Registration results arrive later through the OnRegistration* callbacks.
     */
    private void RegisterSipAccountRunnable(String username, String password, String server, String transport_type) {
        System.out.println("=====================RegisterSipAccountRunnable==================1");
        if (!created) {
            return;
        }
        System.out.println("=====================RegisterSipAccountRunnable==================2");
        transport_type_ = transport_type;
        this.phoneNumber = username;
        this.password = password;
        this.sip_server = server;

        // Credentials and transport are saved before this early return, so a later network-up or
        // refresh can re-register with them. If the account is already registered, nothing else
        // changes. Otherwise the old account is deleted and a new one replaces current_account.
        if (current_account != null && current_account.GetIsRegistered()) {
            return;
        }
        if (current_account != null) {
            try {
                current_account.delete();
            } catch (Exception e) {
            }
        }

        accCfg = new AccountConfig();
        if (useIce_) {
            accCfg.getNatConfig().setIceEnabled(true);
            accCfg.getNatConfig().setTurnEnabled(true);
            accCfg.getNatConfig().setTurnPasswordType(
                    pjsip_cred_data_type.PJSIP_CRED_DATA_PLAIN_PASSWD.swigValue());
            accCfg.getNatConfig().setTurnConnType(pj_turn_tp_type.PJ_TURN_TP_UDP);
            accCfg.getNatConfig().setTurnServer(turn_server_);
            accCfg.getNatConfig().setTurnUserName(turn_user_);
            accCfg.getNatConfig().setTurnPassword(turn_password_);
        }

        current_account = new PjSipAccount(accCfg);
        current_account.initService(this);

        // Maps the transport name, ignoring case, to a URI parameter. For example user 1001,
        // server host and "tcp" give the id sip:1001@host;transport=tcp and the registrar
        // sip:host;transport=tcp.
        if (transport_type_.equalsIgnoreCase("udp")) {
            transport_data = "";
        } else if (transport_type_.equalsIgnoreCase("tcp")) {
            transport_data = ";transport=tcp";
        } else if (transport_type_.equalsIgnoreCase("tls")) {
            transport_data = ";transport=tls";
        }

        accCfg.setIdUri("sip:" + phoneNumber + "@" + server + transport_data);
        accCfg.getRegConfig().setRegistrarUri("sip:" + server + transport_data);
        AuthCredInfoVector creds = accCfg.getSipConfig().getAuthCreds();
        creds.clear();


        if (phoneNumber.length() != 0) {
            // Realm "*" lets this credential answer a challenge from any realm, with a plain-text
            // password. An empty user name leaves the list empty, so registration goes out without
            // credentials.
            creds.add(new AuthCredInfo("Digest", "*", phoneNumber,
                    pjsip_cred_data_type.PJSIP_CRED_DATA_PLAIN_PASSWD.swigValue(), password));
        }
        StringVector proxies = accCfg.getSipConfig().getProxies();
        // Proxies are cleared, so REGISTER goes straight to the registrar URI.
        proxies.clear();
        try {
            // pjsua2 must know about every native-facing thread before it is used from it, so the
            // executor thread is registered once, on its first account operation.
            if (!current_account.libIsThreadRegistered()) {
                current_account.libRegisterThread("garvitor");
            }
            System.out.println("=====================RegisterSipAccountRunnable==================3");
            current_account.create(accCfg);
        } catch (Exception e) {
            // The account was not created (an invalid server, for one): it is dropped, and the
            // failure is reported with code 0, as no server answered.
            current_account = null;
            OnRegisterationFailed(-1, 0, e.getMessage());
        }
    }


    /**
     * Queues a de-registration of the current account while keeping the account object, so
     * SetRegisterSipAccountTrue can re-register it later. Does nothing when there is no account.
     */
    public void SetRegisterSipAccountFalse() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (current_account != null)
                    try {
                        current_account.setRegistration(false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });

    }

    /**
     * Queues a REGISTER refresh on the existing account, for example when the network comes back.
     * Errors are printed and dropped.
     */
    public void SetRegisterSipAccountTrue() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (current_account != null)
                    try {
                        current_account.setRegistration(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        });

    }

    public boolean IsRegistered() {
        return current_account != null && current_account.GetIsRegistered();
    }

    /**
     * Returns the account's own registration state, or null when no account exists. This differs
     * from LastRegistrationState, which keeps the last callback value even after the account is
     * gone.
     */
    public RegState GetRegisteredState() {
        if (current_account != null) {
            return current_account.GetRegistrationState();
        }
        return null;
    }

    public int GetUDPPort() {
        return GetTransportPort(transport_id_udp);
    }

    public int GetTCPPort() {
        return GetTransportPort(transport_id_tcp);
    }

    public int GetTLSPort() {
        return GetTransportPort(transport_id_tls);
    }

    private int GetTransportPort(int transport_id) {
        try {
            String local_name = ep.transportGetInfo(transport_id).getLocalName();
            return Integer.parseInt(local_name.substring(local_name.lastIndexOf(':') + 1));
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Queues removal of the account. The registration-cleared listener is told first, then the
     * account is deleted and the field cleared, so IsRegistered becomes false.
     */
    public void UnRegisterSipAccount() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                UnRegisterSipAccountRunnable();
            }
        });

    }

    /**
     * Notifies the listener with the account id before deletion, since the account, and so its id,
     * is gone afterwards. A delete failure is swallowed and leaves current_account set.
     */
    private void UnRegisterSipAccountRunnable() {
        if (!created) {
            return;
        }
        if (mSipRegisterListener != null && current_account != null) {
            mSipRegisterListener.OnRegistrationCleared(current_account.GetAcc_id());
        }

        if (current_account != null) {
            try {
                if (!current_account.libIsThreadRegistered()) {
                    current_account.libRegisterThread("garvitor");
                }
                current_account.delete();
                current_account = null;

            } catch (Exception e) {

            }
        }
    }

    /**
     * Queues an outgoing call and always returns true. Whether the call started is only visible
     * through the outgoing listener or the later call callbacks.
     */
    public boolean MakeCall(final String peernumber, final boolean video_call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                MakeCallRunnable(peernumber, video_call);
            }
        });

        return true;
    }

    /**
     * Refuses when a call already exists. Without an endpoint or an account it does nothing. The
     * destination reuses sip_server and transport_data from the last registration, so for peer
     * 1002 over TCP it dials sip:1002@host;transport=tcp. On failure the call object is deleted
     * and the field cleared so a new attempt is possible.
     */
    private boolean MakeCallRunnable(String peernumber, boolean video_call) {
        System.out.println("===========MakeCallRunnable=====1===");
        if (current_call != null) {
            System.out.println("===========MakeCallRunnable=====2===");
            return false;
        }
        if (ep != null && current_account != null) {
            // -1 is the pjsua2 call id for a call that has not been made yet; makeCall then binds
            // the object to a real call.
            PjSipCall call = new PjSipCall(current_account, -1);
            CallOpParam prm = new CallOpParam(true);
            // Stored before makeCall so that callbacks fired during the call set-up already find
            // current_call set.
            current_call = call;
            current_call.SetDirection(Direction.Outgoing);
            current_call.SetPjSipService(this);
            try {
                // Initiating the call
                if (!current_call.libIsThreadRegistered()) {
                    current_call.libRegisterThread("call");
                }
                current_call.makeCall("sip:" + peernumber + "@" + sip_server + transport_data, prm);
                OnNewCall();
            } catch (Exception e) {
                current_call.delete();
                current_call = null;
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the matching listener about the new call. For an incoming call it takes the display
     * name out of the remote URI; for example "\"1001\" <sip:1001@host>" is split on spaces, then
     * on quotes, which gives 1001. A URI without quotes throws at index 1, and that is caught, so
     * the listener still fires with callUri left unset. Outgoing listeners get an empty peer.
     */
    private void OnNewCall() {
        SipApCallPeer peer = new SipApCallPeer();
        if (current_call != null) {
            if (current_call.GetDirection() == Direction.Incoming) {
                if (mSipIncomingListener != null) {
                    try {
                        String callUri = current_call.getInfo().getRemoteUri();
                        String[] callUris = callUri.split(" ");
                        String[] tempArr = callUris[0].split("\"");
                        peer.callUri = tempArr[1];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mSipIncomingListener.onCallIncoming(peer);
                }
            } else if (current_call.GetDirection() == Direction.Outgoing) {
                if (mSipOutgoingListener != null) {
                    mSipOutgoingListener.onCallOutgoing(peer);
                }
            }
        }

    }

    /**
     * Stops the waiting and ringing sounds at once on the caller's thread, then queues the
     * hang-up. The call field is cleared later by OnCallEnded or OnCallFailed, not here.
     */
    public boolean Hangup() {
        stopCallingSound();
        stopCallSound();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                HangupRunnable();
            }
        });

        return true;
    }

    /**
     * Ends the call with status 603 Decline. Exceptions are printed, so the call may stay in place
     * if hang-up fails.
     */
    private boolean HangupRunnable() {
        if (current_call != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_DECLINE);
            try {

                if (!current_call.libIsThreadRegistered()) {
                    current_call.libRegisterThread("call");
                }
                current_call.hangup(prm);
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        return true;
    }

    public boolean HoldCallRunnable(boolean yesno) {

        return false;
    }

    public boolean UpdateCallRunnable(boolean video_mode) {

        return false;
    }

    /**
     * Queues an answer with 200 OK for the current call. The video_call flag is passed along but
     * does not change the answer parameters.
     */
    public boolean AnswerCall(final boolean video_call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                AnswerCallRunnable(video_call);
            }
        });
        return true;
    }

    private boolean AnswerCallRunnable(boolean video_call) {
        if (current_call != null) {
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_OK);
            try {
                if (!current_call.libIsThreadRegistered()) {
                    current_call.libRegisterThread("call");
                }
                current_call.answer(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return true;
    }

    /**
     * Returns null unless a call exists and pjsua2 reports it active, so it cannot be used to read
     * the direction of a call that is still ringing.
     */
    public Direction GetCallDirection() {
        if (InCalling()) {
            return current_call.GetDirection();
        }
        return null;
    }

    /**
     * A call object that exists but is not yet, or no longer, active counts as not in a call, and
     * every media runnable is gated on this.
     */
    public boolean InCalling() {
        return current_call != null && current_call.isActive();
    }

    public boolean SetupVideoChannel(final int width, final int height, final int fps, final int bitrate) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SetupVideoChannelRunnable(width, height, fps, bitrate);
            }
        });
        return true;
    }

    /**
     * Needs a call object but not an active one, unlike the other video runnables, so the channel
     * can be configured while the call is still being set up.
     */
    private boolean SetupVideoChannelRunnable(int width, int height, int fps, int bitrate) {
        if (current_call == null || mMediaEngine == null) {
            return false;
        }
        mMediaEngine.GetVideoEngine().SetupVideoChannel(width, height, fps, bitrate);
        return true;
    }

    /**
     * Saves both renderers on the caller's thread and queues receive before send as two separate
     * tasks. Each task checks InCalling when it runs, so if the call is not active yet both are
     * silently skipped.
     */
    public boolean StartVideoChannel(final int camera_index, final int rotation, SurfaceView local_renderer, SurfaceView remote_renderer) {
        local_renderer_ = local_renderer;
        remote_renderer_ = remote_renderer;

        StartVideoReceiving(remote_renderer_);
        StartVideoSending(camera_index, rotation, local_renderer_);

        return true;
    }

    private boolean StartVideoChannelRunnable(int camera_index, int rotation) {
        if (!InCalling() || mMediaEngine == null) {
            return false;
        }
        mMediaEngine.GetVideoEngine().StartReceiving(remote_renderer_);
        mMediaEngine.GetVideoEngine().StartSending(camera_index, rotation, local_renderer_);
        return true;
    }

    /**
     * The renderer field is written before the task is queued, so the runnable reads the newest
     * surface even when several requests are waiting.
     */
    public boolean StartVideoSending(final int camera_index, final int rotation, SurfaceView local_renderer) {
        local_renderer_ = local_renderer;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StartVideoSendingRunnable(camera_index, rotation);
            }
        });

        return true;
    }

    private boolean StartVideoSendingRunnable(int camera_index, int rotation) {
        if (InCalling() && mMediaEngine != null) {
            mMediaEngine.GetVideoEngine().StartSending(camera_index, rotation, local_renderer_);
        }
        return true;
    }

    public boolean StartVideoReceiving(SurfaceView remote_renderer) {
        remote_renderer_ = remote_renderer;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StartVideoReceivingRunnable();
            }
        });

        return true;
    }

    private boolean StartVideoReceivingRunnable() {
        if (InCalling() && mMediaEngine != null) {
            mMediaEngine.GetVideoEngine().StartReceiving(remote_renderer_);
        }
        return true;
    }

    public boolean StopVideoSending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StopVideoSendingRunnable();
            }
        });

        return true;
    }

    private boolean StopVideoSendingRunnable() {
        if (InCalling() && mMediaEngine != null) {
            mMediaEngine.GetVideoEngine().StopSending();
        }
        return true;
    }

    public boolean StopVideoReceiving() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StopVideoReceivingRunnable();
            }
        });

        return true;
    }

    private boolean StopVideoReceivingRunnable() {
        if (InCalling() && mMediaEngine != null) {
            mMediaEngine.GetVideoEngine().StopReceiving();
        }
        return true;
    }

    /**
     * Starts voice receive and then send as two queued tasks, each skipped if no call is active at
     * the moment it runs.
     */
    public boolean StartVoiceChannel() {
        StartVoiceReceiving();
        StartVoiceSending();
        return true;
    }

    private boolean StartVoiceChannelRunnable() {
        if (!InCalling() || mMediaEngine == null)
            return false;

        mMediaEngine.GetVoiceEngine().StartReceiving();
        mMediaEngine.GetVoiceEngine().StartSending();
        return true;
    }

    public boolean StartVoiceReceiving() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StartVoiceReceivingRunnable();
            }
        });

        return true;
    }

    public boolean StartVoiceSending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StartVoiceSendingRunnable();
            }
        });

        return true;
    }

    public boolean StopVoiceReceiving() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StopVoiceReceivingRunnable();
            }
        });

        return true;
    }

    public boolean StopVoiceSending() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                StopVoiceSendingRunnable();
            }
        });

        return true;
    }

    private boolean StartVoiceReceivingRunnable() {
        if (!InCalling() || mMediaEngine == null)
            return false;

        mMediaEngine.GetVoiceEngine().StartReceiving();
        return true;
    }

    private boolean StartVoiceSendingRunnable() {
        if (!InCalling() || mMediaEngine == null)
            return false;

        mMediaEngine.GetVoiceEngine().StartSending();
        return true;
    }

    private boolean StopVoiceReceivingRunnable() {
        if (!InCalling() || mMediaEngine == null)
            return false;

        mMediaEngine.GetVoiceEngine().StopReceiving();
        return true;
    }

    private boolean StopVoiceSendingRunnable() {
        if (!InCalling() || mMediaEngine == null)
            return false;

        mMediaEngine.GetVoiceEngine().StopSending();
        return true;
    }

    /**
     * Stops sending before receiving, the reverse of the start order, each as its own queued task.
     */
    public boolean StopVoiceChannel() {
        StopVoiceSending();
        StopVoiceReceiving();
        return true;
    }

    private boolean StopVoiceChannelRunnable() {
        if (!InCalling() || mMediaEngine == null)
            return false;

        mMediaEngine.GetVoiceEngine().StopReceiving();
        mMediaEngine.GetVoiceEngine().StopSending();
        return true;
    }

    public boolean StopVideoChannel() {
        StopVideoSending();
        StopVideoReceiving();
        return true;
    }

    private boolean StopVideoChannelRunnable() {
        if (!InCalling() || mMediaEngine == null)
            return false;

        mMediaEngine.GetVideoEngine().StopReceiving();
        mMediaEngine.GetVideoEngine().StopSending();
        return true;
    }

    public boolean SetCameraOutputRotation(final int rotation) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SetCameraOutputRotationRunnable(rotation);
            }
        });

        return true;
    }

    private boolean SetCameraOutputRotationRunnable(int rotation) {
        if (!InCalling() || mMediaEngine == null)
            return false;

        mMediaEngine.GetVideoEngine().ChangeCaptureRotation(rotation);

        return true;
    }

    /**
     * Queues a camera change. The runnable stops sending and restarts it with the new camera
     * index, rotation and preview surface, and does nothing when no call is active.
     */
    public boolean SwapCamera(final int camera_index, final int rotation_new, final SurfaceView local_renderer) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SwapCameraRunnable(camera_index, rotation_new, local_renderer);
            }
        });

        return true;
    }

    private boolean SwapCameraRunnable(int camera_index, int rotation_new, SurfaceView local_renderer) {
        if (InCalling() && mMediaEngine != null) {
            mMediaEngine.GetVideoEngine().StopSending();
            mMediaEngine.GetVideoEngine().StartSending(camera_index, rotation_new, local_renderer);
            return true;
        }
        return false;
    }

    /**
     * Runs on the caller's thread, not through the executor, and returns -1 when there is no media
     * engine.
     */
    public int GetCameraOrientation(final int cam_index) {
        return GetCameraOrientationRunnable(cam_index);
    }

    private int GetCameraOrientationRunnable(int cam_index) {
        if (mMediaEngine != null) {
            return mMediaEngine.GetVideoEngine().GetCameraOrientation(cam_index);
        }
        return -1;
    }

    /**
     * Calls the video stop runnable directly on the caller's thread, so it is not ordered with the
     * queued media tasks.
     */
    public void ResetVideoChannelRunnable() {
        StopVideoChannelRunnable();
    }

    /**
     * Helper for starting this service from any Context; onCreate and onStart then run on the main
     * thread.
     */
    public static void startService(Context ctx) {
        Intent intent = new Intent(ctx, PjSipService.class);
        ctx.startService(intent);
    }

    /**
     * Only stores values. The ICE and TURN settings take effect at the next
     * RegisterSipAccountRunnable, when a new AccountConfig is built, so call this before
     * registering.
     */
    public void loadConfig(boolean useIce, String stun_server, String turn_server,
                           String turn_user, String turn_password, String video_codecs, String audio_codecs) {
        useIce_ = useIce;
        stun_server_ = stun_server;
        turn_server_ = turn_server;
        turn_user_ = turn_user;
        turn_password_ = turn_password;
        video_codecs_ = video_codecs;
        audio_codecs_ = audio_codecs;
    }

    public void refreshRegistration() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                refreshRegistrationRunnable();
            }
        });
    }

    /**
     * Runs on the executor. If the account is registered it sends a fresh REGISTER; otherwise it
     * registers again from the saved credentials when all three are present. With no endpoint or
     * no account it does nothing, which is the case on the first onStart before any
     * RegisterSipAccount call.
     */
    public void refreshRegistrationRunnable() {
        if (ep == null || current_account == null) {
            return;
        }
        System.out.println("=====refreshRegistration=====1==:" + IsRegistered());
        if (IsRegistered()) {
            System.out.println("=====refreshRegistration=====2");
            try {
                current_account.setRegistration(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(password) && !TextUtils.isEmpty(sip_server)) {
            RegisterSipAccountRunnable(phoneNumber, password, sip_server, transport_type_);
        }
    }

    /**
     * Sends the single DTMF digit "*" on the current call through the executor.
     */
    public void unlock() {
        SendDtmf("*");
    }


    private boolean SendDtmf(final String tone) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                SendDtmfRunnable(tone);
            }
        });
        return true;
    }

    /**
     * Sends DTMF only on an active call, and returns false otherwise. A dial failure is printed
     * and still returns true.
     */
    private boolean SendDtmfRunnable(String tone) {
        if (current_call == null || !current_call.isActive())
            return false;

        try {
            current_call.dialDtmf(tone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /*****************************call back*******************************/

    public void OnCallEnded(int status) {
        stopCallingSound();
        stopCallSound();
        if (mSipCallDisconnectListener != null) {
            mSipCallDisconnectListener.onCallDisConnect(status);
        }

        if (current_call != null) {
            current_call.delete();
            current_call = null;
        }

    }

    /**
     * Handles a failed call the same way as an ended one, so listeners cannot tell the two apart
     * except by status.
     */
    public void OnCallFailed(int status) {
        stopCallingSound();
        stopCallSound();
        if (mSipCallDisconnectListener != null) {
            mSipCallDisconnectListener.onCallDisConnect(status);
        }

        if (current_call != null) {
            current_call.delete();
            current_call = null;
        }
    }

    /**
     * Sends each pjsua2 log line to standard output; the decoration mask set in sipStart keeps the
     * lines free of extra line breaks.
     */
    class VLogWriter extends LogWriter {
        @Override
        public void write(LogEntry entry) {
            System.out.println(entry.getMsg());
        }
    }

    /**
     * Static, so the last registration outcome survives the service instance and is shared by
     * every caller of LastRegistrationState.
     */
    private static RegistrationState reg_state = RegistrationState.None;

    public RegistrationState LastRegistrationState() {
        return reg_state;
    }

    private static RegistrationErrorCode reg_error_code = RegistrationErrorCode.None;

    public RegistrationErrorCode LastRegistrationErrorCode() {
        return reg_error_code;
    }

    // -----------------------------------update Register Status
    // ----------------------------------

    /*
     * Registration in progress
     */
    public void OnRegistrationProgress(int acc_id) {
        // State is updated before the listener runs, so a listener reading LastRegistrationState
        // here sees Progress.
        reg_error_code = RegistrationErrorCode.None;
        reg_state = RegistrationState.Progress;
        if (mSipRegisterListener != null) {
            mSipRegisterListener.OnRegistrationProgress(acc_id);
        }
    }

    /*
     * Registration successful / updated
     */
    public void OnRegistrationSuccess(int acc_id) {
        // The listener runs before the state changes, so LastRegistrationState still shows the
        // previous state while inside this callback.
        if (mSipRegisterListener != null) {
            mSipRegisterListener.OnRegistrationSuccess(acc_id);
        }
        reg_error_code = RegistrationErrorCode.None;
        reg_state = RegistrationState.Sucess;
    }

    /*
     * Registration cleared / disconnected
     */
    public void OnRegistrationCleared(int acc_id) {

        if (mSipRegisterListener != null) {
            mSipRegisterListener.OnRegistrationCleared(acc_id);
        }

        reg_error_code = RegistrationErrorCode.None;
        reg_state = RegistrationState.Cleared;
    }

    /*
     * Error
     */
    public void OnRegisterationFailed(int acc_id, int code, String message) {

        // Records the message and code; code 0 with account id -1 comes from a local
        // account-creation failure rather than a server reply.
        reg_error_code = new RegistrationErrorCode(message, code);
        reg_state = RegistrationState.Failed;

        if (mSipRegisterListener != null) {
            mSipRegisterListener.OnRegisterationFailed(acc_id, code, message);
        }
    }

    // -----------------------------------update Call Status
    // ----------------------------------

    public void onIncomingCall(final PjSipAccount mAccount, final int callId) {

        if (current_call != null) {
            try {
                CallOpParam prm = new CallOpParam();
                prm.setStatusCode(pjsip_status_code.PJSIP_SC_BUSY_HERE);
                new PjSipCall(mAccount, callId).answer(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            current_call = new PjSipCall(mAccount, callId);
            current_call.SetDirection(Direction.Incoming);
            CallOpParam prm = new CallOpParam();
            prm.setStatusCode(pjsip_status_code.PJSIP_SC_RINGING);
            try {
                current_call.answer(prm);
            } catch (Exception e) {
                e.printStackTrace();
            }

            current_call.SetPjSipService(this);


            OnNewCall();
        }
    }

    public static boolean isSystemCalling = false;

    public void OnNewOutgoingCall(String cur_call_id_) {
    }

    public void OnNewIncomingCall(String cur_call_id_) {
    }

    public void OnCallReceivedUpdateRequest(boolean has_video) {
    }

    /**
     * Builds a peer with status 200, stops the sounds, queues registration of this service as the
     * video stream observer, and passes the call id to the connected listener when a call and a
     * listener exist.
     */
    public void OnCallConnected(String peer_caller) {
        SipApCallPeer scp = new SipApCallPeer();
        scp.callUri = peer_caller;
        scp.status = pjsip_status_code.PJSIP_SC_OK.swigValue();

        stopCallingSound();
        stopCallSound();

        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (mMediaEngine != null)
                    mMediaEngine.GetVideoEngine().RegisterVideoStreamObserver(the_service_instance_);
            }
        });

        if (current_call != null && mSipCallConnectedListener != null) {
            mSipCallConnectedListener.onCallConnected(current_call.getId(), scp);
        }
    }

    public void onCallDtmf() {
    }

    public static final int TALKINGNOTIFICATION_ID = 30;//电话通知ID

    private static final String THIS_FILE = "PjSipService";

    RemoteViews remoteViews;
    PendingIntent contentIntent;

    /**
     * Creates the waiting sound only once; further calls while it exists do nothing, and
     * stopCallingSound must release it before it can play again.
     */
    private void startCallingSound(boolean with_spk) {
        if (waitMedia == null)
            waitMedia = UIUtils.phoneWaitSound(getApplicationContext());
    }

    private void stopCallingSound() {
        if (waitMedia != null) {
            waitMedia.stop();
            waitMedia.release();
            waitMedia = null;
        }
    }

    /**
     * Starts ringing and vibration only when no ring player exists, so repeated calls during
     * ringing have no effect. The isPlaying check stops and resets a player that is already
     * playing before it is started again.
     */
    public void playCallSound(boolean isRinging, boolean isShock) {
        if (mediaPlayer == null) {
            if (isRinging) {
                mediaPlayer = UIUtils.phoneSound(getApplicationContext());
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                    }
                    mediaPlayer.start();
                }
            }
            if (isShock) {
                vib = UIUtils.Vibrate(this, true);
            }
        }
    }

    /**
     * Releases the ring player and clears the field even if it was not playing, then cancels
     * vibration. This is safe to call repeatedly, and Hangup and the call-end callbacks all call
     * it.
     */
    public void stopCallSound() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;

        if (vib != null) {
            vib.cancel();
            vib = null;
        }
    }

    /**
     * Gets the AudioManager lazily, caches it in the field, and switches the speakerphone on both
     * branches; it always returns true.
     */
    public boolean SetLoudspeakerStatus(final boolean yesno) {
        if (audioManager == null) {
            audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(yesno);
        } else {
            audioManager.setSpeakerphoneOn(yesno);
        }

        return true;
    }

    /**
     * Mutes or unmutes the microphone through the same cached AudioManager as the loudspeaker
     * switch.
     */
    public void MuteMic(final boolean yesno) {
        if (audioManager == null) {
            audioManager =
                    (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setMicrophoneMute(yesno);
        } else {
            audioManager.setMicrophoneMute(yesno);
        }
    }

    public void StartAudioManager() {
    }

    public void StopAudioManager() {
        Log.d(THIS_FILE, "stoping the audio manager...");
    }

    /**
     * Single live object that the observer callbacks update in place; GetVideoFrameInfo returns
     * this same instance, so readers see later updates.
     */
    VideoFrameInfo frame_info = new VideoFrameInfo();

    public VideoFrameInfo GetVideoFrameInfo() {
        return frame_info;
    }

    @Override
    public void OnIncomingRate(int video_channel, int framerate, int bitrate) {
        // The bitrate is divided by 1024 only in the log text, for example 512000 shows as 500,
        // while the raw value is stored.
        Debug.i(TAG, "PjSipService::OnIncomingRate(framerate=" + framerate + ",bitrate=" + bitrate / 1024 + ")");
        frame_info.rx_bitrate = bitrate;
        frame_info.rx_framerate = framerate;
    }

    @Override
    public void OnOutgoingRate(int video_channel, int framerate, int bitrate) {
        Debug.i(TAG, "PjSipService::OnOutgoingRate(framerate=" + framerate + ",bitrate=" + bitrate / 1024 + ")");
        frame_info.tx_bitrate = bitrate;
        frame_info.tx_framerate = framerate;
    }

    /**
     * 视频尺寸改变
     *
     * @param video_channel
     * @param width
     * @param height
     */
    @Override
    public void OnVideoFrameSizeChanged(int video_channel, int width, int height) {
        Debug.i(TAG, "PhoneService::OnVideoFrameSizeChanged(video_channel=" + video_channel + ",width=" + width + ",height=" + height + ")");

        frame_info.rx_video_width = width;
        frame_info.rx_video_height = height;
    }

    private boolean mIsIOSPush = false;

    /**
     * Queues enabling hardware video encoding by passing 1 to the media engine on the executor
     * thread.
     */
    public void SetHwEncoderAcceleration() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mMediaEngine.GetVideoEngine().SetVideoCodecHwEncoderAcceleration(1);
            }
        });
    }

    public void SetHwDecoderAcceleration() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                mMediaEngine.GetVideoEngine().SetVideoCodecHwDecoderAcceleration(1);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }
}
