/*
 * Checks that a download stopped part way through resumes from its saved offset instead of
 * starting over. The test uploads 900 KiB of seeded random bytes as the user's photo. It then
 * downloads that photo's URL through DownloadPresenterImpl, while okdownload runs over an OkHttp
 * client whose bodies arrive slowly. Progress is seen only through type-4101 MessageEvents
 * collected by States. The sequence is: start, wait past 100 KiB, stop, wait for state 2, start
 * again, and wait for state 3. The first event after the restart must report an offset between 100
 * KiB and the full size, and the finished file must match the upload byte for byte.
 */
package com.quaralia.app.presenter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.liulishuo.okdownload.OkDownload;
import com.liulishuo.okdownload.core.connection.DownloadOkHttp3Connection;
import com.quaralia.app.BackendTestSupport;
import com.quaralia.app.contract.SettingsContract;
import com.quaralia.core.receiver.MessageEvent;
import com.quaralia.core.util.common.PathUtil;
import com.quaralia.core.util.security.EncryptUtil;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okio.Buffer;
import okio.ForwardingSource;
import okio.Okio;

public class DownloadPresenterImplTest extends BackendTestSupport {

    /** The download states DownloadPresenterImpl broadcasts (event 4101). */
    public static class States {
        /**
         * Events are kept in arrival order, so an index into this list marks where a phase of the
         * test began.
         */
        final List<MessageEvent> events = new ArrayList<>();

        @Subscribe
        public void onEvent(MessageEvent event) {
            if (event.type == 4101) {
                events.add(event);
            }
        }

        /**
         * Returns the index of the first event at or after from whose state extra equals state, or
         * -1 if there is none. For example, first(3, resumedFrom) ignores every event from the
         * first run.
         */
        long first(int state, int from) {
            for (int i = from; i < events.size(); i++) {
                // The state extra is read as a Number, so it works whether it was stored as an
                // Integer or a Long.
                if (((Number) events.get(i).extras.get("state")).intValue() == state) {
                    return i;
                }
            }
            return -1;
        }
    }

    private final States states = new States();

    @After
    public void unregister() {
        // Unregistering keeps this subscriber from collecting events in later tests.
        EventBus.getDefault().unregister(states);
    }

    /** okdownload over OkHttp, its bodies read slowly so that a download can be stopped half way. */
    private static void slowDownloads() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                final Response response = chain.proceed(chain.request());
                ForwardingSource slow = new ForwardingSource(response.body().source()) {
                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                            // The interrupt becomes an InterruptedIOException, so an interrupted
                            // read ends with an I/O error instead of losing the interrupt.
                            throw new InterruptedIOException();
                        }
                        // Each read returns at most 8192 bytes after a 10 ms sleep. For 921600
                        // bytes that means at least 113 reads, over a second, which leaves time to
                        // stop after 100 KiB.
                        return super.read(sink, Math.min(byteCount, 8192));
                    }
                };
                // The body is rebuilt with the original content type and length, so the total size
                // stays known.
                return response.newBuilder().body(okhttp3.ResponseBody.create(response.body().contentType(),
                        response.body().contentLength(), Okio.buffer(slow))).build();
            }
        });
        // The slowed client replaces okdownload's singleton before the presenter is created.
        OkDownload.setSingletonInstance(new OkDownload.Builder(RuntimeEnvironment.getApplication())
                .connectionFactory(new DownloadOkHttp3Connection.Factory().setBuilder(builder)).build());
    }

    private void awaitState(final int state, final int from) {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return states.first(state, from) >= 0;
            }
        });
    }

    @Test
    public void stoppedDownloadResumesWhereItStopped() throws Exception {
        initApp();
        assertTrue(getToken("zhangsan", "111111").ok());
        byte[] content = new byte[900 * 1024];
        // A fixed seed makes the content the same on every run.
        new Random(5).nextBytes(content);
        File upload = File.createTempFile("upload", ".jpg");
        Files.write(upload.toPath(), content);
        // The upload goes through the contact plugin, and its response supplies the photo URL to
        // download.
        Answer photo = await(invoke("contact.provider.serverOperation",
                params("method", "updatePersonalPhoto", "piccontenttype", ".jpg", "picpath", upload.getPath())));
        String url = photo.response.get("photourl").getAsString();

        slowDownloads();
        ShadowStatFs.registerStats("/", 100000, 100000, 100000); // free space for okdownload's pre-allocation
        EventBus.getDefault().register(states);
        Intent extras = new Intent();
        extras.putExtra("url", url);
        extras.putExtra("filename", "photo.jpg");
        extras.putExtra("type", "test");
        extras.putExtra("openAfterComplete", false);
        // The callbacks do nothing, because progress is checked only through the collected events.
        DownloadPresenterImpl presenter = new DownloadPresenterImpl(page(extras), new SettingsContract.SettingsCallback() {
            @Override
            public void onDownloadComplete() {
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onProgress(long current, long total, String unit) {
            }

            @Override
            public void onError() {
            }

            @Override
            public void onSaved(String key, String value) {
            }
        });
        presenter.start();

        // In this test onSave starts the transfer and onReset stops it, as the awaited events
        // show.
        presenter.onSave();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (MessageEvent e : states.events) {
                    if (e.extras.containsKey("sofar") && ((Number) e.extras.get("sofar")).longValue() > 100 * 1024) {
                        return true;
                    }
                }
                return false;
            }
        });
        // The stop is confirmed by a state-2 event, looked for anywhere in the list.
        presenter.onReset();
        awaitState(2, 0);
        // Every event from this index onward belongs to the second run.
        int resumedFrom = states.events.size();

        presenter.onSave();
        awaitState(3, resumedFrom);

        // Reads the sofar extra of the first event of the second run.
        long firstOffset = ((Number) states.events.get(resumedFrom).extras.get("sofar")).longValue();
        // An offset above 100 KiB shows the earlier bytes were kept. An offset below 921600 shows
        // the download had not already finished.
        assertTrue("resumed at " + firstOffset, firstOffset > 100 * 1024 && firstOffset < content.length);
        // The expected location is the folder for type "test" joined with the URL's digest, then
        // the requested file name.
        File file = new File(PathUtil.getFolderPath("test") + EncryptUtil.digest(url), "photo.jpg");
        assertEquals(content.length, file.length());
        assertArrayEquals(content, Files.readAllBytes(file.toPath()));
    }
}
