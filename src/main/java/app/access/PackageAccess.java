package app.access;

import android.annotation.TargetApi;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Binder;
import android.os.Build;
import android.os.Process;

import androidx.core.util.Pair;

import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;

/** Utility methods for accessing Package information. */
public class PackageAccess {

    protected final Context context;

    public PackageAccess(Context context) {
        this.context = context;
    }

    /**
     * Also grants when no IPC call is being handled, so a call that starts in this process is
     * checked against this app's own permissions.
     */
    public int checkCallingOrSelfPermission(String permission) {
        return context.checkCallingOrSelfPermission(permission);
    }

    public int checkPackagePermission(String permission, String packageName) {
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    public ApplicationInfo getApplicationInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    public CharSequence getApplicationLabel(String packageName)
            throws PackageManager.NameNotFoundException {
        // Looks up the application info with flags 0. An unknown package throws
        // NameNotFoundException before any label is read.
        return context.getPackageManager()
                .getApplicationLabel(context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    public Pair<CharSequence, Drawable> getApplicationLabelAndIcon(String packageName)
            throws PackageManager.NameNotFoundException {
        // Label and icon come from the same single ApplicationInfo lookup.
        ApplicationInfo applicationInfo =
                context.getPackageManager().getApplicationInfo(packageName, 0);
        return Pair.create(
                context.getPackageManager().getApplicationLabel(applicationInfo),
                context.getPackageManager().getApplicationIcon(applicationInfo));
    }

    public PackageInfo getPackageInfo(String packageName, int flags)
            throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    public boolean isCallerInstantApp() {
        // A call from this process's own UID is decided by InstantApps on this context, not
        // by a package lookup.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantApps.isInstantApp(context);
        }
        // The caller's package is looked up only on Android O and later. An unknown UID gives a
        // null name, and the result is then false.
        if (PlatformVersion.isAtLeastO()) {
            String callingPackageName =
                    context.getPackageManager().getNameForUid(Binder.getCallingUid());
            if (callingPackageName != null) {
                return context.getPackageManager().isInstantApp(callingPackageName);
            }
        }
        return false;
    }

    /** Returns whether the given package belongs to the provided UID. */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final boolean isPackageOfUid(int uid, String packageName) {
        if (PlatformVersion.isAtLeastKitKat()) {
            try {
                // throws SecurityException if packageName doesn't belong to given uid.
                AppOpsManager appOpsManager =
                        (AppOpsManager)
                                context.getSystemService(Context.APP_OPS_SERVICE);
                // The NullPointerException is not caught here, so it reaches the caller instead of
                // becoming false.
                if (appOpsManager == null) {
                    throw new NullPointerException(
                            "context.getSystemService(Context.APP_OPS_SERVICE) is null");
                }
                appOpsManager.checkPackage(uid, packageName);
                return true;
            } catch (SecurityException e) {
                // checkPackage reports a UID and package mismatch by throwing, so any
                // SecurityException means false.
                return false;
            }
        } else {
            // Fallback: look the package up among the packages of the UID.
            String[] packages = context.getPackageManager().getPackagesForUid(uid);
            // Needs an exact, case-sensitive match. A null package name or a UID with no packages
            // gives false.
            if (packageName == null || packages == null) {
                return false;
            }
            for (int i = 0; i < packages.length; i++) {
                if (packageName.equals(packages[i])) {
                    return true;
                }
            }
            return false;
        }
    }
}
