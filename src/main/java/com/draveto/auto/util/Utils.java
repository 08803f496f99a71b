/*
 * Groups static helpers for the app: soft-keyboard control, toasts and dialogs, view height
 * animation, unit, number and duration formatting, object serialization to files, MD5 hex digests,
 * and device, screen, HTTP and Wi-Fi queries. The only state kept between calls is lastClickTime,
 * which isFastClick reads and rewrites, and the formatter field, which formatString sets and
 * clears on each call. Many helpers catch their own exceptions and report failure through a
 * fallback value such as null, -1, 0 or an empty string instead of throwing. Several string
 * helpers only forward to HttpUtil.
 */
package com.draveto.auto.util;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.draveto.auto.InitApp;
import com.draveto.auto.R;
import com.draveto.auto.main.data.model.StringPair;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.SyncFailedException;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * Static helpers for keyboard, toasts, dialogs, number formatting, files, hashing and network
 * info; most system services are taken from InitApp.getAppContext() rather than the caller's context.
 */
public abstract class Utils {
    private static final String TAG = Utils.class.getSimpleName();
    /**
     * Epoch milliseconds of the previous isFastClick call; it starts at 0, so the first call
     * returns false.
     */
    private static long lastClickTime;


    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();

        // Without a focused view there is no window token to hide the keyboard from, so a
        // focusable view inside the window is found or created and focused instead.
        if (view == null) {
            view = activity.getWindow().getDecorView();
            // The tag lets later calls reuse the same hidden EditText instead of adding a new one
            // to the decor view each time.
            View focusView = view.findViewWithTag("keyboardTagView");

            if (focusView == null) {
                // The EditText is added with zero width and height, so it can take focus without
                // being visible.
                EditText editText = new EditText(activity);
                editText.setTag("keyboardTagView");
                ((ViewGroup) view).addView(editText, 0, 0);
                focusView = editText;
            }

            focusView.requestFocus();
            view = focusView;
        }

