/*
 * Wraps the device policy service so an activity can ask the user to enable this app's device
 * admin, check whether it is active, lock the screen and give the admin up. Each policy call uses
 * the same component built from the nested receiver. lockScreen and removeAdmin report failures as
 * false instead of throwing.
 */
package com.ralderel.cafedroid.os;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class PolicyAdmin {

    private final Activity              activity;
    private final ComponentName         adminComponent;
    private final DevicePolicyManager   devicePolicyManager;

    public PolicyAdmin(Activity activity) {

        this.activity = activity;

        // The nested receiver names this app's admin for every policy call below.
        adminComponent = new ComponentName(activity, Receiver.class);

        devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
    }

    public void requestActivation(String explanation)
    {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
        intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, explanation);
        // Returns at once; the user's choice comes back to the activity's onActivityResult under
        // this request code.
        activity.startActivityForResult(intent, 60094);
    }

    public boolean isAdminActive()
    {
        return devicePolicyManager.isAdminActive(adminComponent);
    }

    public boolean lockScreen()
    {
        // Any failure, such as a SecurityException while the admin is inactive, is swallowed and
        // yields false.
        boolean result = false;
        try {
            devicePolicyManager.lockNow();
            result = true;
        } catch (Exception ignore) {
        }
        return result;
    }

    public boolean removeAdmin()
    {
        boolean result = false;

        try {
            devicePolicyManager.removeActiveAdmin(adminComponent);
            // True only means the call did not throw.
            result = true;
        } catch (Exception ignore) {
        }

        return result;
    }

    public static class Receiver extends DeviceAdminReceiver {}
}
