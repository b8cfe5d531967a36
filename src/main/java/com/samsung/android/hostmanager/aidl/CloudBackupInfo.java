package com.samsung.android.hostmanager.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Parcelable description of one watch backup on the cloud, or of a failed cloud request (id and
 * error code only). The backup file's name, kept as hmVersion, reads
 * "<host manager version>%<watch version>%<apps to reinstall>".
 */
public class CloudBackupInfo implements Parcelable {
    private String id;
    private String hash;
    private String path;
    private long size;
    private long time;
    private String gearModel;
    private String hmVersion;
    private int errorCode;
    private String deviceModel;
    private String deviceName;
    private String deviceId;
    private int reinstallAppsCount;

    public CloudBackupInfo(String id, String hash, String path, long size, long time, String gearModel, String hmVersion) {
        this.id = id;
        this.hash = hash;
        this.path = path;
        this.size = size;
        this.time = time;
        this.gearModel = gearModel;
        this.hmVersion = hmVersion;
        String[] parts = hmVersion == null ? new String[0] : hmVersion.split("%");
        if (parts.length > 2) {
            try {
                reinstallAppsCount = Integer.parseInt(parts[2]);
            } catch (NumberFormatException e) {
                // no count in the name: none to reinstall
            }
        }
    }

    public CloudBackupInfo(String id, int errorCode) {
        this.id = id;
        this.errorCode = errorCode;
    }

    protected CloudBackupInfo(Parcel in) {
        id = in.readString();
        hash = in.readString();
        path = in.readString();
        size = in.readLong();
        time = in.readLong();
        gearModel = in.readString();
        hmVersion = in.readString();
        errorCode = in.readInt();
        deviceModel = in.readString();
        deviceName = in.readString();
        deviceId = in.readString();
        reinstallAppsCount = in.readInt();
    }

    public static final Creator<CloudBackupInfo> CREATOR = new Creator<CloudBackupInfo>() {
        @Override
        public CloudBackupInfo createFromParcel(Parcel in) {
            return new CloudBackupInfo(in);
        }

        @Override
        public CloudBackupInfo[] newArray(int size) {
            return new CloudBackupInfo[size];
        }
    };

    /**
     * The newest backup of the given watch model that a host manager of the given version can
     * restore, that is one not made by a newer host manager; null when there is none.
     */
    public static CloudBackupInfo getFileForRestore(ArrayList<CloudBackupInfo> backups, String gearModel, String hmVersion) {
        CloudBackupInfo result = null;
        if (backups == null || gearModel == null) {
            return null;
        }
        for (CloudBackupInfo backup : backups) {
            if (backup == null || !gearModel.equals(backup.gearModel)) {
                continue;
            }
            String backupVersion = backup.hmVersion == null ? null : backup.hmVersion.split("%")[0];
            if (isNewerVersion(backupVersion, hmVersion)) {
                continue;
            }
            if (result == null || backup.time > result.time) {
                result = backup;
            }
        }
        return result;
    }

    /**
     * Compares dotted versions part by part as numbers: "2.2.10" is newer than "2.2.9". A missing
     * or unreadable version is never newer.
     */
    private static boolean isNewerVersion(String version, String than) {
        if (version == null || than == null) {
            return false;
        }
        String[] a = version.split("\\.");
        String[] b = than.split("\\.");
        try {
            for (int i = 0; i < Math.max(a.length, b.length); i++) {
                long x = i < a.length ? Long.parseLong(a[i].trim()) : 0;
                long y = i < b.length ? Long.parseLong(b[i].trim()) : 0;
                if (x != y) {
                    return x > y;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    public CloudBackupInfo setDeviceParams(String deviceModel, String deviceName, String deviceId) {
        this.deviceModel = deviceModel;
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        return this;
    }

    public String getId() { return id; }
    public String getHash() { return hash; }
    public String getPath() { return path; }
    public long getSize() { return size; }
    public long getTime() { return time; }
    public String getGearModel() { return gearModel; }
    public String getHmVersion() { return hmVersion; }
    public int getErrorCode() { return errorCode; }
    public String getDeviceModel() { return deviceModel; }
    public String getDeviceName() { return deviceName; }
    public String getDeviceId() { return deviceId; }
    public int getReinstallAppsCount() { return reinstallAppsCount; }
    public void setReinstallAppsCount(int reinstallAppsCount) { this.reinstallAppsCount = reinstallAppsCount; }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(hash);
        dest.writeString(path);
        dest.writeLong(size);
        dest.writeLong(time);
        dest.writeString(gearModel);
        dest.writeString(hmVersion);
        dest.writeInt(errorCode);
        dest.writeString(deviceModel);
        dest.writeString(deviceName);
        dest.writeString(deviceId);
        dest.writeInt(reinstallAppsCount);
    }
}
