package com.quaralia.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.sqlite.SQLiteOpenHelper;

import com.liulishuo.okdownload.OkDownload;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quaralia.app.module.ModuleDbHelper;
import com.quaralia.app.oa.config.OaLoginPresenter;
import com.quaralia.app.oa.config.OaPushManager;
import com.quaralia.app.push.PushManager;
import com.quaralia.contact.db.DatabaseHelper;
import com.quaralia.core.storage.ConfigDatabase;
import com.quaralia.core.util.misc.UserSession;
import com.quaralia.sso.auth.SsoAuthManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;

/**
 * Android starting the app from its signed release package: used as {@code @Config(shadows = ReleaseInstall.class)}.
 * Robolectric installs the package unsigned; this installs it with the project's release certificate
 * (stubs/release-cert.pem) the moment the app starts, i.e. in android.app.Application.onCreate, which
 * AppApplication.onCreate reaches through super.onCreate() before its signing check. It also starts a fresh process:
 * the singletons an earlier test in this JVM left behind are dropped.
 */
@Implements(Application.class)
public class ReleaseInstall extends ShadowApplication {

    /**
     * Relative path, resolved against the working directory the tests run in.
     */
    public static final String CERTIFICATE = "stubs/release-cert.pem";

    @RealObject
    private Application application;

    @Implementation
    protected void onCreate() {
        // The old singletons must be gone before the app's own onCreate goes on to build new ones.
        freshProcess();
        install(application);
    }

    /** The package installed with the release certificate as its signing certificate. */
    public static void install(Application app) {
        // This edits the PackageInfo the shadow package manager hands out, so later signature
        // lookups see the release certificate.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[]{new Signature(certificate())};
    }

    /** DER bytes of the release certificate. */
    public static byte[] certificate() {
        try {
            String pem = new String(Files.readAllBytes(new File(CERTIFICATE).toPath()), StandardCharsets.US_ASCII);
            // Drops the BEGIN/END lines and all whitespace, leaving only the Base64 body. Several
            // certificates in one file would run together.
            String body = pem.replaceAll("-----[A-Z ]+-----", "").replaceAll("\\s", "");
            return Base64.getDecoder().decode(body);
        } catch (Exception e) {
            // A missing or malformed file fails app start, with the path in the message.
            throw new IllegalStateException("release certificate " + CERTIFICATE + ": " + e, e);
        }
    }

    private static void freshProcess() {
        // Each helper is closed before its field is nulled, so no database handle from an earlier
        // test survives.
        for (Class<?> db : new Class<?>[]{ConfigDatabase.class, DatabaseHelper.class, ModuleDbHelper.class}) {
            SQLiteOpenHelper open = ReflectionHelpers.getStaticField(db, "instance");
            if (open != null) {
                open.close();
            }
            ReflectionHelpers.setStaticField(db, "instance", null);
        }
        ReflectionHelpers.setStaticField(ModuleDbHelper.class, "loginId", "");
        ReflectionHelpers.setStaticField(UserSession.class, "instance", null);
        ReflectionHelpers.setStaticField(SsoAuthManager.class, "instance", null);
        ReflectionHelpers.setStaticField(OkDownload.class, "singleton", null);
        // Dropping the default EventBus stops subscribers registered in earlier tests from getting
        // events.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(OaPushManager.class, "instance", null);
        ReflectionHelpers.setStaticField(PushManager.class, "instance", null);
        // This static flag would otherwise carry a true value over from an earlier test.
        OaLoginPresenter.isRunning = false;
        // ImageLoader is destroyed only if it was initialised, so the next init starts from
        // scratch.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }
}
