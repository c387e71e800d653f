/*
 * Shows the car's live video stream, records or snaps it locally or asks the device to, and turns
 * rocker, gravity, track and voice input into accelerator and turn values for FlyController, where
 * 128 is neutral. onResume calls openRTS to send an open command; the device's OPEN_RT_STREAM or
 * OPEN_PULL_RT_STREAM notify then sizes the RealtimeStream, whose listener draws frames into the
 * MjpegView and passes audio to VideoRecord. On a stream error the stream is closed and reopened
 * after a delay, with reOpenRTS retrying until an open notify arrives; isPause stops this.
 * mHandler is the shared UI queue for button messages, timer ticks and delayed reopens.
 * recordStatus and mCameraType are written by the notify listener, syncDeviceState and the
 * handler, and they decide what the record button sends.
 */
package com.mitabex.wificar.fragment;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mitabex.wificar.R;
import com.mitabex.wificar.adapter.TopListViewAdapter;
import com.mitabex.wificar.base.BaseFragment;
import com.mitabex.wificar.base.MainApplication;
import com.mitabex.wificar.beans.DeviceSettingInfo;
import com.mitabex.wificar.interfaces.OnRecordStateListener;
import com.mitabex.wificar.libs.HorizontalListView;
import com.mitabex.wificar.libs.MjpegView;
import com.mitabex.wificar.libs.RockerView;
import com.mitabex.wificar.libs.RockerView.CallBackMode;
import com.mitabex.wificar.libs.RockerView.Direction;
import com.mitabex.wificar.libs.RockerView.DirectionMode;
import com.mitabex.wificar.libs.RockerView.OnAngleChangeListener;
import com.mitabex.wificar.libs.RockerView.OnShakeListener;
import com.mitabex.wificar.libs.TrackView;
import com.mitabex.wificar.libs.TrackView.OnTrackListener;
import com.mitabex.wificar.libs.VideoCapture;
import com.mitabex.wificar.libs.VideoRecord;
import com.mitabex.wificar.models.GravityModel;
import com.mitabex.wificar.models.GravityModel.OnOperationListener;
import com.mitabex.wificar.models.VideoModel;
import com.mitabex.wificar.service.MusicService;
import com.mitabex.wificar.thread.MyTimer;
import com.mitabex.wificar.thread.VoiceRecognizer;
import com.mitabex.wificar.thread.VoiceRecognizer.OnVoiceListener;
import com.mitabex.wificar.tools.BufChangeHex;
import com.mitabex.wificar.tools.ClientManager;
import com.mitabex.wificar.tools.FlyController;
import com.mitabex.wificar.tools.PreferencesHelper;
import com.mitabex.wificar.tools.ScanFilesHelper;
import com.mitabex.wificar.tools.TimeFormater;
import com.mitabex.wificar.tools.TrackAnimationListener;
import com.mitabex.wificar.tools.TrackAnimationListener.AnimatorTrackListener;
import com.mitabex.wificar.utils.AnimatorUtils;
import com.mitabex.wificar.utils.AppUtils;
import com.mitabex.wificar.utils.Dbug;
import com.mitabex.wificar.utils.SoundUtils;
import com.mitabex.wificar.utils.StreamClient;
import com.mitabex.wificar.utils.WifiIdUtils;
import com.jieli.lib.dv.control.connect.response.SendResponse;
import com.jieli.lib.dv.control.json.bean.NotifyInfo;
import com.jieli.lib.dv.control.player.OnRealTimeListener;
import com.jieli.lib.dv.control.player.RealtimeStream;
import com.jieli.lib.dv.control.receiver.listener.OnNotifyListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes the rocker, gravity, track-view, track-animation, angle and voice callbacks itself, so
 * every input source ends in the same FlyController calls.
 */