        hideSoftInput(view);
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) InitApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Flags 0 hides the keyboard whether it was shown implicitly or explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void installUpdate(Activity context, String filePath) {
        try {
            // Any exception from building or starting the installer intent is caught and logged
            // here, so a failed update does not reach the caller.
            ApkInstaller.installApk(filePath);

        } catch (Exception ex) {
            ex.printStackTrace();
            AppLog.debugWithTag("UpdateReceiver", ex.getMessage());
        }
    }

    /**
     * 折叠view
     *
     * @param v view
     */
    public static void collapse(final View v, int startHeight, int targetHeight) {
        if (v == null) {
            return;
        }
        int prevHeight = startHeight;
        int timeDuration = 500;
        // Animates the layout height from startHeight to targetHeight over 500 ms; each frame
        // writes the height and sets the layout params again so the view is laid out at the new
        // size.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setDuration(timeDuration);

        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                v.getLayoutParams().height = value;
                v.setLayoutParams(v.getLayoutParams());

                // Only a collapse that reaches exactly 0 hides the view; any other target leaves
                // it visible at that height.
                if (value == 0) {
                    v.setVisibility(View.GONE);
                }
            }
        });

        valueAnimator.start();
    }

    /**
     * 防止快速点击
     */
    public static boolean isFastClick() {
        // True when less than 1000 ms have passed since the previous call, and lastClickTime is
        // updated on every call. Calls at 5000, 5600 and 6400 ms return false, true and true, so
        // clicks that keep coming less than a second apart keep returning true.
        boolean isFastClick = (System.currentTimeMillis() - lastClickTime) < 1000;
        lastClickTime = System.currentTimeMillis();
        return isFastClick;
    }

    /**
     * 检查手机号
     */
    public static boolean isMobileNumber(String mobiles) {
        try {
            // Accepts exactly 11 digits whose first is 1, so "10000000000" passes while a 10-digit
            // string fails; a null argument throws inside the try and yields false.
            Pattern p = Pattern.compile("^[1]{1}[0-9]{10}$"); //验证格式
            Matcher m = p.matcher(mobiles);
            return m.matches();
        }catch (Exception e) {
            return false;
        }
    }

    public static void openCurrentAppDetail(Context context) {
        openAppDetail(context, context.getPackageName());
    }

    public static void openAppDetail(Context context, String packageName) {
        // NEW_TASK lets a non-Activity context start the settings page, and EXCLUDE_FROM_RECENTS
        // keeps that page out of the recents list.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // If the settings action cannot be started, the same intent, still carrying the
            // package URI, is retried as an explicit component of the settings app; a second
            // failure is only logged.
            final String kActionAppDetailsSettings = "com.android.settings.applications.InstalledAppDetails";
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", kActionAppDetailsSettings);
            try {
                context.startActivity(intent);
            } catch (Exception e1) {
                Log.w(TAG, "openAppDetail startActivity failed" + e1);
            }
        }
    }

    public static String getDisplayName(Context context, String str) {
        // Null, empty and "t_"-prefixed names all fall back to the default_name string resource.
        if (TextUtils.isEmpty(str) || str.startsWith("t_"))
            return context.getString(R.string.default_name);

        return str;
    }

    /**
     * 将px值转换为dp值
     */
    public static int px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest whole number for non-negative
        // results: 101 px at density 2 gives 50.5 + 0.5 = 51 dp.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads back the single object that writeObjectToFile stores. A missing file, an I/O error or
     * an unknown class all end in a null return, and the stream is closed whenever it was opened.
     */
    public static Object readObjectFromFile(String filename) {
        Object object = null;
        ObjectInputStream in = null;

        try {
            in = new ObjectInputStream(new FileInputStream(new File(filename)));
            object = in.readObject();

        } catch (Exception e) {

        } finally {
            if (in != null) {
                try {
                    in.close();

                } catch (Exception ex) {
                }
            }
        }

        return object;
    }


    public static String stripQuotes(String str) {
        String strLocal = str;
        // Removes one pair of double quotes only when the string both starts and ends with one, so
        // a quoted Home becomes Home, while a string quoted on one side is returned unchanged.
        if (strLocal.startsWith("\"") && strLocal.endsWith("\""))
            strLocal = strLocal.substring(1, strLocal.length() - 1);

        return strLocal;
    }

    public static void showDialog(Dialog dialog) {
        // The isShowing check makes repeated calls harmless while the dialog is already on screen.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 调用系统软键盘
     */
    public static void showKeyboard(View targetView) {
        showKeyboard(targetView, 0);
    }

    /**
     * 调用系统软键盘，flags 传给 showSoftInput
     */
    public static void showKeyboard(View targetView, int flags) {
        InputMethodManager imm = (InputMethodManager) InitApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }

        // The view is made focusable and focused first, because the input method attaches to the
        // focused view.
        targetView.setFocusable(true);
        targetView.setFocusableInTouchMode(true);
        targetView.requestFocus();

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, normally the main thread. The receiver toggles the keyboard when the request
        // reports that it stayed or became hidden.
        imm.showSoftInput(targetView, flags, new ResultReceiver(new Handler()) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                if (resultCode == InputMethodManager.RESULT_UNCHANGED_HIDDEN
                        || resultCode == InputMethodManager.RESULT_HIDDEN) {
                    toggleSoftInput();
                }
            }
        });
        // This forced toggle runs right after the asynchronous showSoftInput request and does not
        // wait for its result.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showToast(Context context, int id) {
        showToast(context, id, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int id, int duration) {
        // The resource id is resolved through the caller's context before the toast is built.
        showToastMessage(context, context.getString(id), duration);
    }

    public static void showToast(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_SHORT);
    }

    /** A short notice, shown as a toast. */
    public static void showMessage(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_SHORT);
    }

    /** A short hint about the input, shown as a toast. */
    public static void showTip(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_SHORT);
    }

    /** A notice the user must not miss, shown as a long toast. */
    public static void showWarning(Context context, String message) {
        showToastMessage(context, message, Toast.LENGTH_LONG);
    }

    public static void showToastMessage(final Context context, final String message, final int duration) {
        // The application context is used so the toast does not hold the caller's Activity; every
        // toast here is centered on screen.
        Toast toast = Toast.makeText(context.getApplicationContext(), message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    public static void showToast(final String message) {
        // Uses the application-wide context, so it can be called where no context is at hand.
        showToastMessage(InitApp.getAppContext(), message, Toast.LENGTH_SHORT);
    }

    /**
     * 不为空时才显示
     */
    public static void showToastIfNotEmpty(final String message) {
        // Null and empty messages are skipped, so no blank toast appears.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        showToastMessage(InitApp.getAppContext(), message, Toast.LENGTH_SHORT);
    }

    /**
     * 展开View
     *
     * @param v view
     */
    public static void expand(final View v, int startHeight, int targetHeight) {
        if (v == null) {
            return;
        }
        // The view is made visible first so the growing height can be seen; expand passes 0 as the
        // last argument, so animateHeight never sets it to GONE.
        v.setVisibility(View.VISIBLE);
        final int prevHeight = startHeight;

        animateHeight(v, prevHeight, targetHeight, 0);
    }

    /**
     * The timeDuration argument does not change the length of the animation, which is fixed at 500
     * ms; it is only compared with 1 inside the listener.
     */
    private static void animateHeight(final View target, int prevHeight, int targetHeight, int timeDuration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(prevHeight, targetHeight);
        valueAnimator.setDuration(500);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (int) animation.getAnimatedValue();

                target.getLayoutParams().height = value;
                target.setLayoutParams(target.getLayoutParams());

                // 1 表示收起，高度为0时隐藏
                if (timeDuration == 1 && value == 0) {
                    target.setVisibility(View.GONE);
                }
            }
        });

        valueAnimator.start();
    }

    /**
     * Holds a Formatter only while formatString runs and is null between calls.
     */
    private static Formatter formatter;

    public static String formatString(String format, Object... args) {
        // A new Formatter per call writes into its own buffer using the default locale; the field
        // is cleared once the string has been taken.
        formatter = new Formatter();
        String result = formatter.format(format, args).toString();
        formatter.close();
        formatter = null;

        return result;
    }

    public static double parseDouble(String str) throws ParseException {
        // Parsing follows the default locale and reads the longest numeric prefix. In an English
        // locale "12.5kg" gives 12.5, and because grouping is off "1,234" gives 1; text with no
        // leading number throws ParseException.
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        return nf.parse(str).doubleValue();
    }

    public static void syncFile(String filePath) {
        FileOutputStream outStream = null;

        try {
            // Append mode leaves any existing content intact, and creates the file if it is
            // absent, so only the fsync through the descriptor takes effect; every failure is
            // ignored.
            outStream = new FileOutputStream(filePath, true);
            outStream.getFD().sync();

        } catch (FileNotFoundException e) {
        } catch (SyncFailedException e) {
        } catch (IOException e) {
        } catch (RuntimeException e) {
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException | RuntimeException e) {
                }
            }
        }
    }

    public static byte[] md5(byte[] strBuf) {
        MessageDigest md = null;
        try {
            // If the MD5 algorithm cannot be obtained this returns null, which md5(String) and
            // md5Hex pass to toHexString, giving null.
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
        }

        if (md != null) {
            md.update(strBuf);
            return md.digest();
        }

        return null;
    }

    /**
     * Wrap the drawable and tint it with the given color.
     */
    public static Drawable tintDrawable(Drawable resourceId, int colorStateList) {
        // Wrapping first lets DrawableCompat apply the tint on every API level; the int argument
        // is applied as a single color value.
        Drawable menuItemIcon = DrawableCompat.wrap(resourceId);
        DrawableCompat.setTint(menuItemIcon,
                colorStateList);

        return menuItemIcon;
    }

    public static String toHexString(byte byteValues[]) {
        if (byteValues == null)
            return null;

        final char[] hexDigits = "0123456789ABCDEF".toCharArray();
        StringBuilder strBuf = new StringBuilder(byteValues.length * 2);

        for (byte value : byteValues) {
            // Masking with 0xf after the shift removes the sign extension of negative bytes: -1
            // gives "FF" and 10 gives "0A", always two uppercase digits per byte.
            strBuf.append(hexDigits[(value >> 4) & 0xf]);
            strBuf.append(hexDigits[value & 0xf]);
        }

        return strBuf.toString();
    }

    public static void toggleSoftInput() {
        InputMethodManager imm = (InputMethodManager) InitApp.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Shows the keyboard if it is hidden and hides it if it is shown; showKeyboard's result
        // receiver calls this as a second attempt.
        imm.toggleSoftInput(0, 0);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Uses the same rounding as px2dp: 1 dp at density 2.625 gives 2.625 + 0.5 = 3.125, cast
        // to 3 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static void writeObjectToFile(String filename, Object object) {
        ObjectOutputStream out = null;

        try {
            // The file is truncated and rewritten with one serialized object, so the object graph
            // must be Serializable; any failure is silently dropped.
            out = new ObjectOutputStream(new FileOutputStream(new File(filename)));
            out.writeObject(object);

        } catch (Exception e) {

        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ex) {
                }
            }
        }
    }


    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                // An IllegalArgumentException thrown by dismiss is printed, not passed on to the
                // caller.
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }

        }
    }

    public static String formatNumber(double num) {
        // Uses the default locale with at most two fraction digits, trailing zeros dropped and no
        // grouping: in an English locale 1234.567 gives "1234.57" and 3.0 gives "3".
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        return nf.format(num);
    }

    public static String formatNumber(double num, int maxDigits) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(maxDigits);
        nf.setGroupingUsed(false);
        return nf.format(num);
    }

    public static Activity getActivity(Context context) {
        // Walks down the ContextWrapper chain through getBaseContext until it finds an Activity; a
        // chain that ends in anything else returns null.
        if (context == null) {
            return null;
        } else if (context instanceof Activity) {
            return (Activity) context;
        } else if (context instanceof ContextWrapper) {
            return getActivity(((ContextWrapper) context).getBaseContext());
        }

        return null;
    }

    public static String encryptString(String plaintext) {
        // Returns whatever HttpUtil.buildDatastatUrl produces for the argument.
        return HttpUtil.buildDatastatUrl(plaintext);
    }

    public static double roundTo2Decimals(double in) {
        // Going through Double.toString rounds the decimal text rather than the binary value:
        // 2.675 becomes 2.68, whereas the exact double just below 2.675 would round to 2.67.
        return new BigDecimal(Double.toString(in)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static String getCachePath(Context context) {
        String cachePath;

        // The external cache is chosen when external storage is mounted or not removable;
        // getExternalCacheDir can still return null, and then the result is null rather than the
        // internal cache path.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            File externalCacheDir = context.getExternalCacheDir();
            cachePath = externalCacheDir != null ? externalCacheDir.getPath() : null;
        } else {
            cachePath = context.getCacheDir().getPath();
        }

        return cachePath;
    }

    /**
     * 用于把时间按照合适的方式进行转换
     *
     * @return 分钟：小时：天 的方式返回
     */
    public static String formatDuration(int inMinutes) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        // For example, 45 gives 45 in minutes, 90 gives 1.5 in hours and 3000 gives 3000 / 1440,
        // about 2.08, in days; a negative value falls into the minutes branch.
        if (inMinutes < 60) {
            return nf.format(inMinutes) + "分钟";

        } else if (inMinutes < 24 * 60) {
            return nf.format(inMinutes / 60.f) + "小时";
        }

        return nf.format(inMinutes / (24 * 60.f)) + "天";
    }

    /// 将Strings中的substrings按照color颜色高亮
    public static SpannableStringBuilder getStyledString(Context context, int id, int color, String... substrings) {
        // The substrings act both as format arguments for the string resource and as the text to
        // color.
        if (substrings == null) {
            return new SpannableStringBuilder(context.getString(id));
        }

        String str = context.getString(id, substrings);
        return highlightStrings(context, str, color, substrings);
    }

    public static SpannableStringBuilder highlightStrings(Context context, String str, int color, String... substrings) {
        if (substrings == null) {
            return new SpannableStringBuilder(str);
        }

        SpannableStringBuilder ss = new SpannableStringBuilder(str);
        // The color argument is a color resource id, resolved once for all spans.
        int defaultColor = context.getResources().getColor(color);
        int start = 0;
        int[] index = new int[substrings.length];

        // Each substring is searched for after the end of the previous match, so order matters. In
        // "Pay 5 to Bob" the list 5, Bob colors both, but Bob, 5 colors only Bob, because the
        // search for 5 starts at index 12. A null or unmatched substring stops the loop and leaves
        // the later ones uncolored.
        for (int i = 0; i < substrings.length; ++i) {
            String substr = substrings[i];
            if (substr == null) {
                break;
            }

            index[i] = str.indexOf(substr, start);
            if (-1 == index[i]) {
                break;
            }

            start = index[i] + substrings[i].length();
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(defaultColor);
            // With SPAN_EXCLUSIVE_INCLUSIVE, text inserted later at the end of a match takes the
            // highlight color, while text inserted at its start does not.
            ss.setSpan(foregroundColorSpan, index[i], index[i] + substrings[i].length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        return ss;
    }

    public static String md5(String str) {
        if (str == null) {
            return null;
        }

        // getBytes uses the platform default charset, which is UTF-8 on Android; when MD5 is
        // available the result is 32 uppercase hex characters.
        return toHexString(md5(str.getBytes()));
    }

    public static String md5Hex(byte[] byteValues) {
        return toHexString(md5(byteValues));
    }


    public static String decryptString(String ciphertext) {
        // Returns whatever HttpUtil.buildCarwashingUrl produces for the argument.
        return HttpUtil.buildCarwashingUrl(ciphertext);
    }

    public static String getDeviceInfo() {
        String packageName = "";
        String appVer = "未知";

        try {
            PackageManager manager = InitApp.getAppContext().getPackageManager();
            packageName = InitApp.getAppContext().getPackageName();
            PackageInfo info = manager.getPackageInfo(packageName, 0);
            appVer = info.versionName;

        } catch (Exception e) {
        }

        // Produces model, release, package and version joined by commas, with every space turned
        // into an underscore. If the lookup fails early the package name stays empty and the
        // version keeps its fallback text, and a null versionName prints as "null".
        String info = String.format("%s,%s,%s,%s", Build.MODEL, Build.VERSION.RELEASE, packageName, appVer);
        info = info.replace(" ", "_");

        return info;
    }

    public static int getScreenHeight() {
        WindowManager windowManager = (WindowManager) InitApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return -1;

        Point size = new Point();

        // getRealSize reports the full display, including system bars, so the result can exceed
        // the app's visible area; -1 means no WindowManager was available.
        windowManager.getDefaultDisplay().getRealSize(size);

        return size.y;
    }

    public static int getScreenWidth() {
        WindowManager windowManager = (WindowManager) InitApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null)
            return -1;

        Point size = new Point();

        // Same full-display measurement as getScreenHeight, taking the horizontal size.
        windowManager.getDefaultDisplay().getRealSize(size);

        return size.x;
    }

    public static long getRemoteLastModified(
            Context context, String uri) {
        // The client comes from HttpUtil with these scheme and port arguments; its connection
        // manager is shut down after the request, whatever the outcome.
        HttpClient httpClient = HttpUtil.createHttpClient(
                context, "https", 80);

        HttpGet httpGet = new HttpGet(uri);
        HttpResponse response;
        // Stays -1 for a non-200 status, a missing or unparsable header, or any failure of the
        // request itself.
        long lastModified = -1;

        try {
            response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                for (Header header : response.getHeaders("Last-Modified")) {
                    if (header.getName().equals("Last-Modified")) {
                        // The header is parsed with the HTTP date pattern in the US locale, so
                        // English day and month names parse whatever the default locale is; only
                        // the first Last-Modified header is used.
                        SimpleDateFormat format = new SimpleDateFormat(
                                "EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);

                        try {
                            Date date = format.parse(header.getValue());
                            lastModified = date.getTime();
                        } catch (Exception e) {
                        }
                        break;
                    }
                }
            } else {
                lastModified = -1;
            }

        } catch (Exception e) {
        }

        httpClient.getConnectionManager().shutdown();
        return lastModified;
    }

    public static String formatFileSize(long size) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);

        // Sizes are in bytes and 1048576 is 1024 × 1024: 1536 gives "1.5KB" and 3145728 gives
        // "3MB". Zero has its own branch, and every other value below one megabyte, negatives
        // included, is shown in KB.
        if (size == 0) {
            return "0KB";

        } else if (size < 1048576) {
            return nf.format(size / 1024.f) + "KB";

        }

        return nf.format(size / 1024.f / 1024.f) + "MB";
    }

    public static int getStatusBarHeight(Context context) {
        int height = 0;
        try {
            // Looks up the framework's status_bar_height dimension by name; 0 is returned if it is
            // not defined or the lookup throws.
            int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                height = context.getResources().getDimensionPixelSize(resourceId);
            }

        } catch (Exception e) {
        }

        return height;
    }

    public static String encodeUrl(String plaintext) {
        return HttpUtil.buildTaskUrl(plaintext);
    }

    private static String getNetworkExtraInfo(Context context) {
        String str = "";
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Only a connected active network is used; its extra info, which getWifiInfo uses as a
            // fallback SSID, has every double quote removed.
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getExtraInfo() != null) {
                    str = networkInfo.getExtraInfo().replace("\"", ""); // 去掉引号
                }
            }
        }

        return str;
    }

    public static StringPair getWifiInfo(Context context) {
        WifiManager wifiManager = null;

        StringPair pair = new StringPair();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // value ends up holding the BSSID in upper case, or an empty string when none is
            // reported.
            pair.value = wifiInfo.getBSSID(); // 存的是mac地址
            if (TextUtils.isEmpty(pair.value)) {
                pair.value = "";
            }

            pair.value = pair.value.toUpperCase(); /** mac 字母变大写 */
            pair.key = wifiInfo.getSSID();

            // 试着从系统里面取SSID
            if (TextUtils.isEmpty(pair.key) || pair.key.contains("<unknown ssid>")) {
                pair.key = getNetworkExtraInfo(context);
            }

            // If the SSID is still missing, it is taken from the configured network that matches
            // the current connection; a SecurityException there leaves key as it was.
            if (TextUtils.isEmpty(pair.key) || pair.key.contains("<unknown ssid>")) {
                try {
                    pair.key = getConfiguredSsid(wifiManager);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
            }

            // Quotes are stripped last because the SSID sources above can return names wrapped in
            // double quotes.
            pair.key = Utils.stripQuotes(pair.key);
        }

        return pair;
    }

    private static String getConfiguredSsid(WifiManager wifiManager) {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if (wifiInfo == null) {
            return "";
        }

        // Returns the SSID of the configured network whose id equals the current connection's
        // network id, or an empty string when there is no connection info, no configured list or
        // no match.
        int netId = wifiInfo.getNetworkId();
        List<WifiConfiguration> wifiConfigs = wifiManager.getConfiguredNetworks();
        if (wifiConfigs == null) {
            return "";
        }

        for (WifiConfiguration configuration : wifiConfigs) {
            if (netId == configuration.networkId) {
                return configuration.SSID;
            }
        }

        return "";
    }

}
