/*
 * Chooses where firmware comes from by pinging the repository in dfu_aws_repository_url. If the
 * ping succeeds it returns a DfuCloudUpdater on that base; otherwise it returns a
 * DfuQiniuCloudUpdater on the qiniu base. Both bases get customer and model path segments added.
 */
package ixvovio.maxwell.com.dfu_net.updater;

import android.content.Context;

import com.ixvanix.bluetooth.R;
import com.ixvanix.bluetooth.util.Util;
import com.ixvanix.bluetooth.util.UtilLog;

import ixvovio.maxwell.com.dfu_net.DfuCloudWrapper;

import retrofit.RetrofitError;

public class DfuUpdaterFactory {
    private Context mContext;

    public DfuNetUpdater getDfuUpdater(Context context, String customerName, String deviceModelNumber) {
        // Stored before ping, which reads the resource through mContext.
        mContext = context;
        DfuNetUpdater updater;

        if (ping()) {
            String repositoryUrl = makeRepositoryUrl(mContext.getString(R.string.dfu_aws_repository_url), customerName, deviceModelNumber);
            updater = new DfuCloudUpdater(context, repositoryUrl);
        } else {
            String repositoryUrl = makeRepositoryUrl(mContext.getString(R.string.dfu_qiniu_repository_url), customerName, deviceModelNumber);
            updater = new DfuQiniuCloudUpdater(context, repositoryUrl);
        }

        return updater;
    }

    public DfuNetUpdater getDfuUpdater(Context context) {
        // No repository URL is set, so the caller must call setRepositoryUrl before check or
        // start.
        return new DfuCloudUpdater(context);
    }

    /**
     * A blocking Retrofit call. Only a RetrofitError counts as unreachable; other runtime
     * exceptions reach the caller.
     */
    private boolean ping() {
        boolean isAvailable;
        String repositoryUrl = mContext.getString(R.string.dfu_aws_repository_url);
        DfuCloudWrapper dfuCloudWrapper = DfuCloudWrapper.newInstance(repositoryUrl);

        try {
            String expireTime = Long.toString(Util.getExpireTime());
            dfuCloudWrapper.getDfuCloudAPI().ping(expireTime);
            isAvailable = true;
        } catch (RetrofitError error) {
            UtilLog.d("can not connect to aws");
            isAvailable = false;
        }

        return isAvailable;
    }

    /**
     * Base B/ with customer c and model m gives B/c/m/. An empty or null customer gives B/m/, a
     * null model is skipped, and an empty model adds a bare slash.
     */
    private String makeRepositoryUrl(String baseUrl, String customerName, String deviceModelNumber) {
        StringBuffer repositoryUrl = new StringBuffer(baseUrl);
        if (customerName != null && customerName.length() > 0) {
            repositoryUrl.append(customerName + "/");
        }
        if (deviceModelNumber != null) {
            repositoryUrl.append(deviceModelNumber + "/");
        }

        return repositoryUrl.toString();
    }
}
