/*
 * Holds one download's URL, target path, sizes and state, and derives the sidecar paths (.tmp,
 * .time, .unique) kept beside the target. On creation it inspects the disk. A finished file marks
 * success, and a temp file with a matching unique marker marks paused so it can resume. A temp
 * file without a matching marker is deleted. Lifecycle callbacks move the state through connecting
 * and downloading, then map a return code to success, paused or failed. onReset deletes the
 * sidecars, and the entry is passed between components as a Parcelable in a fixed field order.
 */
package com.draveto.auto.service;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.draveto.auto.R;
import com.draveto.auto.util.Utils;

import java.io.File;

public class DownloadEntry implements Parcelable {

    public static final boolean VERIFY_SIZE = false;

    /**
     * Default id until one is assigned.
     */
    public static final int UID_INVALID = -1;

    /**
     * Values stored in state; getStateText maps each one to a label.
     */
    public static final int STATE_INITIAL = 0;
    public static final int STATE_WAITING = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_DOWNLOADING = 3;
    public static final int STATE_SUCCESS = 4;
    public static final int STATE_CANCELING = 5;
    public static final int STATE_PAUSED = 6;
    public static final int STATE_FAILED = 7;

    public long totalSize;
    public String remoteUrl;
    public String localPath;
    /**
     * Token compared with the contents of the .unique file to decide whether an existing .tmp
     * belongs to this download.
     */
    public String unique;

    public long currentSize;

    public int state = STATE_INITIAL;

    public int id = UID_INVALID;

    public static final String TEMP_POSTFIX = ".tmp";

    /**
     * Example: if "/d/a.apk" exists, the state becomes success and both sizes become its length,
     * overriding rawSize. If only "/d/a.apk.tmp" and a .unique file holding the same token exist,
     * the state becomes paused, currentSize is the temp length and totalSize stays rawSize. In any
     * other temp case the stale files are deleted and the state stays initial.
     */
    public void initEntry(String remoteUrl,
                          String localPath,
                          long rawSize,
                          String cookieHash,
                          String unique) {

        this.remoteUrl = remoteUrl;
        this.localPath = localPath;
        this.totalSize = rawSize;
        this.unique = unique;

        final File localFile = new File(localPath);
        final File tempFile = new File(getTempPath());

        if (localFile.exists()) {
            state = STATE_SUCCESS;
            currentSize = localFile.length();
            totalSize = currentSize;

        } else if (tempFile.exists()) {

            final File uniqueFile = new File(getUniquePath());
            if (uniqueFile.exists()) {

                String uni = (String) Utils.readObjectFromFile(getUniquePath());
                // equals is called on this.unique, so it must be non-null; a null read from the
                // file counts as a mismatch and wipes the temp data.
                if (this.unique.equals(uni)) {
                    state = STATE_PAUSED;
                    currentSize = tempFile.length();
                } else {
                    uniqueFile.delete();
                    tempFile.delete();
                }

            } else {
                tempFile.delete();
            }
        }
    }

    public DownloadEntry() {
    }

    public DownloadEntry(String remoteUrl,
                         String localPath,
                         long rawSize,
                         String cookieHash,
                         String unique) {
        initEntry(remoteUrl, localPath, rawSize, cookieHash, unique);
    }

    public String getTempPath() {
        return localPath + TEMP_POSTFIX;
    }

    public String getTimePath() {
        return localPath + ".time";
    }

    public String getUniquePath() {
        return localPath + ".unique";
    }

    /**
     * Returns an empty string for the initial state or any unknown value. While downloading it
     * shows the percent, e.g. 420 of 1000 bytes gives "42%".
     */
    public String getStateText(Context context) {
        String text = "";
        switch (state) {
            case STATE_INITIAL:
                break;
            case STATE_WAITING:
                text = context.getString(R.string.download_state_waiting);
                break;
            case STATE_CONNECTING:
                text = context.getString(R.string.download_state_connecting);
                break;
            case STATE_DOWNLOADING:
                text = String.format("%d%%", getPercent());
                break;
            case STATE_SUCCESS:
                text = context.getString(R.string.download_state_success);
                break;
            case STATE_CANCELING:
                text = context.getString(R.string.download_state_canceling);
                break;
            case STATE_PAUSED:
                text = context.getString(R.string.download_state_paused);
                break;
            case STATE_FAILED:
                text = context.getString(R.string.download_state_failed);
                break;
        }
        return text;
    }

    public int getPercent() {
        // While totalSize is still zero (unknown), this returns 0. Any overshoot is
        // capped at 100; for example, 150 of 100 bytes gives 100.
        if (totalSize == 0) {
            return 0;
        }
        // The multiplication happens in long before the int cast, so multi-gigabyte byte counts do
        // not overflow.
        return Math.min((int) (currentSize * 100 / totalSize), 100);
    }

    public String getSizeText() {
        return Utils.formatFileSize(currentSize) + "/" + Utils.formatFileSize(totalSize);
    }

    /**
     * Deletes the unique, time and temp sidecars but not a completed file, and keeps totalSize.
     */
    public void onReset() {
        new File(getUniquePath()).delete();
        new File(getTimePath()).delete();
        new File(getTempPath()).delete();

        state = STATE_INITIAL;
        currentSize = 0;
    }

    public void onTaskStarted() {
        state = DownloadEntry.STATE_CONNECTING;
    }

    public void onDownloadStarted() {
        state = DownloadEntry.STATE_DOWNLOADING;
    }

    /**
     * Only updates the counters; the state is left unchanged.
     */
    public void onProgressChanged(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
    }

    // maps the download task's return code to the entry state
    public void onTaskDone(int retCode) {
        // 200 means success and 103 means paused; any other code, e.g. 404, means failed.
        switch (retCode) {
            case 200:
                state = STATE_SUCCESS;
                break;

            case 103:
                state = STATE_PAUSED;
                break;

            default:
                state = STATE_FAILED;
        }
    }

    /**
     * This overload takes DownloadEntry, not Object, so collections that call equals(Object) do
     * not use it. localPath uses endsWith, so "/sd/a.apk" matches "a.apk".
     */
    public boolean equals(DownloadEntry other) {
        return this.localPath.endsWith(other.localPath)
                && this.remoteUrl.equals(other.remoteUrl)
                && this.unique.equals(other.unique);
    }

    // --- Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        // The write order must match readFromParcel exactly: id, totalSize, remoteUrl, localPath,
        // unique, currentSize, state.
        dest.writeInt(id);
        dest.writeLong(totalSize);
        dest.writeString(remoteUrl);
        dest.writeString(localPath);
        dest.writeString(unique);
        dest.writeLong(currentSize);
        dest.writeInt(state);
    }

    public void readFromParcel(Parcel in) {
        id = in.readInt();
        totalSize = in.readLong();
        remoteUrl = in.readString();
        localPath = in.readString();
        unique = in.readString();
        currentSize = in.readLong();
        state = in.readInt();
    }

    public static final Parcelable.Creator<DownloadEntry> CREATOR
            = new Parcelable.Creator<DownloadEntry>() {
        public DownloadEntry createFromParcel(Parcel in) {
            return new DownloadEntry(in);
        }

        public DownloadEntry[] newArray(int size) {
            return new DownloadEntry[size];
        }
    };

    /**
     * Restores the fields straight from the parcel; initEntry is not run, so the disk is not
     * inspected again.
     */
    public DownloadEntry(Parcel in) {
        readFromParcel(in);
    }
}
