/*
 * Reports a three-state face login flag: -1 when the iflyface feature is off, otherwise 1 if the
 * stored config value is exactly "1", and 0 for any other value, including a missing one.
 */
package com.quaralia.app.contact;

import com.quaralia.app.contract.MainTabContract;
import com.quaralia.core.config.AppSettings;
import com.quaralia.core.config.ConfigStore;
import com.quaralia.core.util.misc.UserSession;

public class FaceLoginStatus implements MainTabContract.Model {

    private boolean faceEnabled;

    public FaceLoginStatus() {
        faceEnabled = UserSession.getInstance().isFeatureEnabled("iflyface");
    }

    @Override
    public int getFaceLoginState() {
        if (!faceEnabled) {
            return -1;
        }

        String saved = ConfigStore.getConfigValue(AppSettings.getConfigKey());
        return "1".equals(saved) ? 1 : 0;
    }
}
