/*
 * Drives a quick-actions screen for the active domain. It reads which features the domain has,
 * shows the matching door, valet, Wi-Fi, access-code and pay controls, and sends a Petition
 * request when one is tapped. Door controls are fed by a RayBeaconProvider whose status and range
 * callbacks rebuild up to three door slots, and a shake opens the nearest listed door. Valet
 * controls follow a six-state cycle held in nextValetState and saved per domain in S.prefs, moved
 * on by tap results, a status request and a local broadcast. GUI must run checkFeatures before
 * setUpLayout, since the layout step reads the flags it sets.
 */
package mobi.ixtevan.raylibrary.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.ixtevan.http.FooPetition;
import mobi.ixtevan.http.handler.BaseHandler;
import mobi.ixtevan.raylibrary.Domain.DomainManager;
import mobi.ixtevan.raylibrary.R;
import mobi.ixtevan.raylibrary.base.PetitionListener;
import mobi.ixtevan.raylibrary.base.PetitionSilentListener;
import mobi.ixtevan.raylibrary.base.RayBaseActivity;
import mobi.ixtevan.raylibrary.comm.Petition;
import mobi.ixtevan.raylibrary.comm.handlers.PaymentDetailsHandler;
import mobi.ixtevan.raylibrary.data.beacon.RayBeaconProvider;
import mobi.ixtevan.raylibrary.data.beacon.behavior.BeaconRangeDetector;
import mobi.ixtevan.raylibrary.data.system_permissions.RayDeniedPermission;
import mobi.ixtevan.raylibrary.object.Domain;
import mobi.ixtevan.raylibrary.object.Feature;
import mobi.ixtevan.raylibrary.object.RayBeacon;
import mobi.ixtevan.raylibrary.object.bot.BotServiceObject;
import mobi.ixtevan.raylibrary.utils.S;
import mobi.ixtevan.raylibrary.utils.ShakeDetector;
import mobi.ixtevan.raylibrary.utils.ToolbarConfig;
import mobi.ixtevan.raylibrary.utils.logs.LogDisplayer;
import mobi.ixtevan.ui.FFImageView;
import mobi.ixtevan.ui.FFTextView;

/**
 * The activity is also the beacon listener: startBeaconDetection builds the provider with this
 * object as both context and callback target.
 */
public class QuickActionsActivity extends RayBaseActivity implements RayBeaconProvider.OnCallbackListener {

    //Private constants
    private static final String TAG = QuickActionsActivity.class.getSimpleName();

    //Protected constants
    protected static final int REQUEST_CODE_COARSE_LOCATION = 85;

    //Local fields
    private RelativeLayout quickActionsScreen;
    /**
     * Door images 1 to 3 map to list indexes 0 to 2 of maxThreeDoorBeacons. Valet images are the
     * drop-off, prepare-car and handover steps, in that order, going by the drawables set in
     * updateValetWithState.
     */
    private FFTextView valetFeatureImage1, valetFeatureImage2, valetFeatureImage3, doorFeatureImage1, doorFeatureImage2, doorFeatureImage3;
    private BroadcastReceiver broadcastReceiver;
    private RelativeLayout doorFeatureLayout1, doorFeatureLayout2, doorFeatureLayout3;
    /**
     * Beacons shown in the door slots, at most three, kept in the order the provider reported
     * them. Each status screen clears it, so taps and shakes then find nothing to open.
     */
    private ArrayList<RayBeacon> maxThreeDoorBeacons = new ArrayList<>();
    private ShakeDetector mShakeDetector;
    private LinearLayout doorContainer, threeActions, doorTab, valetTab, quickActionsAccessCode, quickActionsGrantWifi, quickActionsPay;

    /**
     * Feature flags are filled by checkFeatures and stay false when there is no active domain or
     * feature map. isEmpty starts true and is cleared only by valet access or stored requirements,
     * and it decides whether the screen is made visible.
     */
    private boolean wifiAccess, payAccess, keypadAccess, valetAccess, doorAccess, isEmpty = true;
    private RelativeLayout arrowBtn;
    private FFTextView doorAccessSpecialMessage;
    /**
     * Set by enableDoorAccess and cleared only by disableDoorAccess. Status changes empty the
     * beacon list without clearing this flag, so clicks and shakes also check the list size.
     */
    private boolean isDoorAccessEnabled;
    /**
     * Keeps the receiver from being registered or unregistered twice.
     */
    private boolean isReceiverRegistered = false;
    private Sensor mAccelerometer;
    private SensorManager mSensorManager;
    private View overlay;
    private String eventName;
    private FFImageView valetSmallCircle1, valetSmallCircle2, valetLargeCircle1, valetLargeCircle2;
    /**
     * State to apply after the next successful valet request. Null makes valetClickListener do
     * nothing.
     */
    private BotServiceObject.ServiceStateEnum nextValetState;
    /**
     * Counts ranging restarts after CONNECTION_FAILED. It is never reset, so starting from 0 the
     * check passes for 0 through 4, which allows five restarts per activity instance.
     */
    private int retryRangingCount = 0;

