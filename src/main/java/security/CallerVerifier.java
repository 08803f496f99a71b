package security;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Decides which apps may use the exported OCR screen: this app itself and apps signed with the
 * same certificate.
 */
public class CallerVerifier {

    public static boolean isAllowed(Context context, String callingPackage) {
        // A caller with no known package is refused.
        if (callingPackage == null) {
            return false;
        }
        if (callingPackage.equals(context.getPackageName())) {
            return true;
        }
        // Any result other than SIGNATURE_MATCH refuses the caller, including a package that is
        // not installed.
        return context.getPackageManager().checkSignatures(context.getPackageName(), callingPackage)
                == PackageManager.SIGNATURE_MATCH;
    }
}