public class DeviceJLFragment extends BaseFragment implements OnClickListener,
        OnShakeListener, OnOperationListener, OnTrackListener, AnimatorTrackListener, OnAngleChangeListener, OnVoiceListener {
    /**
     * What codes for mHandler. The two TAKE codes are posted by onClick after DELAY_TIME. The two
     * timer codes are sent by MyTimer instances, with an int time value in msg.obj that
     * TimeFormater formats.
     */
    private static final int MSG_TAKE_VIDEO = 0xabc0;
    private static final int MSG_TAKE_PHOTO = 0xabc1;
    private static final int MSG_UPDATE_CAR_TIMER = 0xabc2;
    private static final int MSG_UPDATE_RECORDING_UI = 0xabc3;

    private TextView tvWifi;

    /**
     * 录像时间
     */
    private int deviceVideoTime = 0;

    /**
     * 遥控车时间
     */
    private int deviceCarTime = 0;

    /**
     * Recording-time ticker. showVideoUI creates it and hideVideoUI stops and nulls it, so a
     * non-null value means the recording timer is on screen.
     */
    private MyTimer myTimer;
    private TextView tvTimer;

    /** 显示视频录制时间 */
    private TextView tvViewTimer;

    /* 以下为“按键控制”部分用到的View */
    private TextView tvVoice;
    /**
     * Drives the accelerator in onMove; its y offset also rotates imGuide and picks the gear
     * image.
     */
    private RockerView rvVertical;
    /**
     * Drives the turn value in onMove, rotates imWheel, and also reports angles to angle().
     */
    private RockerView rvHorizontal;
    private ImageView imGuide;
    private ImageView btnEmergencyStop;
    private ImageView imGear;
    private ImageView imWheel;

    /** 轨迹模式显示View */
    private TrackView trackView;
    /**
     * Track mode shows this drawing layout and hides layoutControlRightRocker; leaving track mode
     * does the reverse.
     */
    private RelativeLayout layoutControlRightDraw;
    private RelativeLayout layoutControlRightRocker;

    /** 其它 */
    private boolean isVRMode = false;
    /**
     * Read once in onCreateView to choose the layout, and checked again in updateModeUI to show
     * the right-hand tip.
     */
    private boolean isRightHandMode = false;
    /**
     * Aircraft icon added to layoutControlRightDraw for a track. onTrackStart hides and drops the
     * previous one before it makes a new one.
     */
    private ImageView air;
    private int airWidth, airHeight;
    /**
     * Animator of the current track icon. onPause, updateModeUI, onTrackStop and leaving track
     * mode cancel it.
     */
    private ViewPropertyAnimator animator;
    private DeviceBroadcastReceiver mReceiver;

    /**
     * Resolution type passed to mJpegView and to VideoRecord. It comes from the
     * "fake_resolution_type" preference when the application number is 0, and from WifiIdUtils
     * otherwise.
     */
    private int fakeResolutionType = 0;
    /**
     * Copied from DeviceSettingInfo by syncDeviceState. PULL_VIDEO_STATUS compares it with 2 to
     * decide whether to restart the stream.
     */
    private int mCameraType = 1;
    /**
     * Set when the device accepts the open command. The OPEN_RT_STREAM and OPEN_PULL_RT_STREAM
     * handlers clear it, so a second open notify for the same request is ignored.
     */
    private boolean isSentOpenRtsCmd = false;
    private VideoCapture mVideoCapture;
    private RealtimeStream mRealtimeStream;
    /**
     * Device-side record state: 0, 1 or 2. In MSG_TAKE_VIDEO, 0 shows a tip, 1 sends
     * tryToRecordVideo(false) and 2 sends true. Notifies set 1 when status is "1" and 2 otherwise,
     * and handlerVideoUI shows the timer only for 1.
     */
    private int recordStatus;
    /**
     * Flipped on each SWITCH_CAMERA notify and not read elsewhere in this class.
     */
    private boolean isRearCamera = false;
    private MjpegView mJpegView;
    private MjpegView mJpegView2;
    /**
     * Set in onPause and cleared in onResume; it blocks the automatic reopen in onStateChanged and
     * onError.
     */
    private boolean isPause = false;
    /**
     * Local recorder. It is non-null from startLocalRecording until stopLocalRecording closes it.
     */
    private VideoRecord mRecordVideo;
    /**
     * While false, onPause closes the stream and cleanStatus leaves control mode and unregisters
     * the receiver and notify listener.
     */
    private boolean isToBrowseFile = false;
    /**
     * Set in the recorder's onPrepared callback. It gates audio writes in onAudio, blocks the
     * photo button, and makes a second record request stop recording instead.
     */
    public boolean isRecordPrepared = false;
    /**
     * One-shot flag. The next MJPEG frame in onVideo is saved as a photo and the flag is cleared.
     */
    private boolean isCapturePrepared = false;
    /**
     * Its visibility when onActivityCreated runs decides whether the controller starts in control
     * mode.
     */
    private RelativeLayout LayoutControlMode;
    private StreamClient mStreamClient;
    /**
     * Built in initListView. It holds the control, VR, weight and voice-control flags that many
     * handlers read, so it must exist before clicks arrive.
     */
    private TopListViewAdapter adapter;
    private ImageView imRecord;
    private HorizontalListView topListView;
    /**
     * Created in onActivityCreated with mHandler. Click, rocker, track and gravity callbacks
     * dereference it, so they rely on onActivityCreated having run.
     */
    private FlyController mFlyController;
    private GravityModel model;
    private WifiManager wifiMgr;
    private ImageView btVoice;
    /**
     * Last MusicService intent built by startMusicService; cleanStatus passes it to stopService.
     */
    private Intent intent;
    private ScanFilesHelper scanFilesHelper;

    private ImageView ivBg, ivBg2, ivViewRecordFlag;

    /**
     * width and height hold the size parsed from the last open notify, or 0 when missing or not
     * all digits.
     */
    private int viewWidth, viewHeight, height, width;
    private VideoModel videoModel;
    /**
     * Set when a SWITCH_CAMERA notify closes the stream. A successful CLOSE notify then reopens
     * the stream, and open notifies or stream states 1 and 2 clear the flag. While it is set,
     * onError skips the reopen and closeRTS still sends the close command.
     */
    private boolean isSwitchCamera;

    /**
     * A firstAngle of 0 means no reference yet, so the first nonzero reading becomes the reference
     * and later readings are logged as offsets from it; onFinish resets it.
     */
    @Override
    public void angle(double angle) {
        if (firstAngle == 0) {
            firstAngle = angle;
        }
        Dbug.e("angle", String.valueOf(angle - firstAngle));
    }

    /**
     * Runs when the rocker is released: it re-centres the wheel image, clears the angle reference
     * and sends neutral turn 128.
     */
    @Override
    public void onFinish() {
        imWheel.setRotation(0);
        firstAngle = 0;
        mFlyController.setControlTurn(128);
    }

    /**
     * Picks the left- or right-hand layout from the "right_hand_mode" preference, binds the views
     * and wires every listener to this fragment. GravityModel and VideoModel are built here,
     * before onActivityCreated uses them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isRightHandMode = PreferencesHelper.getSharedPreferences(getContext()).getBoolean("right_hand_mode", false);
        View view = null;
        if (isRightHandMode) {
            view = inflater.inflate(R.layout.fragment_device_right_hand,
                    container, false);
        } else {
            view = inflater.inflate(R.layout.fragment_device, container, false);
        }
        // 控制模式
        LayoutControlMode = view.findViewById(R.id.device_control_mode);
        layoutControlRightDraw = view.findViewById(R.id.view_control_right_draw);
        layoutControlRightRocker = view.findViewById(R.id.view_control_right_rocker);
        topListView = view.findViewById(R.id.bar_device_top_list_view);
        ivBg = view.findViewById(R.id.iv_bg);
        ivBg2 = view.findViewById(R.id.iv_bg2);
        mJpegView = view.findViewById(R.id.device_video_view);
        mJpegView2 = view.findViewById(R.id.device_video_view2);
        // 挡位
        imGear = view.findViewById(R.id.view_control_device_gear);
        tvVoice = view.findViewById(R.id.tv_voice_command);
        // 急停
        btnEmergencyStop = view.findViewById(R.id.view_control_device_emergency_stop);
        btnEmergencyStop.setOnClickListener(this);
        // 方向盘
        imWheel = view.findViewById(R.id.view_control_device_left_wheel);
        // 刻度尺
        imGuide = view.findViewById(R.id.view_control_device_guide);
        // 拍照
        ImageView imPhoto = view.findViewById(R.id.view_control_device_take_photo);
        // 录像
        imRecord = view.findViewById(R.id.view_control_device_record);
        ImageView imLeft = view.findViewById(R.id.view_control_device_left_forward);
        ImageView imRight = view.findViewById(R.id.view_control_device_right_forward);
        ImageView imSnakeForward = view.findViewById(R.id.view_control_device_snake_forward);
        ImageView imSnakeBackward = view.findViewById(R.id.view_control_device_snake_backward);
        // WiFi强度
        tvWifi = view.findViewById(R.id.view_control_device_wifi);
        // 计时器（遥控车模式）
        tvTimer = view.findViewById(R.id.view_control_device_timer);
        // 录像计时器
        tvViewTimer = view.findViewById(R.id.device_video_time_tv);
        // 垂直摇杆
        rvVertical = view.findViewById(R.id.view_control_device_left_rocker);
        // 水平摇杆
        rvHorizontal = view.findViewById(R.id.view_control_device_right_rocker);

        // 轨迹模式绘画View
        trackView = view.findViewById(R.id.view_control_device_track_view);

        ivViewRecordFlag = view.findViewById(R.id.device_video_record_flag);

        // 给View设置事件
        topListView.setOnItemClickListener(OnTopItemClickListener);
        imPhoto.setOnClickListener(this);
        imRecord.setOnClickListener(this);
        imLeft.setOnClickListener(this);
        imRight.setOnClickListener(this);
        imSnakeForward.setOnClickListener(this);
        imSnakeBackward.setOnClickListener(this);

        // Both rockers use 4-direction mode and report state and distance changes; rvHorizontal
        // also gets the custom mode flag.
        rvVertical.setFixHeight(true);
        rvVertical.setOnShakeListener(DirectionMode.DIRECTION_4_ROTATE_45,
                this);
        // 摇杆回调模式
        rvVertical.setCallBackMode(CallBackMode.CALL_BACK_MODE_STATE_DISTANCE_CHANGE);
        rvVertical.setRockerMode(2);

        rvHorizontal.setFixHeight(true);
        rvHorizontal.setOnShakeListener(DirectionMode.DIRECTION_4_ROTATE_45, this);
        rvHorizontal.setOnAngleChangeListener(this);
        rvHorizontal.setCallBackMode(CallBackMode.CALL_BACK_MODE_STATE_DISTANCE_CHANGE);
        rvHorizontal.setIsJohnCustomMode(true);
        rvHorizontal.setRockerMode(1);

        // 设置轨迹模式的事件监听方法
        trackView.setOnTrackListener(this);

        // 得到重力感应模型
        model = new GravityModel(this);
        // 设置重力感应事件监听器
        model.setOnOperationListener(this);

        videoModel = new VideoModel(DeviceJLFragment.this);

        return view;
    }

    private double firstAngle = 0;

    /**
     * Runs after the views exist. It sets the resolution type, builds FlyController, matches its
     * control mode to LayoutControlMode's visibility, fills the top bar and starts the car timer.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() == null) return;
        wifiMgr = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int fakeResolutionNumber = mApplication.getFakeResolutionNumber();
        // Example: a fake resolution number of 0 reads type 0 from the preferences by default; any
        // other number goes through setResolution and WifiIdUtils.
        if (fakeResolutionNumber == 0) {
            fakeResolutionType = PreferencesHelper.getSharedPreferences(getActivity().getApplicationContext())
                    .getInt("fake_resolution_type", 0);
            mJpegView.setFakeResolution(fakeResolutionType);
        } else {
            setResolution(fakeResolutionNumber);
        }
        // 飞行控制类
        mFlyController = new FlyController(mHandler, 2);
        mStreamClient = StreamClient.getInstance();
        if (LayoutControlMode.getVisibility() == View.VISIBLE) {
            mFlyController.setController(true);
        } else {
            mFlyController.setController(false);
        }
        initListView();
        // The null check stops a second car timer when the view is rebuilt while the old timer
        // still runs.
        if (carTimer == null) {
            carTimer = new MyTimer(mHandler, MSG_UPDATE_CAR_TIMER);
            carTimer.setTimer(deviceCarTime);
            carTimer.start();
        }
        // Needed by stopLocalRecording and by photo saving in onVideo, which run later.
        if (scanFilesHelper == null) {
            scanFilesHelper = new ScanFilesHelper(getActivity().getApplicationContext());
        }
    }

    /**
     * Called from onStart; cleanStatus and onDetach undo it. The receiver object is reused, and
     * the notify listener is added to the shared client alongside it.
     */
    private void registerBroadcastReceiver() {
        if (getActivity() == null) return;
        if (mReceiver == null) {
            mReceiver = new DeviceBroadcastReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
        filter.addAction("com.mitabex.wificar_connect_device");
        filter.addAction("com.mitabex.wificar_fake_resolution");
        // Registered on the Application context, so cleanStatus unregisters it from
        // MainApplication.
        getActivity().getApplication().registerReceiver(mReceiver, filter);
        ClientManager.getClient().registerNotifyListener(onNotifyResponse);
    }

    @Override
    public void onStart() {
        super.onStart();
        registerBroadcastReceiver();
    }

    /**
     * isPause is cleared first so the auto-reopen paths in onStateChanged and onError work again.
     * openRTS returns early if a stream is already receiving.
     */
    @Override
    public void onResume() {
        super.onResume();
        isPause = false;
        openRTS();
    }

    /**
     * Handler built with a callback and no Looper, so it uses the looper of the thread that
     * creates the fragment. Messages that arrive after the fragment is detached are dropped.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (getActivity() == null || !isAdded() || msg == null) {
                return false;
            }
            switch (msg.what) {
                // With a device SD card, the device records. Without one, the app records the
                // stream itself: it stops an active recording or asks for storage permission with
                // code 1, which leads to startLocalRecording.
                case MSG_TAKE_VIDEO:
                    if (MainApplication.getInstance().isSdcardExist()) {
                        switch (recordStatus) {
                            case 0:
                                showShortToast(R.string.open_video_tip);
                                break;
                            case 1:
                                // The boolean depends on recordStatus; the VIDEO_CTRL notify that
                                // follows then updates recordStatus and the button.
                                ClientManager.getClient().tryToRecordVideo(false, new SendResponse() {
                                    @Override
                                    public void onResponse(Integer code) {
                                        if (code != 1) {
                                            Dbug.e(TAG, "Send failed");
                                        }
                                    }
                                });
                                break;
                            case 2:
                                ClientManager.getClient().tryToRecordVideo(true, new SendResponse() {
                                    @Override
                                    public void onResponse(Integer code) {
                                        if (code != 1) {
                                            Dbug.e(TAG, "Send failed");
                                        }
                                    }
                                });
                                break;
                        }
                    } else {
                        if (isPlaying()) {
                            if (isRecordPrepared) {
                                stopLocalRecording();
                            } else {
                                requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                            }
                        } else {
                            showShortToast(R.string.open_rts_tip);
                        }
                    }
                    break;

                // With an SD card, the device takes the photo. Otherwise a playing stream asks for
                // permission code 0, so startLocalTaking flags the next frame to be saved.
                case MSG_TAKE_PHOTO:
                    if (MainApplication.getInstance().isSdcardExist()) {
                        ClientManager.getClient().tryToTakePhoto(new SendResponse() {
                            @Override
                            public void onResponse(Integer code) {
                                if (code != 1) {
                                    Dbug.e(TAG, "Send failed");
                                }
                            }
                        });
                    } else {
                        if (isPlaying()) {
                            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                        } else {
                            // No tip during a camera switch, because the stream is closed on
                            // purpose between the close and reopen notifies.
                            if (!isSwitchCamera)
                                showShortToast(R.string.open_rts_tip);
                        }
                    }
                    break;

                // The car timer sends its count here to refresh tvTimer while it runs.
                case MSG_UPDATE_CAR_TIMER:
                    if (carTimer != null && carTimer.isTimerRunning()) {
                        String time = TimeFormater.showRecordingTimeFormat((int) msg.obj);
                        if (!TextUtils.isEmpty(time) && tvTimer != null) {
                            tvTimer.setText(time);
                        }
                        return false;
                    }
                    break;
                case MSG_UPDATE_RECORDING_UI:
                    if (myTimer != null && myTimer.isTimerRunning()) {
                        String time = TimeFormater.showRecordingTimeFormat((int) msg.obj);
                        if (!TextUtils.isEmpty(time) && tvViewTimer != null) {
                            // The recording timer text and flashing dot appear on the first tick;
                            // hideVideoUI hides them again.
                            if (tvViewTimer.getVisibility() != View.VISIBLE) {
                                tvViewTimer.setVisibility(View.VISIBLE);
                                AnimatorUtils.startFlick(ivViewRecordFlag);
                            }
                            tvViewTimer.setText(time);
                        }
                        return false;
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Handles device notifies in three passes: APP_* and SWITCH_CAMERA topics are mapped to local
     * actions, then some error types return early, then status topics update the stream and the
     * record state.
     */
    private final OnNotifyListener onNotifyResponse = new OnNotifyListener() {

        @Override
        public void onNotify(NotifyInfo info) {
            if (info == null) {
                return;
            }
            String topic = info.getTopic();
            // Keep-alive notifies come often and carry nothing to handle, so they are dropped
            // before logging.
            if (TextUtils.isEmpty(topic) || "CTP_KEEP_ALIVE".equals(topic)) {
                return;
            }
            Dbug.e(TAG, "Topic=" + info.getTopic());

            // A nonzero error while the state is still 0 moves it to 2, so the record button sends
            // a request instead of showing the tip.
            if (info.getErrorType() != 0 && recordStatus == 0) {
                recordStatus = 2;
            }
            int notifyEvent = -1;
            switch (topic) {
                case "APP_PHOTO":
                    notifyEvent = 0;
                    break;
                case "APP_VIDEO_CTRL":
                    notifyEvent = 1;
                    break;
                case "SWITCH_CAMERA":
                    notifyEvent = 2;
                    break;
            }
            // 2 closes the stream for a camera switch, 1 toggles local recording, and 0 asks for
            // permission code 0 to take a local photo.
            switch (notifyEvent) {
                case 2:
                    // Only the first switch notify closes the stream; the CLOSE_* reply then
                    // reopens it while isSwitchCamera is set.
                    isRearCamera = !isRearCamera;
                    if (!isSwitchCamera) {
                        isSwitchCamera = true;
                        closeRTS();
                    }
                    break;
                case 1:// 当前模式为APP形成视频
                    if (isPlaying()) {
                        if (isRecordPrepared) {
                            stopLocalRecording();
                        } else {
                            requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                        }
                    } else {
                        showShortToast(R.string.open_rts_tip);
                    }
                    break;
                case 0:// 当前模式为APP拍照
                    requestPermission(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    break;
            }
            // 设备主动发送的Notify，上报错误信息
            int errorType = info.getErrorType();
            // Error types 15, 16 and 17 return before the topic switch. 16 also forces camera type
            // 1 in the settings, and 17 closes the stream.
            switch (errorType) {
                case 15:
                    return;
                case 16:
                    MainApplication.getInstance().getDeviceSettingInfo().setCameraType(1);
                    Dbug.w(TAG, "The device does not support rear camera");
                    return;
                case 17:
                    closeRTS();
                    return;
            }
            switch (topic) {
                // Status "1" sets recordStatus 1 and anything else sets 2; handlerVideoUI then
                // starts or stops the recording timer to match.
                case "VIDEO_CTRL":
                    if (info.getParams() == null) {
                        Dbug.e(TAG, "VIDEO_CTRL: param is null");
                        return;
                    }
                    String state = info.getParams().get("status");
                    if (!TextUtils.isEmpty(state)) {
                        if ("1".equals(state)) {
                            recordStatus = 1;
                        } else {
                            recordStatus = 2;
                        }
                        handlerVideoUI();
                        Dbug.w(TAG, "state=" + state
                                + ", dir=" + info.getParams().get("path"));
                    } else {
                        Dbug.e(TAG, "state is empty");
                    }
                    break;
                // Updates recordStatus like VIDEO_CTRL but leaves the UI unchanged.
                case "VIDEO_FINISH":
                    if (info.getParams() == null) {
                        return;
                    }
                    if ("1".equals(info.getParams().get("status"))) {
                        recordStatus = 1;
                    } else {
                        recordStatus = 2;
                    }
                    break;
                case "PHOTO_CTRL":
                    if (info.getParams() == null) return;
                    String photoDesc = info.getParams().get("desc");
                    if (!TextUtils.isEmpty(photoDesc)) {
                        // The regex "\\\\" matches one backslash, so every backslash is removed
                        // before the description is logged.
                        photoDesc = photoDesc.replaceAll("\\\\", "");
                        Dbug.w(TAG, "-PHOTO_CTRL- photoDesc = " + photoDesc);
                    }

                    break;
                case "SD_STATUS":
                    if (info.getParams() == null) {
                        Dbug.e(TAG, "No param");
                        return;
                    }
                    Dbug.e(TAG, "TF state:" + info);
                    // When the card is reported online, app-side recording stops. Otherwise an
                    // ongoing device recording with state 1 loses its timer UI.
                    if ("1".equals(info.getParams().get("online"))) {
                        // 处于APP端录像时，将停止录像
                        Dbug.e(TAG, "TF state online ");
                        stopLocalRecording();
                    } else {
                        if (recordStatus == 1) {
                            hideVideoUI();
                        }
                    }
                    break;
                case "OPEN_PULL_RT_STREAM":
                    // Clears the saved auto-rear-camera flag for this device UUID when it is set.
                    if (PreferencesHelper.getSharedPreferences(mApplication)
                            .getBoolean(AppUtils.getAutoRearCameraKey(mApplication.getDeviceUUID()), false)) {
                        PreferencesHelper.putBooleanValue(mApplication,
                                AppUtils.getAutoRearCameraKey(mApplication.getDeviceUUID()), false);
                    }
                    Dbug.i(TAG, "port : " + 2225 + ", Open result:" + info);
                    // Handles only the first reply after an accepted open command;
                    // isSentOpenRtsCmd is cleared just below.
                    if (!isSentOpenRtsCmd) {
                        Dbug.w(TAG, "Please don't do it again.");
                        return;
                    }
                    isSentOpenRtsCmd = false;
                    if (info.getParams() == null) return;
                    // Variables declared here stay in scope in the OPEN_RT_STREAM case below,
                    // which assigns them again; camera type 2 selects the rear rates.
                    int cameraType = 2;
                    width = height = 0;
                    String w = info.getParams().get("w");
                    String h = info.getParams().get("h");
                    String format = info.getParams().get("format");
                    // Example: w "640" gives 640, while "" or "-1" fails the check and leaves
                    // width 0.
                    if (!TextUtils.isEmpty(w) && TextUtils.isDigitsOnly(w))
                        width = Integer.valueOf(w);
                    if (!TextUtils.isEmpty(h) && TextUtils.isDigitsOnly(h))
                        height = Integer.valueOf(h);
                    if (!TextUtils.isEmpty(format) && TextUtils.isDigitsOnly(format)) {
                        int type = Integer.valueOf(format);
                        mApplication.getDeviceDesc().setVideoType(type);
                    }
                    /**网络模式*/
                    if (mApplication.getDeviceDesc().getNetMode() == 1 || mRealtimeStream == null)
                        createStream(1, 2225);
                    mRealtimeStream.setResolution(width, height);
                    if (isVRMode) {
                        mJpegView2.setVisibility(View.VISIBLE);
                    }
                    if (cameraType == 1) {
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
                    } else {
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
                    }
                    // An open reply ends the retry loop that onError started.
                    mHandler.removeCallbacks(reOpenRTS);
                    if (isSwitchCamera) {
                        isSwitchCamera = false;
                    }
                    return;
                // Same steps as the pull case, but for camera type 1: local port 2224 and the
                // front frame and sample rates.
                case "OPEN_RT_STREAM":
                    Dbug.i(TAG, "port : " + 2224 + ", Open result:" + info);
                    if (!isSentOpenRtsCmd) {
                        Dbug.w(TAG, "Please don't do it again.");
                        return;
                    }
                    isSentOpenRtsCmd = false;
                    if (info.getParams() == null) return;
                    cameraType = 1;
                    width = height = 0;
                    w = info.getParams().get("w");
                    h = info.getParams().get("h");
                    format = info.getParams().get("format");
                    if (!TextUtils.isEmpty(w) && TextUtils.isDigitsOnly(w))
                        width = Integer.valueOf(w);
                    if (!TextUtils.isEmpty(h) && TextUtils.isDigitsOnly(h))
                        height = Integer.valueOf(h);
                    if (!TextUtils.isEmpty(format) && TextUtils.isDigitsOnly(format)) {
                        int type = Integer.valueOf(format);
                        mApplication.getDeviceDesc().setVideoType(type);
                    }
                    if (mApplication.getDeviceDesc().getNetMode() == 1 || mRealtimeStream == null)
                        createStream(1, 2224);
                    mRealtimeStream.setResolution(width, height);
                    if (isVRMode) {
                        mJpegView2.setVisibility(View.VISIBLE);
                    }
                    if (cameraType == 1) {
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getFrontRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getFrontSampleRate());
                    } else {
                        mRealtimeStream.setFrameRate(mApplication.getDeviceSettingInfo().getRearRate());
                        mRealtimeStream.setSampleRate(mApplication.getDeviceSettingInfo().getRearSampleRate());
                    }
                    mHandler.removeCallbacks(reOpenRTS);
                    if (isSwitchCamera) {
                        isSwitchCamera = false;
                    }
                    return;
                case "CLOSE_RT_STREAM":
                case "CLOSE_PULL_RT_STREAM":
                    // A confirmed close during a camera switch triggers the reopen, which reads
                    // the camera type again from the settings.
                    if (info.getParams() != null && "1".equals(info.getParams().get("status"))) {
                        if (isSwitchCamera) {
                            openRTS();
                        }
                    }
                    break;
                case "PULL_VIDEO_STATUS":
                    if (info.getParams() == null) return;
                    Dbug.w(TAG, "PULL_VIDEO_STATUS >>>>>>>>>>>>>>>>>>>>>>>");
                    if (mHandler == null) return;
                    // Waits DELAY_TIME ms. If the device has no rear view but the rear stream is
                    // playing, the stream is closed and reopened 250 ms later, then the record
                    // state and camera type are resynced.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!mApplication.getDeviceSettingInfo().isExistRearView()) {
                                Dbug.w(TAG, "is playing " + isPlaying() + ", mCameraType=" + mCameraType);
                                if (isPlaying() && mCameraType == 2) {
                                    closeRTS();
                                    if (mHandler == null) return;
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            openRTS();
                                        }
                                    }, 250);
                                }
                            }
                            syncDeviceState();
                        }
                    }, DELAY_TIME);
                    return;
            }
        }

    };

    /**
     * Copies record state and camera type from DeviceSettingInfo. handlerVideoUI runs only when
     * the record state changes, so unchanged syncs do not restart the timer.
     */
    private void syncDeviceState() {
        DeviceSettingInfo info = mApplication.getDeviceSettingInfo();
        if (info != null) {
            if (recordStatus != info.getRecordState()) {
                recordStatus = info.getRecordState();
                handlerVideoUI();
            }
            if (mCameraType != info.getCameraType()) {
                mCameraType = info.getCameraType();
            }
        }
    }

    /**
     * Reposts itself every 2000 ms. An open notify or onDetach's removeCallbacksAndMessages stops
     * it; openRTS returns early while a stream is receiving.
     */
    Runnable reOpenRTS = new Runnable() {
        @Override
        public void run() {
            openRTS();
            mHandler.postDelayed(this, 2000);
        }
    };

    /**
     * Delay in ms for the photo and video button messages and for the PULL_VIDEO_STATUS resync.
     */
    private static final int DELAY_TIME = 100;
    private Runnable updateUIFromDev = new Runnable() {
        @Override
        public void run() {
            syncDeviceState();
        }
    };

    /**
     * Sends the open command with format, camera, resolution and frame rate. The stream object is
     * created in the reply callback for net mode 0, and in the OPEN_* notify handler for mode 1.
     */
    private void openRTS() {
        if (isPlaying()) {
            Dbug.e(TAG, "It is playing, please stop it first.");
            return;
        }
        int videoFormat = AppUtils.getRtsFormat();
        int camera = mApplication.getDeviceSettingInfo().getCameraType();
        // Index 0 is passed as width and index 1 as height.
        int[] resolution = AppUtils.getRtsResolution(AppUtils.getStreamResolutionLevel());
        Dbug.e(TAG, "open rts........... front=" + (camera == 1)
                + ", h264 " + ((videoFormat == 1)));
        ClientManager.getClient().tryToOpenRTStream(camera,
                videoFormat,
                resolution[0],
                resolution[1],
                getVideoRate(camera), new SendResponse() {
                    @Override
                    public void onResponse(Integer code) {
                        if (code != 1) {
                            Dbug.e(TAG, "Send failed!!!");
                        } else {
                            // The notify handlers check this flag, so an open notify without an
                            // accepted command is ignored.
                            isSentOpenRtsCmd = true;
                            int mode = mApplication.getDeviceDesc().getNetMode();
                            Dbug.e(TAG, "open rts mode " + mode);
                            if (mode == 0) {
                                createStream(mode, 2229);
                            }
                        }
                    }
                });
    }

    /**
     * Camera type 2 reads the rear rate and any other type the front rate; without settings it
     * falls back to 30.
     */
    private int getVideoRate(int cameraType) {
        DeviceSettingInfo info = MainApplication.getInstance().getDeviceSettingInfo();
        if (info != null) {
            return cameraType == 2 ? info.getRearRate() : info.getFrontRate();
        } else {
            return 30;
        }
    }

    /**
     * Accepts net modes 0 and 1 only. The RealtimeStream is built once and reused, and its socket
     * is created only while it is not receiving. Mode 0 also passes the device address, and the
     * timeout is 5 * 1000 = 5000 ms.
     */
    private void createStream(int mode, int localPort) {
        if (mode != 0 && mode != 1) {
            Dbug.e(TAG, "Create stream failed!!!");
            return;
        }
        if (mRealtimeStream == null) {
            Dbug.w(TAG, "createStream==========mode=" + mode);
            mRealtimeStream = new RealtimeStream(mode);
            // The listener is attached when the stream is created; closeRTS detaches it before
            // release.
            mRealtimeStream.registerStreamListener(realtimePlayerListener);
        }
        Dbug.i(TAG, "Net mode=" + mode + ", is receiving " + mRealtimeStream.isReceiving());
        if (!mRealtimeStream.isReceiving()) {
            if (mode == 0) {
                mRealtimeStream.create(localPort, ClientManager.getClient().getAddress());
            } else {
                mRealtimeStream.create(localPort);
            }
            mRealtimeStream.setSoTimeout(5 * 1000);
            mRealtimeStream.useDeviceTimestamp(true);
            mRealtimeStream.configure(6666, 1234);
        } else {
            Dbug.w(TAG, "stream not receiving");
        }
    }

    /**
     * The close command goes to the device only while playing or switching camera, and it uses the
     * camera type in settings. Local teardown always runs. Recording is stopped before the stream
     * is closed, and mRealtimeStream is released and nulled so isPlaying returns false afterwards.
     */
    private void closeRTS() {
        Dbug.e(TAG, "close rts................");
        if (isPlaying() || isSwitchCamera) {
            int camera = mApplication.getDeviceSettingInfo().getCameraType();
            Dbug.i(TAG, "cameraType = " + camera);
            ClientManager.getClient().tryToCloseRTStream(camera, new SendResponse() {
                @Override
                public void onResponse(Integer code) {
                    if (code != 1) {
                        Dbug.e(TAG, "Send failed!!!");
                    }
                }
            });
        }
        stopLocalRecording();
        if (mVideoCapture != null) {
            mVideoCapture.destroy();
            mVideoCapture = null;
        }
        if (mRealtimeStream != null) {
            mRealtimeStream.close();
            mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
            mRealtimeStream.release();
            mRealtimeStream = null;
        }
    }

    /**
     * False after closeRTS, because that nulls mRealtimeStream.
     */
    private boolean isPlaying() {
        return mRealtimeStream != null && mRealtimeStream.isReceiving();
    }

    /**
     * Receives stream data. Video is drawn only when the device video type is 0; audio goes to the
     * local recorder.
     */
    private OnRealTimeListener realtimePlayerListener = new OnRealTimeListener() {
        @Override
        public void onVideo(int type, int feq, byte[] videoData, long timestamp, long timestamp_v) {
            if (mApplication.getDeviceDesc().getVideoType() == 0) {
                if (mJpegView != null) {
                    // A pending capture saves the current view to the app's "record" folder under
                    // a generated photo name, and then the flag is cleared.
                    if (isCapturePrepared) {
                        isCapturePrepared = false;
                        String photoDir = AppUtils.getAppStoragePath(MainApplication.getInstance(), "record", false);
                        photoDir += File.separator + AppUtils.getLocalPhotoName();
                        mJpegView.savePicture(photoDir, scanFilesHelper);
                    }
                    if (mJpegView.getVisibility() == View.VISIBLE) {
                        mJpegView.drawBitmap(videoData);
                    }
                }
                // In VR mode the same frame is drawn into the second view too.
                if (isVRMode && mJpegView2 != null && mJpegView2.getVisibility() == View.VISIBLE) {
                    mJpegView2.drawBitmap(videoData);
                }
            }
        }

        @Override
        public void onAudio(int type, int feq, byte[] audioData, long timestamp, long timestamp_a) {
            // Audio is written only after the recorder reports prepared; write failures are logged
            // and recording goes on.
            if (mRecordVideo != null && isRecordPrepared) {
                if (!mRecordVideo.write(type, audioData)) {
                    Dbug.e(TAG, "Write audio failed");
                }
            }
        }

        @Override
        public void onStateChanged(int state) {
            Dbug.e(TAG, "onStateChanged:state=" + state);
            switch (state) {
                case 1:
                case 2:
                    if (isSwitchCamera) {
                        isSwitchCamera = false;
                    }
                    break;
                case 5:
                    if (isPause) return;
                    openRTS();
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onError(int code, String info) {
            Dbug.e(TAG, "code=" + code + ", message=" + info);
            if (isSwitchCamera) {
                return;
            }
            closeRTS();
            if (isPause) return;
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    openRTS();
                    mHandler.removeCallbacks(reOpenRTS);
                    mHandler.postDelayed(reOpenRTS, 2000);
                }
            }, 1000);
        }

    };

    @Override
    public void onStop() {
        super.onStop();
        cleanStatus();
    }

    /**
     * Undoes session state when the fragment stops. It toggles out of control mode, unregisters
     * the receiver and notify listener, turns gravity mode off, ends voice recognition, and stops
     * music unless the adapter's voice-control flag is set.
     */
    public void cleanStatus() {
        if (!isToBrowseFile) {
            // updateModeUI toggles, so it is called only while control mode is on, so that the
            // call turns it off.
            if (mFlyController != null && mFlyController.isControlMode()) {
                updateModeUI();
            }
            if (mReceiver != null) {
                MainApplication.getInstance().unregisterReceiver(mReceiver);
                mReceiver = null;
            }
            ClientManager.getClient().unregisterNotifyListener(onNotifyResponse);
        }
        // Resets gravity input on the model and on both rockers.
        if (null != mFlyController) {
            mFlyController.setGravitySensor(false);
            model.unRegisterListener();
            rvVertical.setIsGravityMode(false);
            rvHorizontal.setFixHeight(true);
            rvHorizontal.setIsGravityMode(false);
            adapter.setWeightMode(false);
        }
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
        // The recognizer is stopped, cancelled and nulled, so voiceControl builds a new one next
        // time.
        if (voiceRecognizer != null) {
            if (voiceRecognizer.isVoiceMode()) {
                voiceRecognizer.stopVoice();
                btVoice.setImageResource(R.drawable.drawable_voice_icon);
                tvVoice.setVisibility(View.GONE);
            }
            voiceRecognizer.cancel(true);
            voiceRecognizer.shutupTask();
            voiceRecognizer = null;
        }
        if (null != adapter && !adapter.isVoiceControl()) {
            // 停止播放音乐
            getActivity().getApplicationContext().stopService(intent);
        }
    }

    /**
     * Final teardown. The handler queue is cleared before closeRTS so no queued reopen, retry or
     * button message runs afterwards. Timers, views, the file scanner, the gravity listener and
     * VideoModel recording are released.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (getActivity() != null && mReceiver != null) {
            getActivity().getApplicationContext().unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        deviceVideoTime = 0;
        deviceCarTime = 0;
        if (myTimer != null) {
            myTimer.stopTimer();
            myTimer = null;
        }
        if (carTimer != null) {
            stopCarTimer();
        }
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
        closeRTS();
        if (mJpegView != null) {
            mJpegView.release();
        }
        if (mJpegView2 != null) {
            mJpegView2.release();
        }
        if (scanFilesHelper != null) {
            scanFilesHelper.release();
            scanFilesHelper = null;
        }
        if (model != null) {
            model.unRegisterListener();
        }
        if (videoModel.isRecording()) {
            videoModel.stopRecorder();
        }
        System.gc();
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        if (getActivity() == null) return;
        // Click sound for every button except emergency stop, and none while the adapter's
        // voice-control flag is set.
        if (!adapter.isVoiceControl() && view.getId() != R.id.view_control_device_emergency_stop) {
            // 播放点击按键时音效
            SoundUtils.dingSound(getActivity(), R.raw.touch);
        }

        switch (view.getId()) {
            // 拍照
            case R.id.view_control_device_take_photo:
                if (!ClientManager.getClient().isConnected()) {
                    showShortToast(R.string.connect_device_tip);
                    return;
                }

                // A local recording in progress blocks photos.
                if (isRecordPrepared) {
                    showShortToast(R.string.taking_video_error);
                    return;
                }
                // Taps within 500 ms are dropped, and a pending message is replaced, so a burst of
                // taps leads to one MSG_TAKE_PHOTO.
                if (BufChangeHex.isFastDoubleClick(500)) {
                    return;
                }
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_TAKE_PHOTO);
                    mHandler.sendEmptyMessageDelayed(MSG_TAKE_PHOTO, DELAY_TIME);
                }
                break;

            // 摄像
            case R.id.view_control_device_record:
                if (!ClientManager.getClient().isConnected()) {
                    showShortToast(R.string.connect_device_tip);
                    return;
                }

                // Record taps within 1000 ms are dropped before the delayed MSG_TAKE_VIDEO is
                // posted.
                if (BufChangeHex.isFastDoubleClick(1000)) {
                    return;
                }
                if (mHandler != null) {
                    mHandler.removeMessages(MSG_TAKE_VIDEO);
                    mHandler.sendEmptyMessageDelayed(MSG_TAKE_VIDEO, DELAY_TIME);
                }
                break;

            // 急停
            case R.id.view_control_device_emergency_stop:
                // When not yet stopped, the skid sound plays and is stopped 1000 ms later.
                // setEmergencyStop runs in both cases and gets the button view.
                if (!mFlyController.isEmergencyStop()) {
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (!adapter.isVoiceControl()) {
                                SoundUtils.stopStopSound();
                            }
                        }
                    }, 1000);
                    if (!adapter.isVoiceControl()) {
                        SoundUtils.stopSound(getActivity(), R.raw.skid);
                    }
                }
                mFlyController.setEmergencyStop((ImageView) view);
                break;

            // These buttons pass their own view to FlyController, which handles the action.
            case R.id.view_control_device_left_forward:
                mFlyController.setLeftForward((ImageView) view);
                break;

            case R.id.view_control_device_right_forward:
                mFlyController.setRightForward((ImageView) view);
                break;

            case R.id.view_control_device_snake_forward:
                mFlyController.setSnakeForward((ImageView) view);
                break;

            case R.id.view_control_device_snake_backward:
                mFlyController.setSnakeBackward((ImageView) view);
                break;

        }
    }

    /**
     * The vertical rocker sets the accelerator as (y / distance) * halfLen + 128. Example: power
     * 14 gives halfLen 127, and y = -distance/2 gives (int) -63.5 = -63, so 65 is sent. The guide
     * rotation is then |-0.5 * 135| = 67.5 degrees.
     */
    @Override
    public void onMove(RockerView rockerView, float x, float y, int distance) {
        if (rockerView == rvVertical) {
            int halfLen = getHalfLen();

            int value = (int) ((y / distance) * halfLen) + 128;
            mFlyController.setControlAccelerator(value);

            float guideRotate = Math.abs((y / distance) * (y >= 0 ? 265 : 135));
            imGuide.setRotation(guideRotate);

            // The gear image follows the sign of y: neutral at 0, one image for negative and
            // another for positive.
            if (y == 0) {
                imGear.setImageResource(R.mipmap.cambio_state);
            } else if (y < 0) {
                imGear.setImageResource(R.mipmap.cambio_state_r);
            } else if (y > 0) {
                imGear.setImageResource(R.mipmap.cambio_state_d);
            }
        }

        if (rockerView == rvHorizontal) {
            // Turn = (int)(-x / distance * 127) + 128. Example: x = distance gives 1 and x =
            // -distance gives 255.
            float ratio = (-x / distance);
            int turnValue = (int) (ratio * 127) + 128;
            mFlyController.setControlTurn(turnValue);
            // getTouchY() == 1 rotates the wheel by x / distance * 180; otherwise it uses ratio *
            // 180, the opposite direction.
            if (rvHorizontal.getTouchY() == 1) {
                imWheel.setRotation(x / distance * 180);
            } else {
                imWheel.setRotation(ratio * 180);
            }
        }

    }

    /**
     * Accelerator half range per power level: 4 gives 60, 14 gives 127, and any other value gives
     * 40.
     */
    private int getHalfLen() {
        switch (DeviceJLFragment.currPower) {
            case 4:
                return 60;
            case 14:
                return 127;
            default:
                return 40;
        }
    }

    @Override
    public void onFinish(RockerView rockerView) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 2001 drops the saved browse intent when its result returns.
        if (requestCode == 2001 && toBrowseFileIntent != null) {
            toBrowseFileIntent = null;
        }
    }

    private Intent toBrowseFileIntent;

    /**
     * Registered in registerBroadcastReceiver. It handles RSSI changes, device connection and
     * fake-resolution updates.
     */
    private class DeviceBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (getActivity() == null || intent == null) return;
            String action = intent.getAction();
            switch (action) {
                case WifiManager.RSSI_CHANGED_ACTION:
                    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
                    if (wifiInfo != null) {
                        // Shown without the sign: an RSSI of -55 is displayed as "55".
                        int rssi = wifiInfo.getRssi();
                        // 显示信号强度
                        tvWifi.setText(String.valueOf(-rssi));
                    }
                    break;

                case "com.mitabex.wificar_connect_device":
                    // On connection it asks for the record state, sends the time watermark flag as
                    // false, and opens the stream.
                    ClientManager.getClient().tryToRequestRecordState(new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if (code != 1) {
                                Dbug.e(TAG, "Send failed!!!");
                            }
                        }
                    });
                    ClientManager.getClient().tryToSetTimeWatermark(false, new SendResponse() {
                        @Override
                        public void onResponse(Integer code) {
                            if (code != 1) {
                                Dbug.e(TAG, "Send failed!!!");
                            }
                        }
                    });
                    openRTS();
                    break;
                case "com.mitabex.wificar_fake_resolution":
                    setResolution(mApplication.getFakeResolutionNumber());
                    break;
            }
        }

    }

    /**
     * Toggles between browse mode and control mode. The adapter flag is flipped on its own, so it
     * must stay in step with mFlyController. Leaving control mode cancels the track animation.
     * Entering it sends neutral accelerator and turn 128 before the controller is enabled.
     */
    private void updateModeUI() {
        // The mode is read before anything changes, so true here means control mode is being
        // turned off.
        final boolean isControlMode = mFlyController.isControlMode();
        adapter.setControlMode(!adapter.isControlMode());
        adapter.notifyDataSetChanged();
        Dbug.e(TAG, "isControlMode=" + isControlMode);
        if (isControlMode) {// 返回浏览模式
            if (LayoutControlMode.getVisibility() != View.GONE) {
                LayoutControlMode
                        .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                R.anim.fade_out));
                LayoutControlMode.setVisibility(View.GONE);
            }
            if (animator != null)
                animator.cancel();

                // Browse mode restores the plain background on both halves.
                ivBg.setImageResource(R.mipmap.bg_main_device);
                ivBg2.setImageResource(R.mipmap.bg_main_device);

            mFlyController.setController(false);
        } else {// 进入遥控模式
            if (LayoutControlMode.getVisibility() != View.VISIBLE) {
                LayoutControlMode
                        .setAnimation(AnimationUtils.loadAnimation(getActivity(),
                                R.anim.fade_in));
                LayoutControlMode.setVisibility(View.VISIBLE);
            }
            if (isRightHandMode) {
                showShortToast(R.string.right_hand_mode);
            }
            ivBg.setImageResource(R.mipmap.bg_main_device_control);
            ivBg2.setImageResource(R.mipmap.bg_main_device_control);

            // Neutral accelerator and turn are sent before the controller is switched on.
            mFlyController.setControlAccelerator(128);
            mFlyController.setControlTurn(128);
            mFlyController.setController(true);
        }
    }

    /**
     * Needs a non-null carTimer. It stops it, resets the count and nulls it, so onActivityCreated
     * can start a new one.
     */
    private void stopCarTimer() {
        carTimer.stopTimer();
        deviceCarTime = 0;
        carTimer = null;
        tvTimer.setText(getString(R.string.default_time_format));
    }

    private MyTimer carTimer;

    /**
     * Normal and split-screen top-bar lists. initScreen picks one of them based on isVRMode.
     */
    ArrayList<String> topList = new ArrayList<>();
    ArrayList<String> topListVRMode = new ArrayList<>();

    /**
     * Fills both lists from string arrays and maps tab labels to icons by comparing localized
     * strings. Tabs that match no label get no icon, and the control-mode icon reflects the mode
     * at build time.
     */
    private void initListView() {
        String[] res = getResources().getStringArray(R.array.device_top_list_var_mode);
        topListVRMode.clear();
        Collections.addAll(topListVRMode, res);

        if (getActivity() != null) {
            res = getResources().getStringArray(R.array.device_top_list);
            topList.clear();
            Collections.addAll(topList, res);
            Map<String, Integer> iconMap = new HashMap<String, Integer>();
            int resId;
            for (String tab : topList) {
                if (TextUtils.isEmpty(tab)) continue;
                if (tab.equals(getString(R.string.tab_back))) {
                    resId = R.drawable.drawable_back_icon;
                } else if (tab.equals(getString(R.string.tab_take_photo))) {
                    resId = R.drawable.drawable_take_photo;
                } else if (tab.equals(getString(R.string.tab_record_video))) {
                    resId = R.drawable.drawable_video;
                } else if (tab.equals(getString(R.string.tab_power))) {
                    resId = R.drawable.drawable_power_yellow;
                } else if (tab.equals(getString(R.string.tab_control_mode))) {
                    if (mFlyController != null && mFlyController.isControlMode()) {
                        resId = R.drawable.drawable_control_model_on;
                    } else {
                        resId = R.drawable.drawable_control_model;
                    }
                } else if (tab.equals(getString(R.string.tab_turn_180))) {
                    resId = R.drawable.drawable_turn_screen_icon;
                } else if (tab.equals(getString(R.string.tab_VR_mode))) {
                    resId = R.drawable.drawable_splitscreen_on;
                } else if (tab.equals(getString(R.string.tab_gravity_sensor))) {
                    resId = R.drawable.drawable_gravity_icon;
                } else if (tab.equals(getString(R.string.tab_voice_control))) {
                    resId = R.drawable.drawable_voice_icon;
                } else if (tab.equals(getString(R.string.tab_track_mode))) {
                    resId = R.drawable.drawable_track_icon;
                } else if (tab.equals(getString(R.string.tab_light_control))) {
                    resId = R.drawable.drawable_voice_control;
                } else {
                    resId = -1;
                }
                if (resId != -1) {
                    iconMap.put(tab, resId);
                }
                // Put inside the loop, so the same key is overwritten on each pass and leaves one
                // entry.
                iconMap.put(getString(R.string.tab_turn_back), R.mipmap.icon_splitscreen_off);
            }
            adapter = new TopListViewAdapter(getContext(), topList, iconMap);
            topListView.setAdapter(adapter);
        }
    }

    /**
     * Static, so it is shared by every instance. The power tab toggles it between 4 and 14; it
     * defaults to 14 and initFixHeight reloads it from "power_key".
     */
    public static int currPower = 14;

    @Override
    public void onPause() {
        super.onPause();
        // isPause is set before closeRTS so that stream callbacks caused by the close do not
        // reopen it.
        isPause = true;
        // Until initFixHeight runs again, getHalfLen returns 60.
        currPower = 4;
        if (animator != null)
            animator.cancel();
        if (!isToBrowseFile) {
            closeRTS();
            if (mRealtimeStream != null) {
                mRealtimeStream.unregisterStreamListener(realtimePlayerListener);
                mRealtimeStream.release();
                mRealtimeStream = null;
            }
        }
    }

    /**
     * Dispatches top-bar taps by comparing the item text with localized tab labels; unmatched
     * items show the no-function tip.
     */
    private OnItemClickListener OnTopItemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position,
                                long id) {
            String item = (String) adapter.getItem(position);
            if (TextUtils.isEmpty(item)) return;
            if (!item.equals(getString(R.string.tab_back)) && !adapter.isVoiceControl()) {
                SoundUtils.dingSound(getActivity(), R.raw.touch);
            }
            if (item.equals(getString(R.string.tab_back))) {// 返回
                if (!adapter.isVoiceControl()) {
                    SoundUtils.dingSound(getActivity(), R.raw.notice);
                }
                getActivity().onBackPressed();
            } else if (item.equals(getString(R.string.tab_control_mode))) {// 控制模式
                updateModeUI();
            } else if (item.equals(getString(R.string.tab_power))) {// 动力
                // 4 switches to 14 and 14 switches to 4, updating the icon and adapter; the result
                // is saved to "power_key".
                switch (currPower) {
                    case 4:
                        ((ImageView) view).setImageResource(R.drawable.drawable_power_yellow);
                        adapter.setCurrPower(DeviceJLFragment.currPower = 14);
                        PreferencesHelper.putIntValue(getActivity(), "power_key", DeviceJLFragment.currPower);
                        break;
                    case 14:
                        ((ImageView) view).setImageResource(R.drawable.drawable_power_icon);
                        adapter.setCurrPower(DeviceJLFragment.currPower = 4);
                        break;
                }
                PreferencesHelper.putIntValue(getActivity(), "power_key", DeviceJLFragment.currPower);
            } else if (item.equals(getString(R.string.tab_turn_180))// 翻转180°
                    ) {
                // Flips the picture, stores the state in "has_turn_screen", and copies it to the
                // second view.
                if (mJpegView == null) return;
                mJpegView.setTurnBitmap(!mJpegView.getTurnBitmap());
                mJpegView.setInitTurnBitmap(mJpegView.getTurnBitmap());
                PreferencesHelper.putBooleanValue(getActivity(), "has_turn_screen", mJpegView.getTurnBitmap());
                if (mJpegView2 != null) {
                    mJpegView2.setTurnBitmap(mJpegView.getTurnBitmap());
                    mJpegView2.setInitTurnBitmap(mJpegView.getTurnBitmap());
                }
            } else if (item.equals(getString(R.string.tab_VR_mode))) {// 分屏模式
                // Turning split screen off hides the second view. Turning it on shows the second
                // view only for video type 0, leaves control mode and disables gravity input.
                if (isVRMode) {
                    mJpegView2.setVisibility(View.GONE);
                        ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
                        ivBg2.setVisibility(View.GONE);
                    adapter.setVRMode(false);
                    adapter.notifyDataSetChanged();
                    isVRMode = false;
                } else {
                    if (mApplication.getDeviceDesc().getVideoType() == 0) {
                        mJpegView2.setInitTurnBitmap(mJpegView.getTurnBitmap());
                        mJpegView2.setVisibility(View.VISIBLE);
                    }
                        ivBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        ivBg2.setVisibility(View.VISIBLE);

                    if (mFlyController.isControlMode()) {
                        updateModeUI();
                    }
                    adapter.setVRMode(true);
                    adapter.notifyDataSetChanged();
                    isVRMode = true;
                    if (mFlyController.isGravitySensor()) {
                        mFlyController.setGravitySensor(false);
                        model.unRegisterListener();
                        rvVertical.setIsGravityMode(false);
                        rvHorizontal.setIsGravityMode(false);
                    }
                }
            } else if (item.equals(getString(R.string.tab_gravity_sensor))) {// 重力感应
                // Gravity mode needs control mode. Turning it off re-centres both rockers and
                // sends neutral 128 values.
                if (!mFlyController.isControlMode()) {
                    showShortToast(R.string.device_no_control_mode);
                    return;
                }
                mFlyController.setGravitySensor(!mFlyController.isGravitySensor());
                if (mFlyController.isGravitySensor()) {
                    ((ImageView) view).setImageResource(R.drawable.drawable_gravity_yellow);
                    model.registerSensorListener();
                    rvVertical.setIsGravityMode(true);
                    rvHorizontal.setIsGravityMode(true);
                    adapter.setWeightMode(true);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.drawable_gravity_icon);
                    model.unRegisterListener();
                    rvVertical.setIsGravityMode(false);
                    rvVertical.setFixHeight(true);
                    rvHorizontal.setIsGravityMode(false);
                    rvHorizontal.setFixHeight(true);
                    imWheel.setRotation(0);
                    adapter.setWeightMode(false);
                    mFlyController.setControlAccelerator(128);
                    mFlyController.setControlTurn(128);
                }
            } else if (item.equals(getString(R.string.tab_voice_control)) // 语音控制
                    ) {
                // The view is saved before the mode check because voiceControl updates its icon
                // after the permission is granted.
                btVoice = (ImageView) view;
                if (!mFlyController.isControlMode()) {
                    showShortToast(R.string.device_no_control_mode);
                    return;
                }

                voicePermissions();
            } else if (item.equals(getString(R.string.tab_track_mode))) { // 轨迹模式
                if (!mFlyController.isControlMode()) {
                    showShortToast(R.string.device_no_control_mode);
                    return;
                }
                // Track mode swaps the rocker panel for the drawing panel; leaving it also cancels
                // the icon animation.
                if (!mFlyController.isTrackMode()) {
                    ((ImageView) view).setImageResource(R.drawable.drawable_track_yellow);
                    layoutControlRightRocker.setVisibility(View.GONE);
                    layoutControlRightDraw.setVisibility(View.VISIBLE);
                    mFlyController.setTrackMode(true);
                } else {
                    ((ImageView) view).setImageResource(R.drawable.drawable_track_icon);
                    layoutControlRightRocker.setVisibility(View.VISIBLE);
                    layoutControlRightDraw.setVisibility(View.GONE);
                    if (animator != null) {
                        animator.cancel();
                    }
                    mFlyController.setTrackMode(false);
                }
            } else if (item.equals(getString(R.string.tab_light_control))) {
                // Toggles the voice-control flag, saved as "key_music_voice". When set, the music
                // service stops and click sounds are muted; when cleared, music restarts.
                PreferencesHelper.putBooleanValue(getActivity(), "key_music_voice", !adapter.isVoiceControl());
                adapter.setVoiceControl(!adapter.isVoiceControl());
                adapter.notifyDataSetChanged();
                // 停止播放音乐
                if (adapter.isVoiceControl()) {
                    getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(), MusicService.class));
                } else {// 不关灯时开启音乐
                    startMusicService();
                }
            } else {
                showShortToast(R.string.no_function_tip);
            }
        }

    };

    private VoiceRecognizer voiceRecognizer;

    /**
     * Permission request code 2 leads to voiceControl through permissionSuccess.
     */
    private void voicePermissions() {
        requestPermission(new String[]{Manifest.permission.RECORD_AUDIO}, 2);
    }

    /**
     * Builds and starts the recognizer on first use, then toggles voice mode. Turning it off shuts
     * down and nulls the recognizer, so the next call builds a new one. Music pauses during voice
     * mode unless the voice-control flag is set.
     */
    private void voiceControl() {
        if (voiceRecognizer == null) {
            voiceRecognizer = new VoiceRecognizer(this);
            voiceRecognizer.setOnVoiceListener(this);
            voiceRecognizer.execute();
        }
        if (!voiceRecognizer.isVoiceMode()) {
            btVoice.setImageResource(R.drawable.drawable_voice_yellow);

            voiceRecognizer.startVoice();
            tvVoice.setVisibility(View.VISIBLE);
            if(!adapter.isVoiceControl()) {
                getActivity().getApplicationContext().stopService(new Intent(getActivity().getApplicationContext(), MusicService.class));
            }
            rvVertical.setVoiceOpen(false);
        } else {
            btVoice.setImageResource(R.drawable.drawable_voice_icon);

            voiceRecognizer.stopVoice();
            voiceRecognizer.shutupTask();
            voiceRecognizer.cancel(true);
            voiceRecognizer = null;
            tvVoice.setVisibility(View.GONE);
            if(!adapter.isVoiceControl()) {
                startMusicService();
            }
            rvVertical.setVoiceOpen(true);
        }
    }

    /**
     * Request codes: 0 takes a local photo, 1 starts local recording, 2 toggles voice control.
     */
    @Override
    public void permissionSuccess(int requestCode) {
        super.permissionSuccess(requestCode);
        switch (requestCode) {
            case 0:
                startLocalTaking();
                break;
            case 1:
                startLocalRecording();
                break;
            case 2:
                voiceControl();
                break;
        }
    }

    /**
     * The photo is saved by onVideo from the next MJPEG frame; this only sets the flag and plays
     * the shutter sound.
     */
    private void startLocalTaking() {
        isCapturePrepared = true;
        SoundUtils.shootSound(getActivity());
    }

    /**
     * Does nothing while a recorder exists. The recorder's callbacks set isRecordPrepared and show
     * the UI, or hide the UI and stop recording on stop or error.
     */
    private void startLocalRecording() {
        if (mRecordVideo == null) {
            mRecordVideo = new VideoRecord();
            mRecordVideo.setVideoModel(videoModel);
            mRecordVideo.setMp4Record(mJpegView, true, fakeResolutionType, DeviceJLFragment.this);// 初始化参数
            mRecordVideo.prepare(new OnRecordStateListener() {

                @Override
                public void onPrepared() {
                    isRecordPrepared = true;
                    showVideoUI();
                }

                @Override
                public void onStop() {
                    hideVideoUI();
                    stopLocalRecording();
                }

                @Override
                public void onError(String info) {
                    Dbug.e(TAG, "Record error:" + info);
                    hideVideoUI();
                    stopLocalRecording();
                }

                @Override
                public void onCompletion(String fileInfo) {
                }

            });
        }
    }

    /**
     * Closes the recorder and scans its file so it shows up in media listings. With no recorder it
     * still resets the button, the prepared flag and the view's resolution flag.
     */
    private void stopLocalRecording() {
        if (mRecordVideo != null) {
            mRecordVideo.close();
            scanFilesHelper.scanFiles(mRecordVideo.getCurrentFilePath());
            mRecordVideo = null;
        }
        imRecord.setImageResource(R.drawable.drawable_video);
        isRecordPrepared = false;
        mJpegView.setSetResolution(false);
    }

    /**
     * Only state 1 shows the recording UI; 0 and 2 hide it.
     */
    private void handlerVideoUI() {
        if (recordStatus == 1) {
            showVideoUI();
        } else {
            hideVideoUI();
        }
    }

    /**
     * Starts a timer from 0 only when none exists, so repeated calls keep the running count.
     */
    private void showVideoUI() {
        if (myTimer == null) {
            myTimer = new MyTimer(mHandler, MSG_UPDATE_RECORDING_UI);
            myTimer.setTimer(0);
            myTimer.start();
        }
        imRecord.setImageResource(R.drawable.drawable_video_yellow);
    }

    /**
     * The timer text and flashing dot are hidden only when a timer existed; the button icon resets
     * in both cases.
     */
    private void hideVideoUI() {
        if (myTimer != null) {
            myTimer.stopTimer();
            myTimer = null;
            AnimatorUtils.stopFlick(ivViewRecordFlag);
            tvViewTimer.setVisibility(View.GONE);
        }
        imRecord.setImageResource(R.drawable.drawable_video);
    }


    /**
     * Restores power level (default 14) and the voice-control flag from preferences, and starts
     * the music when the flag is false.
     */
    public void initFixHeight() {
        currPower = PreferencesHelper.getSharedPreferences(getActivity()).getInt("power_key", 14);
        adapter.setCurrPower(currPower);
        boolean voiceControl = PreferencesHelper.getSharedPreferences(getActivity()).getBoolean("key_music_voice", false);
        adapter.setVoiceControl(voiceControl);
        adapter.notifyDataSetChanged();
        // 不关灯时开启音乐
        if (!voiceControl) {
            startMusicService();
        }
    }

    /**
     * Keeps the intent in a field so cleanStatus can stop the same service.
     */
    private void startMusicService() {
        if (getActivity() == null) return;
        intent = new Intent(getActivity().getApplicationContext(), MusicService.class);
        intent.putExtra("music_raw", R.raw.control);
        // 开启播放音乐
        getActivity().getApplicationContext().startService(intent);
    }

    /**
     * Restores the flip and split-screen state. The top bar switches to the split-screen list
     * while isVRMode is set.
     */
    public void initScreen() {
        boolean turnScreen = PreferencesHelper.getSharedPreferences(getActivity()).getBoolean("has_turn_screen", false);
        if (mJpegView != null) {
            mJpegView.setInitTurnBitmap(turnScreen);
            mJpegView.setTurnBitmap(turnScreen);
            if (mJpegView2 != null) {
                mJpegView2.setInitTurnBitmap(turnScreen);
                mJpegView2.setTurnBitmap(turnScreen);
            }
        }
        if (isVRMode) {
            ivBg.setScaleType(ImageView.ScaleType.FIT_CENTER);
            ivBg2.setVisibility(View.VISIBLE);
            adapter.setItemList(topListVRMode);
            adapter.notifyDataSetChanged();
        } else {
            ivBg.setScaleType(ImageView.ScaleType.FIT_XY);
            mJpegView2.setVisibility(View.GONE);
            ivBg2.setVisibility(View.GONE);
            adapter.setItemList(topList);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 还原顶部栏及画面状态
     */
    public void initStatus() {
        initScreen();
        initFixHeight();
    }

    /**
     * Tilt input from GravityModel, applied only in control mode: the vertical rocker gets a fixed
     * x of 50 with the tilt y, and the horizontal rocker the tilt x with a fixed y of 50.
     */
    @Override
    public void onChange(int x, int y) {
        if (rvVertical != null && rvHorizontal != null && mFlyController.isControlMode()) {
            rvVertical.setPosition(50, y);
            rvHorizontal.setPosition(x, 50);
        }
    }

    /**
     * Matches recognized text against localized command strings. Left and right also drive forward
     * and turn the wheel image for 1000 ms. Stop goes through the emergency-stop button click, and
     * unmatched text is ignored.
     */
    @Override
    public void onVoiceCommand(String command) {
        if (getActivity() == null) return;
        if (command.equals(getString(R.string.device_voice_left))) {
            voiceToast(command);
            rvVertical.controlForward(mHandler);
            rvHorizontal.controlTurnLeft(mHandler);
            imWheel.setRotation(180);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    imWheel.setRotation(0);
                }
            }, 1000);

        } else if (command.equals(getString(R.string.device_voice_right))) {
            voiceToast(command);
            rvVertical.controlForward(mHandler);
            rvHorizontal.controlTurnRight(mHandler);
            imWheel.setRotation(180);
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    imWheel.setRotation(0);
                }
            }, 1000);
        } else if (command.equals(getString(R.string.device_voice_forward))) {
            voiceToast(command);
            rvVertical.controlForward(mHandler);
        } else if (command.equals(getString(R.string.device_voice_backward))) {
            voiceToast(command);
            rvVertical.controlBackward(mHandler);
        } else if (command.equals(getString(R.string.device_voice_stop))) {
            voiceToast(command);
            btnEmergencyStop.performClick();
        }
    }

    /**
     * Replaces any previous icon. A track needs more than 2 check points. The icon is centred on
     * the first point from its intrinsic size, so a 40x40 icon at (100, 200) sits at (80, 180).
     */
    @Override
    public void onTrackStart(List<Point> checkPoints, List<Point> curves) {
        if(air != null) {
            air.setVisibility(View.GONE);
            air = null;
        }
        if(checkPoints.size() > 2) {
            air = new ImageView(getActivity());
            air.setImageResource(R.mipmap.aircraft);
            airWidth = air.getDrawable().getIntrinsicWidth();
            airHeight = air.getDrawable().getIntrinsicHeight();
            air.setX(checkPoints.get(0).x - airWidth / 2);
            air.setY(checkPoints.get(0).y - airHeight / 2);
            layoutControlRightDraw.addView(air);
            animator = air.animate();
            startTrackAnimation(checkPoints, curves);
        }
    }

    @Override
    public void onTrackStop() {
        if(animator != null) {
            animator.cancel();
        }
    }

    /**
     * Moves the icon to the start point over 500 ms at constant speed. The points, icon, view and
     * this fragment, as AnimatorTrackListener, are handed to TrackAnimationListener.
     */
    private void startTrackAnimation(List<Point> checkPoints, List<Point> curves) {
        animator.translationX(checkPoints.get(0).x - airWidth / 2).translationY(checkPoints.get(0).y - airHeight / 2)
                .setInterpolator(new LinearInterpolator())
                .setDuration(500).setListener(new TrackAnimationListener(checkPoints, curves, air, trackView, airWidth, airHeight, this));
    }

    @Override
    public void trackFly(float turn, float accelerator) {
        // Track input is scaled over RANGE (214). Accelerator 107 with halfLen 127 gives 63 + 128 =
        // 191, and turn 214 gives 127 + 128 = 255.
        int value = (int) (accelerator / TrackAnimationListener.RANGE * getHalfLen()) + 128;
        mFlyController.setControlTurn((int) (turn / TrackAnimationListener.RANGE * 127f) + 128);
        mFlyController.setControlAccelerator(value);
    }

    /**
     * The type field is updated in every case for later recordings, but it is pushed to mJpegView
     * only when the device video type is 0.
     */
    private void setResolution(int number) {
        fakeResolutionType = WifiIdUtils.getFakeResolution(number);
        if (mJpegView != null && mApplication.getDeviceDesc().getVideoType() == 0) {
            mJpegView.setFakeResolution(fakeResolutionType);
        }
    }

    @Override
    public void direction(RockerView rockerView, Direction direction, double rockerAngle, int left, int right) {

    }
}