    private static final int REQUEST_SCAN_ALWAYS_AVAILABLE = 117;
    private static final int REQUEST_SCAN_QR = 1176;

    /**
     * Created in startBeaconDetection, which GUI runs before the arrow button can be tapped.
     * onPermissionsGranted also expects it to be set.
     */
    private BeaconRangeDetector beaconRangeDetector;

    @Override
    public void preGUI(Bundle savedInstanceState) {
        super.preGUI(savedInstanceState);
    }

    @Override
    public void GUI(Bundle savedInstanceState) {
        // The order here matters. The receiver is set up first. overlay is looked up before
        // setUpLayout because showActionScreenInfo changes its visibility. checkFeatures runs
        // before setupActionScreen and setUpLayout, which read the flags it sets.
        super.GUI(savedInstanceState);

        registerBroadcastReceiver();
        overlay = findViewById(R.id.view_overlay);
        checkFeatures();
        setupActionScreen();
        setUpLayout();

        // Ranging starts only after the door views exist, because provider callbacks write to
        // them. It starts whether or not the domain has door access.
        startBeaconDetection();
        // Tapping the overlay behaves like the arrow button and closes the screen.
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                arrowBtn.performClick();
            }
        });
    }

    /**
     * Builds a new provider on each call and starts ranging. Results come back through
     * onStatusChange and onBeaconsInRange.
     */
    private void startBeaconDetection() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "startBeaconDetection");
        beaconRangeDetector = new RayBeaconProvider(this, this);
        beaconRangeDetector.startRanging();
    }

    /**
     * Called from onDestroy. The null check covers teardown before GUI has created the provider.
     */
    private void stopBeaconDetection() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "stopBeaconDetection");

        if (beaconRangeDetector != null) {
            beaconRangeDetector.stopRanging();
        }
    }

    @Override
    public void onStatusChange(RayBeaconProvider.Status status) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onStatusChange with status: " + status.name());
        switch (status) {
            case BLUETOOTH_OFF:
                bluetoothOffUI();
                break;
            case LOCATION_DISABLED:
                locationOffUI();
                break;
            case BLUETOOTH_AND_LOCATION_DISABLED:
                locationAndBluetoothOffUI();
                break;
            case CONNECTING:
                rangingForBeaconsUI();
                break;
            case PERMISSIONS_REQUIRED:
                // Asks for coarse location through the base class. A grant reaches
                // onPermissionsGranted, which restarts ranging.
                requestPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
                break;
            case CONNECTION_FAILED:
                // Retries while the count is 0 to 4, so five failures are retried and a sixth is
                // ignored.
                if (retryRangingCount <= 4 && beaconRangeDetector != null) {
                    retryRangingCount++;
                    beaconRangeDetector.startRanging();
                }
                break;
        }
    }

    @Override
    public void onBeaconsInRange(ArrayList<RayBeacon> rayBeacons) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onBeaconsInRange");
        if (rayBeacons.size() > 3) {
            maxThreeDoorBeacons = new ArrayList<>(rayBeacons.subList(0, 3));
        } else {
            maxThreeDoorBeacons = new ArrayList<>(rayBeacons);
        }

        fillLayout();
    }

    private void registerBroadcastReceiver() {
        // Applies a valet broadcast only when its service belongs to the active domain, so updates
        // for other domains are dropped.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Intents without an action are skipped before the string comparison.
                if (intent.getAction() == null) {
                    return;
                }

                if (intent.getAction().equalsIgnoreCase("mobi.ixtevan.foochat.action.SERVICE_VALET")) {
                    // The extra is cast to BotServiceObject, and its domain id is compared with
                    // DomainManager's active id.
                    BotServiceObject bot = (BotServiceObject) intent.getSerializableExtra("bot_service");
                    if (bot.getDomainId().equals(DomainManager.getActiveDomainId())) {
                        updateValetWithState(bot.getState());
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("mobi.ixtevan.foochat.action.SERVICE_VALET");
        // The helper sets the flag itself when it registers; setting it again here leaves it true
        // either way.
        registerReceiver(filter);
        isReceiverRegistered = true;
    }

    /**
     * Looks up every view, applies feature visibility through showActionScreenInfo, then wires the
     * click listeners.
     */
    private void setUpLayout() {
        doorFeatureLayout1 = findViewById(R.id.relativeLayout_feature2_door1);
        doorFeatureLayout2 = findViewById(R.id.relativeLayout_feature2_door2);
        doorFeatureLayout3 = findViewById(R.id.relativeLayout_feature2_door3);

        quickActionsAccessCode = findViewById(R.id.linear_layout_quick_actions_access_code);
        quickActionsGrantWifi = findViewById(R.id.linear_layout_quick_actions_grant_wifi);
        quickActionsPay = findViewById(R.id.linear_layout_quick_actions_pay);
        threeActions = findViewById(R.id.threeMustketeers);
        doorContainer = findViewById(R.id.linear_layout_door_container);
        doorTab = findViewById(R.id.linear_layout_door_tab);

        valetTab = findViewById(R.id.linear_layout_valet_tab);
        valetFeatureImage1 = findViewById(R.id.text_view_feature2_valet1);
        valetFeatureImage2 = findViewById(R.id.text_view_feature2_valet2);
        valetFeatureImage3 = findViewById(R.id.text_view_feature2_valet3);

        quickActionsScreen = findViewById(R.id.relativeLayout_quick_actions_screen);
        doorAccessSpecialMessage = findViewById(R.id.text_view_special_message);

        valetSmallCircle1 = findViewById(R.id.image_view_quick_actions_small_circle_1);
        valetSmallCircle2 = findViewById(R.id.image_view_quick_actions_small_circle_2);
        valetLargeCircle1 = findViewById(R.id.image_view_quick_actions_large_circle_1);
        valetLargeCircle2 = findViewById(R.id.image_view_quick_actions_large_circle_2);

        doorFeatureImage1 = findViewById(R.id.text_view_feature_image2_door1);
        doorFeatureImage2 = findViewById(R.id.text_view_feature_image2_door2);
        doorFeatureImage3 = findViewById(R.id.text_view_feature_image2_door3);

        arrowBtn = findViewById(R.id.downButton);
        arrowBtn.setSoundEffectsEnabled(false);

        // Must follow the lookups, since it writes to these views and may call
        // updateValetWithState on the valet views.
        showActionScreenInfo();

        // Closing disables the door slots and stops ranging before going back. Successful actions
        // reuse this path through performClick.
        arrowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogDisplayer.getInstance().displayLogMessage(TAG, "arrow button clicked, no ranging");
                disableDoorAccess();
                beaconRangeDetector.stopRanging();
                onBackPressed();
            }
        });

        // Each door slot opens the beacon at its own index, but only when door access is on and
        // the list is long enough. For example, tapping slot 2 with one beacon listed does
        // nothing.
        doorFeatureImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoorAccessEnabled && maxThreeDoorBeacons.size() >= 1) {
                    openDoor(maxThreeDoorBeacons.get(0), maxThreeDoorBeacons.get(0).getDistance());
                }
            }
        });

        doorFeatureImage2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoorAccessEnabled && maxThreeDoorBeacons.size() >= 2) {
                    openDoor(maxThreeDoorBeacons.get(1), maxThreeDoorBeacons.get(1).getDistance());
                }
            }
        });

        doorFeatureImage3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoorAccessEnabled && maxThreeDoorBeacons.size() >= 3) {
                    openDoor(maxThreeDoorBeacons.get(2), maxThreeDoorBeacons.get(2).getDistance());
                }
            }
        });

        // Starts the QR scanner for a result. onActivityResult matches REQUEST_SCAN_QR and fetches
        // the payment details.
        quickActionsPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eventName = "Pay Merchant Action";
                trackEvent(eventName);
                Intent intent = new Intent(QuickActionsActivity.this, ScanQRPayFeatureActivity.class);
                QuickActionsActivity.this.startActivityForResult(intent, REQUEST_SCAN_QR);
            }
        });

        // Sends a Wi-Fi grant for the active domain. On success the arrow click closes the screen.
        quickActionsGrantWifi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventName = "Grant Wifi Action";
                trackEvent(eventName);
                Petition.grantWifi(view.getContext(), DomainManager.getActiveDomainId())
                        .setPetitionListener(new PetitionListener(QuickActionsActivity.this) {
                            @Override
                            public void onSuccessful(Object result, boolean fromCache) {
                                arrowBtn.performClick();
                            }
                        }).run();
            }
        });

        // Same flow as the Wi-Fi action, but it sends an access-code request.
        quickActionsAccessCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                eventName = "Access Code Action";
                trackEvent(eventName);
                Petition.accessCode(view.getContext(), DomainManager.getActiveDomainId())
                        .setPetitionListener(new PetitionListener(QuickActionsActivity.this) {
                            @Override
                            public void onSuccessful(Object result, boolean fromCache) {
                                arrowBtn.performClick();
                            }
                        }).run();
            }
        });
    }

    /**
     * Sets each flag from whether its key is present in the active domain's feature map; the
     * values are not read. Without a domain or a map, the flags keep their current values.
     */
    private void checkFeatures() {
        Domain activeDomain = DomainManager.getActiveDomain();
        if (activeDomain != null) {
            HashMap<String, Feature> features = activeDomain.getFeatures();
            if (features != null) {
                wifiAccess = features.containsKey("grant_wifi");
                payAccess = features.containsKey("pay_merchant");
                keypadAccess = features.containsKey("grant_access");
                valetAccess = features.containsKey("valet");
                doorAccess = features.containsKey("door_access");
            }
        }
    }

    /**
     * Shake-to-open applies only to door access. Without it the sensor setup is skipped, and
     * onResume then registers nothing.
     */
    private void setupActionScreen() {
        if (doorAccess) {
            createSensorManager();
        }
    }

    private void createSensorManager() {
        // Runs once. A non-null mSensorManager is also what tells onResume and onPause to register
        // and unregister the detector.
        if (mSensorManager == null) {
            // ShakeDetector initialization
            mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            if (mSensorManager != null) {
                mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            }
            mShakeDetector = new ShakeDetector();
            mShakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
                @Override
                public void onShake(int count) {
                    handleShakeEvent();
                }
            });
        }
    }

    private void disableDoorAccess() {
        // Posted to the UI thread because it touches views. The flag is written inside the same
        // runnable, so it changes only when the post runs.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isDoorAccessEnabled = false;
                doorFeatureLayout1.setEnabled(false);
                doorFeatureLayout2.setEnabled(false);
                doorFeatureLayout3.setEnabled(false);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Handles only the coarse-location code and passes other codes to the base class. Only the
        // first grant result is read; null or empty results count as denied.
        switch (requestCode) {
            case REQUEST_CODE_COARSE_LOCATION:

                if (grantResults != null && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {   //We got all the requirements
                    // showActionScreenInfo later reads this stored flag, and it alone is enough to
                    // make the screen visible.
                    S.prefs.setRequirementsChecked(true);

                } else {    //Permission not granted, tell the user location services are required

                    String message = getString(R.string.to_use_this_feature_you_must_enable_location_services_from_settings);
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }

                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Opens the door whose beacon reports the smallest distance among up to three, with ties going
     * to the lower index. With distances 2.5, 1.0 and 1.0, the minimum of 1.0 fails the first
     * comparison and matches the second, so index 1 opens.
     */
    private void handleShakeEvent() {
        if (isDoorAccessEnabled && maxThreeDoorBeacons != null && maxThreeDoorBeacons.size() >= 1) {

            if (maxThreeDoorBeacons.size() == 3) {
                double minorDistance = Math.min(Math.min(maxThreeDoorBeacons.get(0).getDistance(), maxThreeDoorBeacons.get(1).getDistance()), maxThreeDoorBeacons.get(2).getDistance());

                if (minorDistance == maxThreeDoorBeacons.get(0).getDistance()) {
                    openDoor(maxThreeDoorBeacons.get(0), maxThreeDoorBeacons.get(0).getDistance());
                } else if (minorDistance == maxThreeDoorBeacons.get(1).getDistance()) {
                    openDoor(maxThreeDoorBeacons.get(1), maxThreeDoorBeacons.get(1).getDistance());
                } else {
                    openDoor(maxThreeDoorBeacons.get(2), maxThreeDoorBeacons.get(2).getDistance());
                }
            } else if (maxThreeDoorBeacons.size() == 2) {
                double minorDistance = Math.min(maxThreeDoorBeacons.get(0).getDistance(), maxThreeDoorBeacons.get(1).getDistance());

                if (minorDistance == maxThreeDoorBeacons.get(0).getDistance()) {
                    openDoor(maxThreeDoorBeacons.get(0), maxThreeDoorBeacons.get(0).getDistance());
                } else {
                    openDoor(maxThreeDoorBeacons.get(1), maxThreeDoorBeacons.get(1).getDistance());
                }
            } else if (maxThreeDoorBeacons.size() == 1) {
                openDoor(maxThreeDoorBeacons.get(0), maxThreeDoorBeacons.get(0).getDistance());
            }

        }
    }

    /**
     * Sends the beacon's three region identifiers and the given distance. Nothing is sent when the
     * first identifier yields no UUID. A success closes the screen through the arrow button.
     */
    private void openDoor(RayBeacon beacon, double distance) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "openDoor beacon name: " + beacon.getDisplayName());
        if (beacon.getRegion().getId1().toUuid() != null) {
            eventName = "Open Door Action";
            trackEvent(eventName);
            Petition.openDoor(this, beacon.getRegion().getId1().toUuid().toString(), beacon.getRegion().getId2().toInt(), beacon.getRegion().getId3().toInt(), distance)
                    .setPetitionListener(new PetitionListener(this) {
                        @Override
                        public void onSuccessful(Object result, boolean fromCache) {
                            arrowBtn.performClick();
                        }
                    }).run();
        }
    }

    @Override
    public void postGUI(Bundle savedInstanceState) {
        super.postGUI(savedInstanceState);
    }

    /**
     * isEmpty is reset on each call. The door, Wi-Fi, pay and access-code flags only set
     * visibility, while valet access or stored requirements decide whether the arrow, screen and
     * overlay appear. For example, a domain with only grant_wifi and no stored requirements shows
     * the Wi-Fi action but leaves the screen's visibility as the layout set it.
     */
    private void showActionScreenInfo() {

        isEmpty = true;

        if (doorAccess) {
            doorContainer.setVisibility(View.VISIBLE);
            doorTab.setVisibility(View.VISIBLE);
            // Door slots start in the searching state until the provider reports.
            rangingForBeaconsUI();
        } else {
            // INVISIBLE keeps the container's space in the layout, while GONE removes the tab's
            // space.
            doorContainer.setVisibility(View.INVISIBLE);
            doorTab.setVisibility(View.GONE);
        }
        if (valetAccess) {
            valetTab.setVisibility(View.VISIBLE);
            isEmpty = false;
        } else {
            valetTab.setVisibility(View.GONE);
        }
        if (S.prefs.getRequirementsChecked()) {
            isEmpty = false;
        }
        if (wifiAccess) {
            // threeActions is only ever made visible; with none of the three features it keeps its
            // layout visibility.
            threeActions.setVisibility(View.VISIBLE);
            quickActionsGrantWifi.setVisibility(View.VISIBLE);
        } else {
            quickActionsGrantWifi.setVisibility(View.GONE);
        }
        if (payAccess) {
            threeActions.setVisibility(View.VISIBLE);
            quickActionsPay.setVisibility(View.VISIBLE);
        } else {
            quickActionsPay.setVisibility(View.GONE);
        }
        if (keypadAccess) {
            threeActions.setVisibility(View.VISIBLE);
            quickActionsAccessCode.setVisibility(View.VISIBLE);
        } else {
            quickActionsAccessCode.setVisibility(View.GONE);
        }

        // Restores the saved valet state for the domain, then asks the server for a newer one.
        if (!isEmpty) {
            updateValetWithState(S.prefs.getValetStatus(DomainManager.getActiveDomainId()));
            checkCarStatus();
            arrowBtn.setVisibility(View.VISIBLE);
            quickActionsScreen.setVisibility(View.VISIBLE);
            overlay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Maps the reply message to one of the three CAN states; any other message leaves the valet UI
     * as it is. It uses the silent listener, with caching switched off for this request.
     */
    private void checkCarStatus() {
        FooPetition mPetition = Petition.checkCarStatus(mContext)
                .setPetitionListener(new PetitionSilentListener(this) {
                    @Override
                    public void onSuccessful(Object result, boolean fromCache) {
                        switch (((BaseHandler) result).getMessage()) {
                            case "can_dropoff":
                                updateValetWithState(BotServiceObject.ServiceStateEnum.SRV_CAN_DROP_OFF);
                                break;
                            case "can_pickup":
                                updateValetWithState(BotServiceObject.ServiceStateEnum.SRV_CAN_PICK_UP);
                                break;
                            case "can_handover":
                                updateValetWithState(BotServiceObject.ServiceStateEnum.SRV_CAN_HANDOVER);
                                break;
                        }
                    }

                });
        mPetition.setShouldCache(false, false);
        mPetition.run();
    }

    @Override
    protected void onDestroy() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onDestroy");
        super.onDestroy();
        stopBeaconDetection();
        try {
            this.unregisterReceiver();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The flag keeps a second call from unregistering a receiver that is already removed.
     */
    private void unregisterReceiver() {
        if (isReceiverRegistered) {
            unregisterReceiver(broadcastReceiver);
            isReceiverRegistered = false;
        }
    }

    /**
     * Registers only if not already registered and the receiver exists. On Android 13 and later it
     * passes RECEIVER_NOT_EXPORTED, so broadcasts from other apps are not delivered to it.
     */
    private void registerReceiver(IntentFilter intentFilter) {
        if (!isReceiverRegistered && broadcastReceiver != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(broadcastReceiver, intentFilter);
            }
            isReceiverRegistered = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mSensorManager != null) {
            mSensorManager.registerListener(mShakeDetector, mAccelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    protected void onPause() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(mShakeDetector);
        }
        super.onPause();
    }

    @Override
    public int getContentView(Bundle savedInstanceState) {
        return R.layout.activity_quick_actions;
    }

    @Override
    protected ToolbarConfig toolbarConfig() {
        return null;
    }

    @Override
    public String getGANAme() {
        return "Actions Screen";
    }

    /**
     * Posts to the UI thread. It marks door access on, labels the slot with the beacon's display
     * name or the default open-door text when the name is empty, and enables the slot layout.
     */
    private void enableDoorAccess(final RayBeacon beacon, final FFTextView view, final RelativeLayout layout) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                isDoorAccessEnabled = true;
                view.setText(!beacon.getDisplayName().isEmpty() ? beacon.getDisplayName() : QuickActionsActivity.this.getString(R.string.open_door));
                layout.setEnabled(true);
            }
        });
    }

    /**
     * Enables one slot per listed beacon, shows exactly that many slots and hides the message;
     * with no beacons nothing changes. For example, with two beacons, slots 1 and 2 get the door_1
     * and door_2 icons and slot 3 is hidden.
     */
    public void fillLayout() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "fillLayout");
        if (maxThreeDoorBeacons.size() == 3) {

            enableDoorAccess(maxThreeDoorBeacons.get(0), doorFeatureImage1, doorFeatureLayout1);
            enableDoorAccess(maxThreeDoorBeacons.get(1), doorFeatureImage2, doorFeatureLayout2);
            enableDoorAccess(maxThreeDoorBeacons.get(2), doorFeatureImage3, doorFeatureLayout3);
            // Visibility and icons are posted after the enable posts, so the UI thread runs them
            // in that order.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doorFeatureLayout3.setVisibility(View.VISIBLE);
                    doorAccessSpecialMessage.setVisibility(View.GONE);
                    doorFeatureLayout2.setVisibility(View.VISIBLE);
                    doorFeatureLayout1.setVisibility(View.VISIBLE);
                    doorFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.door_1), null, null);
                    doorFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.door_2), null, null);
                    doorFeatureImage3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.door_3), null, null);
                }
            });
        } else if (maxThreeDoorBeacons.size() == 2) {

            enableDoorAccess(maxThreeDoorBeacons.get(0), doorFeatureImage1, doorFeatureLayout1);
            enableDoorAccess(maxThreeDoorBeacons.get(1), doorFeatureImage2, doorFeatureLayout2);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doorFeatureLayout3.setVisibility(View.GONE);
                    doorAccessSpecialMessage.setVisibility(View.GONE);
                    doorFeatureLayout2.setVisibility(View.VISIBLE);
                    doorFeatureLayout1.setVisibility(View.VISIBLE);
                    doorFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.door_1), null, null);
                    doorFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.door_2), null, null);
                }
            });
        } else if (maxThreeDoorBeacons.size() == 1) {

            enableDoorAccess(maxThreeDoorBeacons.get(0), doorFeatureImage1, doorFeatureLayout1);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    doorFeatureLayout2.setVisibility(View.GONE);
                    doorFeatureLayout3.setVisibility(View.GONE);
                    doorFeatureLayout1.setVisibility(View.VISIBLE);
                    doorAccessSpecialMessage.setVisibility(View.GONE);
                    doorFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.door_1), null, null);
                }
            });
        }
    }

    /**
     * Each status screen first clears the beacon list so taps and shakes find no door, then posts
     * a view update. This one shows the Bluetooth and location icons in slots 1 and 2, above a
     * shared message.
     */
    private void locationAndBluetoothOffUI() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "locationAndBluetoothOffUI");
        maxThreeDoorBeacons.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doorFeatureImage1.setText("");
                doorFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bluetooth), null, null);
                doorFeatureImage2.setText("");
                doorFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.location_circle), null, null);
                doorAccessSpecialMessage.setText(R.string.your_bluetooth_and_location_services_are_turned_off_please_enable_them_to_use_this_feature);
                doorFeatureLayout3.setVisibility(View.GONE);
                doorFeatureLayout1.setVisibility(View.VISIBLE);
                doorFeatureLayout2.setVisibility(View.VISIBLE);
                doorAccessSpecialMessage.setVisibility(View.VISIBLE);
                LogDisplayer.getInstance().displayLogMessage(TAG, "locationAndBluetoothOffUI part 2");
            }
        });
    }

    /**
     * Location-only variant: slot 1 shows the location icon, with the location message below it,
     * and the other slots are hidden.
     */
    private void locationOffUI() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "locationOffUI");
        maxThreeDoorBeacons.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doorFeatureImage1.setText("");
                doorFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.location_circle), null, null);
                doorAccessSpecialMessage.setText(R.string.to_use_this_feature_you_must_enable_location_services_from_settings);
                doorFeatureLayout2.setVisibility(View.GONE);
                doorFeatureLayout3.setVisibility(View.GONE);
                doorFeatureLayout1.setVisibility(View.VISIBLE);
                doorAccessSpecialMessage.setVisibility(View.VISIBLE);
                LogDisplayer.getInstance().displayLogMessage(TAG, "locationOffUI part 2");
            }
        });
    }

    /**
     * Bluetooth variant with the same layout as locationOffUI, showing the Bluetooth icon and
     * message.
     */
    private void bluetoothOffUI() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "bluetoothOffUI");
        maxThreeDoorBeacons.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doorFeatureImage1.setText("");
                doorFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.bluetooth), null, null);
                doorAccessSpecialMessage.setText(R.string.enable_bluetooth_to_use_this_feature);
                doorFeatureLayout2.setVisibility(View.GONE);
                doorFeatureLayout3.setVisibility(View.GONE);
                doorFeatureLayout1.setVisibility(View.VISIBLE);
                doorAccessSpecialMessage.setVisibility(View.VISIBLE);
                LogDisplayer.getInstance().displayLogMessage(TAG, "bluetoothOffUI part 2");
            }
        });
    }

    /**
     * Searching state: slot 1 shows the wall icon and the no-access-points label, and the other
     * slots and the message are hidden. enableDoorAccess sets the beacon labels again once beacons
     * arrive.
     */
    private void rangingForBeaconsUI() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "rangingForBeaconsUI");
        maxThreeDoorBeacons.clear();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                doorFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.wall), null, null);
                doorFeatureImage1.setText(R.string.actions__no_access_points);
                doorFeatureLayout1.setVisibility(View.VISIBLE);
                doorFeatureLayout2.setVisibility(View.GONE);
                doorFeatureLayout3.setVisibility(View.GONE);
                doorAccessSpecialMessage.setVisibility(View.GONE);
                LogDisplayer.getInstance().displayLogMessage(TAG, "rangingForBeaconsUI part 2");
            }
        });
    }

    /**
     * Sends the request that matches nextValetState. Only the three PROCESSING values have a
     * request, so a CAN value or null does nothing. On success the state is applied through
     * updateValetWithState, which reads nextValetState at the moment the reply arrives.
     */
    private View.OnClickListener valetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (nextValetState != null) {
                FooPetition petition = null;
                switch (nextValetState) {
                    case SRV_PROCESSING_DROP_OFF:
                        petition = Petition.dropOffCar(mContext);
                        break;
                    case SRV_PROCESSING_PICK_UP:
                        petition = Petition.requestCar(mContext);
                        break;
                    case SRV_PROCESSING_HANDOVER:
                        petition = Petition.handoverCar(mContext);
                        break;
                }
                if (petition != null) {
                    petition.setPetitionListener(new PetitionListener(QuickActionsActivity.this) {
                        @Override
                        public void onSuccessful(Object result, boolean fromCache) {
                            updateValetWithState(nextValetState);
                        }
                    }).run();
                }

            }
        }
    };

    /**
     * Saves the state for the active domain, redraws the three valet steps and their circles, and
     * chooses which image takes taps. Each CAN state makes its own step tappable and sets
     * nextValetState to the matching PROCESSING state. Each PROCESSING state clears all taps and
     * points to the next CAN state, which must then arrive by broadcast or checkCarStatus. For
     * example, SRV_CAN_PICK_UP makes image 2 tappable with next set to SRV_PROCESSING_PICK_UP; a
     * successful request applies that state, which sets next to SRV_CAN_HANDOVER.
     */
    private void updateValetWithState(BotServiceObject.ServiceStateEnum status) {
        S.prefs.setValetStatus(DomainManager.getActiveDomainId(), status);
        // Image 1 gets the listener first, but every listed case sets or clears it again, so it
        // keeps the listener only for SRV_CAN_DROP_OFF.
        valetFeatureImage1.setOnClickListener(valetClickListener);
        // Cleared first, so a state outside the switch leaves taps inert.
        nextValetState = null;
        switch (status) {
            case SRV_CAN_DROP_OFF:
                eventName = "Dropoff Valet Action";
                valetFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.drop_off_1), null, null);
                valetSmallCircle1.setImageDrawable(getResources().getDrawable(R.drawable.small_grey_circle));
                valetLargeCircle1.setImageDrawable(getResources().getDrawable(R.drawable.large_grey_circle));
                valetFeatureImage1.setOnClickListener(valetClickListener);

                valetSmallCircle2.setImageDrawable(getResources().getDrawable(R.drawable.small_grey_circle));
                valetLargeCircle2.setImageDrawable(getResources().getDrawable(R.drawable.large_grey_circle));
                valetFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.prepare_car_1), null, null);
                valetFeatureImage2.setOnClickListener(null);

                valetFeatureImage3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hand_over_1), null, null);
                valetFeatureImage3.setOnClickListener(null);
                nextValetState = BotServiceObject.ServiceStateEnum.SRV_PROCESSING_DROP_OFF;
                break;
            case SRV_PROCESSING_DROP_OFF:
                valetFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.drop_off_2), null, null);
                valetSmallCircle1.setImageDrawable(getResources().getDrawable(R.drawable.small_green_circle));
                valetLargeCircle1.setImageDrawable(getResources().getDrawable(R.drawable.large_grey_circle));
                valetSmallCircle2.setImageDrawable(getResources().getDrawable(R.drawable.small_grey_circle));
                valetLargeCircle2.setImageDrawable(getResources().getDrawable(R.drawable.large_grey_circle));
                valetFeatureImage1.setOnClickListener(null);
                valetFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.prepare_car_1), null, null);
                valetFeatureImage2.setOnClickListener(null);
                valetFeatureImage3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hand_over_1), null, null);
                valetFeatureImage3.setOnClickListener(null);
                nextValetState = BotServiceObject.ServiceStateEnum.SRV_CAN_PICK_UP;
                break;
            case SRV_CAN_PICK_UP:
                eventName = "Prepare Valet Action";
                valetFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.drop_off_3), null, null);
                valetSmallCircle1.setImageDrawable(getResources().getDrawable(R.drawable.small_green_circle));
                valetLargeCircle1.setImageDrawable(getResources().getDrawable(R.drawable.large_green_circle));
                valetFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.prepare_car_2), null, null);
                valetFeatureImage2.setOnClickListener(valetClickListener);
                valetSmallCircle2.setImageDrawable(getResources().getDrawable(R.drawable.small_grey_circle));
                valetLargeCircle2.setImageDrawable(getResources().getDrawable(R.drawable.large_grey_circle));
                valetFeatureImage3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hand_over_1), null, null);
                valetFeatureImage1.setOnClickListener(null);
                valetFeatureImage3.setOnClickListener(null);
                nextValetState = BotServiceObject.ServiceStateEnum.SRV_PROCESSING_PICK_UP;
                break;
            case SRV_PROCESSING_PICK_UP:
                valetFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.drop_off_3), null, null);
                valetSmallCircle1.setImageDrawable(getResources().getDrawable(R.drawable.small_green_circle));
                valetLargeCircle1.setImageDrawable(getResources().getDrawable(R.drawable.large_green_circle));
                valetFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.prepare_car_3), null, null);
                valetSmallCircle2.setImageDrawable(getResources().getDrawable(R.drawable.small_green_circle));
                valetLargeCircle2.setImageDrawable(getResources().getDrawable(R.drawable.large_grey_circle));
                valetFeatureImage3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hand_over_1), null, null);
                valetFeatureImage1.setOnClickListener(null);
                valetFeatureImage2.setOnClickListener(null);
                valetFeatureImage3.setOnClickListener(null);
                nextValetState = BotServiceObject.ServiceStateEnum.SRV_CAN_HANDOVER;
                break;
            case SRV_CAN_HANDOVER:
                eventName = "Handover Valet Action";
                valetFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.prepare_car_4), null, null);
                valetFeatureImage3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hand_over_2), null, null);
                valetFeatureImage3.setOnClickListener(valetClickListener);
                valetFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.drop_off_3), null, null);
                valetSmallCircle1.setImageDrawable(getResources().getDrawable(R.drawable.small_green_circle));
                valetLargeCircle1.setImageDrawable(getResources().getDrawable(R.drawable.large_green_circle));
                valetSmallCircle2.setImageDrawable(getResources().getDrawable(R.drawable.small_green_circle));
                valetLargeCircle2.setImageDrawable(getResources().getDrawable(R.drawable.large_green_circle));
                valetFeatureImage1.setOnClickListener(null);
                valetFeatureImage2.setOnClickListener(null);
                nextValetState = BotServiceObject.ServiceStateEnum.SRV_PROCESSING_HANDOVER;
                break;
            case SRV_PROCESSING_HANDOVER:
                valetFeatureImage2.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.prepare_car_4), null, null);
                valetFeatureImage3.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.hand_over_3), null, null);
                valetFeatureImage1.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.drop_off_3), null, null);
                valetSmallCircle1.setImageDrawable(getResources().getDrawable(R.drawable.small_green_circle));
                valetLargeCircle1.setImageDrawable(getResources().getDrawable(R.drawable.large_green_circle));
                valetSmallCircle2.setImageDrawable(getResources().getDrawable(R.drawable.small_green_circle));
                valetLargeCircle2.setImageDrawable(getResources().getDrawable(R.drawable.large_green_circle));
                valetFeatureImage1.setOnClickListener(null);
                valetFeatureImage2.setOnClickListener(null);
                valetFeatureImage3.setOnClickListener(null);
                nextValetState = BotServiceObject.ServiceStateEnum.SRV_CAN_DROP_OFF;
                break;
        }
        // The PROCESSING cases do not set eventName, so they report the most recent name stored by
        // any action.
        trackEvent(eventName);
    }


    /**
     * Fetches payment details for the scanned id. On success it opens PayDueActivity with the
     * order, merchant, image, amount and currency.
     */
    private void payAfterScanningQr(String qrId) {
        Petition.getPaymentDetails(mContext, DomainManager.getActiveDomainId(), qrId)
                .setPetitionListener(new PetitionSilentListener(this) {
                    @Override
                    public void onSuccessful(Object result, boolean fromCache) {
                        PaymentDetailsHandler handler = (PaymentDetailsHandler) result;
                        Intent intent = new Intent(QuickActionsActivity.this, PayDueActivity.class);
                        intent.putExtra("ORDER_ID", handler.getOrderId());
                        intent.putExtra("MERCHANT_NAME", handler.getMerchantName());
                        intent.putExtra("IMAGE_URL", handler.getImageUrl());
                        intent.putExtra("AMOUNT", handler.getAmount());
                        intent.putExtra("CURRENCY", handler.getCurrency());
                        QuickActionsActivity.this.startActivity(intent);
                    }
                }).run();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                String result = contents;
                Toast.makeText(this.mContext, result, Toast.LENGTH_LONG).show();
            }
            if (resultCode == RESULT_CANCELED) {
                //handle cancel
                Toast.makeText(this.mContext, R.string.scanning_error, Toast.LENGTH_LONG).show();
            }
        }
        if (requestCode == REQUEST_SCAN_QR && resultCode == RESULT_OK) {
            String result = data.getStringExtra("result");
            payAfterScanningQr(result);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fab_in, R.anim.fab_out);
    }

    @Override
    public void onPermissionsGranted() {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsGranted");
        super.onPermissionsGranted();
        beaconRangeDetector.startRanging();
    }

    @Override
    public void onPermissionsDenied(List<RayDeniedPermission> deniedPermissions) {
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsDenied");
        super.onPermissionsDenied(deniedPermissions);
        Toast.makeText(mContext, "Door access requires location on", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPermissionsCancelled() {
        // Adds logging on top of the base handling.
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsCancelled");
        super.onPermissionsCancelled();
    }

    @Override
    public void onPermissionsError() {
        // Adds logging on top of the base handling.
        LogDisplayer.getInstance().displayLogMessage(TAG, "onPermissionsError");
        super.onPermissionsError();
    }
}
