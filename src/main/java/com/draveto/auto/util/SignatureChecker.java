package com.draveto.auto.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.draveto.auto.AppConstants;

import java.security.MessageDigest;

/**
 * Checks that the installed APK is signed with the release certificate, whose SHA-1 fingerprint
 * (upper-case hex, no separators) is AppConstants.releaseSignatureSha1.
 */
public abstract class SignatureChecker {

    public static boolean verify(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // No signatures means the check fails.
            if (info.signatures == null) {
                return false;
            }
            for (Signature signature : info.signatures) {
                // SHA-1 gives 20 bytes, so the hex string has 40 characters.
                byte[] digest = MessageDigest.getInstance("SHA-1").digest(signature.toByteArray());
                StringBuilder hex = new StringBuilder();
                for (byte b : digest) {
                    // %02X keeps leading zeros: byte 0x0A becomes "0A", not "A".
                    hex.append(String.format("%02X", b));
                }
                // One matching certificate is enough; case is ignored.
                if (AppConstants.releaseSignatureSha1.equalsIgnoreCase(hex.toString())) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        // Any exception, such as an unknown package or missing digest, also counts as not
        // verified.
        return false;
    }
}
