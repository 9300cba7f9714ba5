/*
 * Checks that ConfigStore values last across a reopen of the config database: a later set
 * overwrites an earlier one, a removed key reads as empty, and a key that was never set reads as
 * empty too. The singleton is reset through reflection before writing and again after closing, so
 * the final reads come from a newly opened database.
 */
package com.quaralia.core.config;

import static org.junit.Assert.assertEquals;

import com.quaralia.core.application.FrmApplication;
import com.quaralia.core.storage.ConfigDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = FrmApplication.class)
public class ConfigStoreTest {

    @Test
    public void valuesSurviveReopeningTheStore() {
        // Clearing the static instance first keeps a database left open by another test from being
        // reused here.
        ReflectionHelpers.setStaticField(ConfigDatabase.class, "instance", null);
        ConfigStore.setConfigValue("business-rest-url", "http://127.0.0.1:8089/rest/");
        ConfigStore.setConfigValue("business-rest-url", "http://127.0.0.1:8089/rest2/");
        ConfigStore.setConfigValue("key_isLogin", "1");
        ConfigStore.removeConfigValue("key_isLogin");

        ConfigDatabase.getInstance().close();
        // After close the instance is cleared too, so the next getConfigValue call has to open the
        // database again.
        ReflectionHelpers.setStaticField(ConfigDatabase.class, "instance", null);

        assertEquals("http://127.0.0.1:8089/rest2/", ConfigStore.getConfigValue("business-rest-url"));
        assertEquals("", ConfigStore.getConfigValue("key_isLogin"));
        assertEquals("", ConfigStore.getConfigValue("never-set"));
    }
}
