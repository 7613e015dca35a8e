/*
 * Acts as the launch gate. It first shows the privacy agreement through ULAgreement; refusing ends
 * the process. Agreeing builds the list of runtime permissions to ask for (initData, then
 * getCurrentPermissions) and asks only for those not yet granted and not held back by counts and
 * times kept in ULSharedInfo (checkPermissions). It then moves on to ULHealthActivity by name
 * (startActivity). Each branch of checkPermissions ends in startActivity, either at once or
 * through onRequestPermissionsResult, and startActivity finishes this activity.
 */
package cn.calronia.launch;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.calronia.launch.tools.ULSharedInfo;
import cn.calronia.launch.tools.ULViewUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class ULPermissionActivity extends Activity {

    private static final String TAG = "ULPermissionActivity";

    //权限检测缓存
    private final static String UL_PERMISSION_CACHE_SP_NAME = "ul_permission_cache";
    //申请权限被拒绝的次数缓存
    private final static String UL_REJECTED_PERMISSION_COUNT_CACHE_SP_NAME = "ul_rejected_permission_count_cache";

    //申请权限集合
    private final static String[] DANGEROUS_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS,
            Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.WRITE_CALL_LOG,
            Manifest.permission.USE_SIP,
            Manifest.permission.PROCESS_OUTGOING_CALLS,
            Manifest.permission.ADD_VOICEMAIL,
            Manifest.permission.READ_CALENDAR,
            Manifest.permission.WRITE_CALENDAR,
            Manifest.permission.BODY_SENSORS,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_SMS,
            Manifest.permission.RECEIVE_WAP_PUSH,
            Manifest.permission.RECEIVE_MMS,
            Manifest.permission.RECEIVE_SMS,
            Manifest.permission.SEND_SMS
    };

    //被拒绝后需记录请求时间、间隔两天再申请的权限
    private static String[] UNNECESSARY_DANGEROUS_PERMISSIONS = {
    };

    //只申请一次的权限
    private final static String[] ONCE_REQUEST_DANGEROUS_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    //权限标识
    private static int PERMISSIONS_REQUEST_CODE = 1001;
    private static final int SETTING_ACTIVITY_REQUEST_CODE = 1002;

    /**
     * 跳转到下一个Activity时设为true
     */
    public static boolean activityFinishFlag = false;

    private Activity mActivity;

    /**
     * Maps a group label to the permissions in that group; initData fills it.
     */
    private HashMap<String, String[]> permissionsDisMap = new HashMap<>();

    private Bundle mSavedInstanceState = null;

    //去掉渠道disable权限后的实际权限集合，申请权限使用此集合
    private ArrayList<String> dangerousPermissionsAfterAvoid = new ArrayList<>();

    /**
     * The whole permission flow starts only from the agreement callback, so nothing is checked or
     * requested before the user agrees.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //不是任务栈根Activity时直接关闭
        if (!this.isTaskRoot()) {
            // When other activities are already below this one in the task, the gate finishes
            // without showing anything and leaves that task as it is.
            finish();
            return;
        }

        // Window features must be requested before any content is added, so this stays ahead of
        // the agreement UI.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSavedInstanceState = savedInstanceState;
        mActivity = this;

        ULViewUtils.hideVirtualNavigationBar(mActivity);
        ULAgreement.getInstance(mActivity).showAgreementNotice(mActivity, new ULAgreement.ULIPrivacyPolicyListener() {
            @Override
            public void agree() {
                initData();
                // Before API 23 dangerous permissions are granted at install time, so there is
                // nothing to ask and the flow goes straight on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ArrayList<String> targetPermissionList = getCurrentPermissions();
                    // An empty list means the manifest declares none of the wanted permissions, or
                    // the manifest lookup failed; either way no dialog is shown.
                    if (targetPermissionList.isEmpty()) {
                        startActivity(mActivity);
                    } else {
                        checkPermissions(targetPermissionList);
                    }
                } else {
                    startActivity(mActivity);
                }
            }

            @Override
            public void refuse() {
                // Finishing, killing the own process and exiting means no part of the app keeps
                // running after a refusal.
                mActivity.finish();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });
    }

    //存放各类分类权限
    private void initData() {
        // Fills the label map, then builds dangerousPermissionsAfterAvoid from
        // DANGEROUS_PERMISSIONS minus the channel list. It appends to fields, so the results
        // assume one call per activity instance.
        permissionsDisMap.put("相机", new String[]{Manifest.permission.CAMERA});
        permissionsDisMap.put("联系人", new String[]{Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.READ_CONTACTS});
        permissionsDisMap.put("电话", new String[]{Manifest.permission.READ_CALL_LOG,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.WRITE_CALL_LOG,
                Manifest.permission.USE_SIP, Manifest.permission.PROCESS_OUTGOING_CALLS});
        permissionsDisMap.put("语音邮件", new String[]{Manifest.permission.ADD_VOICEMAIL});
        permissionsDisMap.put("日历", new String[]{Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR});
        permissionsDisMap.put("传感器", new String[]{Manifest.permission.BODY_SENSORS});
        permissionsDisMap.put("位置信息", new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION});
        permissionsDisMap.put("存储空间", new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE});
        permissionsDisMap.put("麦克风", new String[]{Manifest.permission.RECORD_AUDIO});
        permissionsDisMap.put("短信", new String[]{Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_WAP_PUSH,
                Manifest.permission.RECEIVE_MMS, Manifest.permission.RECEIVE_SMS, Manifest.permission.SEND_SMS});

        //*************************************通过复选去除渠道号不需要的权限↓****************************************//
        for (int i = 0; i < DANGEROUS_PERMISSIONS.length; i++) {
            // The contains check keeps one copy of each permission in first-seen order, even if
            // the source array repeats one.
            if (!dangerousPermissionsAfterAvoid.contains(DANGEROUS_PERMISSIONS[i])) {
                dangerousPermissionsAfterAvoid.add(DANGEROUS_PERMISSIONS[i]);
            }
        }

        Log.i(TAG, "dangerousPermissionsAfterAvoid:" + dangerousPermissionsAfterAvoid);
        // Removing both storage permissions here means they are never requested, even when the
        // manifest declares them.
        String[] channelAvoidPermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        for (int i = 0; i < channelAvoidPermissions.length; i++) {
            String permission = channelAvoidPermissions[i];
            if (dangerousPermissionsAfterAvoid.contains(permission)) {
                dangerousPermissionsAfterAvoid.remove(permission);
            }
        }
    }


    /**
     * 检测权限
     *
     * @param targetPermissionList 准备申请的权限列表
     */
    private void checkPermissions(ArrayList<String> targetPermissionList) {
        //预留位置，等待后面request用
        ArrayList<String> deniedBeforeRequestPermissionList = new ArrayList<>();

        //获取还未被授权的权限列表
        for (String targetPermission : targetPermissionList) {
            // Only permissions that are not granted go on to the count and time filters; granted
            // ones are never asked again.
            if (ContextCompat.checkSelfPermission(mActivity, targetPermission) != PackageManager.PERMISSION_GRANTED) {
                //获取还未被授权的权限
                deniedBeforeRequestPermissionList.add(targetPermission);
            }
        }

        // Everything is already granted, so the user sees no dialog.
        if (deniedBeforeRequestPermissionList.size() == 0) {  //所有要用的权限都已经被授权了
            Log.i(TAG, "checkPermissions:没有未被允许的权限");
            startActivity(mActivity);
        } else {
            ArrayList<String> validRequestPermissionList = new ArrayList<>();
            //过滤掉次数用完的权限，判断请求请求时间是否过二天
            for (String denied : deniedBeforeRequestPermissionList) {
                // The count goes up in onRequestPermissionsResult only for a plain denial and is
                // removed on a grant or on a denial with "don't ask again".
                int rejectedCount = ULSharedInfo.getInstance().getInt(mActivity, UL_REJECTED_PERMISSION_COUNT_CACHE_SP_NAME, denied, 0);
                boolean isOnceRequest = false;
                for (String oncePermission : ONCE_REQUEST_DANGEROUS_PERMISSIONS) {
                    if (denied.equals(oncePermission)) {
                        isOnceRequest = true;
                    }
                }
                // Once-request permissions (the two location ones) are skipped after one recorded
                // denial. For example, location denied once gives a count of 1, so later launches
                // never ask again.
                if (rejectedCount > 0 && isOnceRequest) {
                    continue;
                }

                // If no time was stored, the 0L default makes the interval the seconds since the
                // epoch, far above the limit, so the permission passes.
                long lastestRequestTime = ULSharedInfo.getInstance().getLong(mActivity, UL_PERMISSION_CACHE_SP_NAME, denied, 0L);
                long intervals = (System.currentTimeMillis() - lastestRequestTime) / 1000;

                //两天
                long intervalsRequire = 2 * 24 * 60 * 60;
                // The limit is 2 * 24 * 60 * 60 = 172800 seconds, and the check is strict. A time
                // stored 100000 seconds ago (about 27.8 hours) holds the permission back.
                if (intervals > intervalsRequire) {
                    validRequestPermissionList.add(denied);
                }
            }

            // Every denied permission was filtered out, so the app goes on without showing a
            // dialog.
            if (validRequestPermissionList.size() == 0) { //所有要用的权限都被申请过了
                startActivity(mActivity);
            } else { //将请求权限信息传入
                String[] deniedPermissionArray = new String[validRequestPermissionList.size()];
                validRequestPermissionList.toArray(deniedPermissionArray);

                Log.i(TAG, "validRequestPermissionList:" + validRequestPermissionList.size());
                // The answer arrives in onRequestPermissionsResult with this request code, and
                // that method goes on to the next activity whatever the user chose.
                ActivityCompat.requestPermissions(mActivity, deniedPermissionArray, PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Returns the permissions that appear both in dangerousPermissionsAfterAvoid and in the
     * manifest's requested list, in the order of the former. It returns an empty list when the
     * package lookup fails or the manifest requests nothing.
     */
    public ArrayList<String> getCurrentPermissions() {
        ArrayList<String> targetPermissionList = new ArrayList<>();

        //获取manifest中的权限列表
        String[] requestedPermissons = null;
        PackageManager packManager = getPackageManager();
        try {
            ApplicationInfo infos = packManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // The package name read back from the ApplicationInfo is then used to get the
            // PackageInfo with its requested permissions.
            PackageInfo packInfo = packManager.getPackageInfo(infos.packageName, PackageManager.GET_PERMISSIONS);
            requestedPermissons = packInfo.requestedPermissions;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getCurrentPermissions:获取manifest申明权限异常");
            return targetPermissionList;
        }

        if (requestedPermissons != null && requestedPermissons.length > 0) {
            //处理需要申请的权限
            for (int i = 0; i < dangerousPermissionsAfterAvoid.size(); i++) {
                for (int j = 0; j < requestedPermissons.length; j++) {
                    if (dangerousPermissionsAfterAvoid.get(i).equals(requestedPermissons[j])) {
                        targetPermissionList.add(requestedPermissons[j]);
                        // Breaking after the first match adds each wanted permission at most once.
                        break;
                    }
                }
            }
        }

        return targetPermissionList;
    }

    /**
     * Sets activityFinishFlag, then loads ULHealthActivity by class name. If the class is missing,
     * it only logs and finishes, so the user is left with no screen from this flow.
     */
    private void startActivity(Activity activity) {
        activityFinishFlag = true;

        String activityName = "cn.calronia.launch.ULHealthActivity";

        Class<?> targetActivity = null;
        try {
            targetActivity = Class.forName(activityName);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "startActivity:未找到" + activityName);
            activity.finish();
            return;
        }

        Intent intent = new Intent();
        intent.setClass(activity, targetActivity);
        activity.startActivity(intent);
        // Finishing after the launch removes the gate from the back stack, so Back from the next
        // screen does not return here.
        activity.finish();
    }

    /**
     * Updates the per-permission denial counts, then records request times for those listed in
     * UNNECESSARY_DANGEROUS_PERMISSIONS. It always ends by moving on, so a denial never blocks
     * startup.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        Log.i(TAG, "requestCode = " + requestCode + "; permissions:" + permissions.length + "; grantResults:" + grantResults.length);
        ArrayList<String> requestResultPermissionList = new ArrayList<>();
        //permissions和grantResults对应，grantResults=0为接受权限
        for (int i = 0; i < permissions.length; i++) {
            // The two arrays are read index for index, so grantResults[i] is the answer for
            // permissions[i].
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                //接受权限不成功
                if (ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[i])) {
                    //被拒绝，第一次拒绝，展示次数不用完（shouldShowRequestPermissionRationale，true标识拒绝权限时不再询问为否，false表示拒绝权限时不再询问为真）
                    requestResultPermissionList.add(permissions[i]);
                    int rejectedCount = ULSharedInfo.getInstance().getInt(mActivity, UL_REJECTED_PERMISSION_COUNT_CACHE_SP_NAME, permissions[i], 0);
                    rejectedCount += 1;
                    ULSharedInfo.getInstance().putInt(mActivity, UL_REJECTED_PERMISSION_COUNT_CACHE_SP_NAME, permissions[i], rejectedCount);
                } else {
                    //被拒绝，第二次次被拒绝（shouldShowRequestPermissionRationale，true标识拒绝权限时不再询问为否，false表示拒绝权限时不再询问为真），清除被拒绝次数
                    ULSharedInfo.getInstance().remove(mActivity, UL_REJECTED_PERMISSION_COUNT_CACHE_SP_NAME, permissions[i]);
                }
            } else {
                //接受权限成功，无需请求，清除被拒绝次数
                ULSharedInfo.getInstance().remove(mActivity, UL_REJECTED_PERMISSION_COUNT_CACHE_SP_NAME, permissions[i]);
            }
        }

        // Only plainly denied permissions (rationale still shown) can get a timestamp. Because
        // UNNECESSARY_DANGEROUS_PERMISSIONS is empty, none is stored at present, and the two-day
        // check in checkPermissions always passes.
        if (requestResultPermissionList.size() > 0) {
            //记录需要间隔时间再申请的权限的请求时间
            ArrayList<String> needFilterWithDurationPermission = new ArrayList<>();
            for (String targetPermission : requestResultPermissionList) {
                for (String withoutPermission : UNNECESSARY_DANGEROUS_PERMISSIONS) {
                    if (targetPermission.equals(withoutPermission)) {
                        needFilterWithDurationPermission.add(targetPermission);
                        break;
                    }
                }
            }

            if (needFilterWithDurationPermission.size() > 0) {
                for (String permission : needFilterWithDurationPermission) {
                    // This timestamp is the one checkPermissions subtracts from the current time
                    // for the two-day wait.
                    ULSharedInfo.getInstance().putLong(mActivity, UL_PERMISSION_CACHE_SP_NAME, permission, System.currentTimeMillis());
                }
            }
        }

        startActivity(mActivity);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULViewUtils.hideVirtualNavigationBar(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Hides the navigation bar again each time the window regains focus, for example after the
        // agreement or permission dialog closes.
        if (hasFocus) {
            ULViewUtils.hideVirtualNavigationBar(this);
        }
    }
}
