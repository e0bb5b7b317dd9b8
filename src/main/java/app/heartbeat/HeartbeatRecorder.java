/*
 * Records heartbeats, each the current time plus the platform user agent, into a HeartbeatStorage,
 * and later drains them as a compressed payload; both jobs run on a background executor.
 * getComponent registers the class with the dependency container, and its factory reads the app id
 * and goes through the private constructor, which wraps storage creation in a Provider.
 * storeHeartbeatAsync adds an entry, getPayload removes every stored entry and encodes it, and
 * checkHeartbeat asks storage whether a global heartbeat is due. Every storage access holds the
 * lock of this instance.
 */
package app.heartbeat;

import annotations.Background;

import components.Component;
import components.Dependency;
import components.QualifiedKey;

import core.AppConfig;

import platform.PlatformInfo;

import provider.Provider;

import android.content.Context;
import android.util.Base64OutputStream;

import androidx.core.os.u_2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeartbeatRecorder implements HeartbeatPayloadProvider, HeartbeatChecker {

    /**
     * When the private constructor builds this, each get() creates a new HeartbeatStorage for the
     * app id; all reads and writes through it happen under the lock on this instance.
     */
    private final Provider storageProvider;
    /**
     * Only its size is read: an empty set makes storeHeartbeatAsync finish at once without storing
     * anything.
     */
    private final Set heartbeatProviders;
    /**
     * Runs storeHeartbeat and payload building off the caller's thread; getComponent supplies the
     * executor qualified with Background.
     */
    private final Executor executor;
    private final Provider platformInfoProvider;

    private final Context context;

    HeartbeatRecorder(
        Provider storageProvider,
        Set heartbeatProviders,
        Executor executor,
        Provider platformInfoProvider,
        Context context
    ) {
        this.storageProvider = storageProvider;
        this.heartbeatProviders = heartbeatProviders;
        this.executor = executor;
        this.platformInfoProvider = platformInfoProvider;
        this.context = context;
    }

    /**
     * Registers one factory under the class and both interfaces, so a lookup by either interface
     * yields a HeartbeatRecorder. The factory reads exactly the declared dependencies: Context,
     * AppConfig for its app id, the set of HeartbeatSource, a PlatformInfo provider and the
     * Background executor.
     */
    public static Component getComponent() {
        final QualifiedKey backgroundExecutor = QualifiedKey.of(
            Background.class,
            Executor.class
        );
        return Component.builder(
                HeartbeatRecorder.class,
                HeartbeatPayloadProvider.class,
                HeartbeatChecker.class
            )
            .add(Dependency.required(Context.class))
            .add(Dependency.required(AppConfig.class))
            .add(Dependency.setOf(HeartbeatSource.class))
            .add(Dependency.requiredProvider(PlatformInfo.class))
            .add(Dependency.requiredQualified(backgroundExecutor))
            .factory(
                container ->
                    new HeartbeatRecorder(
                        (Context) container.get(Context.class),
                        ((AppConfig) container.get(AppConfig.class))
                        .getAppId(),
                        container.getSet(HeartbeatSource.class),
                        container.getProvider(PlatformInfo.class),
                        (Executor) container.getQualified(backgroundExecutor)
                    )
            )
            .build();
    }

    /**
     * Holding the lock across read, clear and encode keeps storeHeartbeat from running between the
     * read and the clear. The result has the shape
     * {"heartbeats":[{"agent":...,"dates":[...]}],"version":"2"}, gzipped and then Base64 encoded.
     */
    private String getCompressedHeartbeatPayload()
        throws IOException, JSONException {
        synchronized (this) {
            HeartbeatStorage heartbeatsSnapshot = (HeartbeatStorage) storageProvider.get();
            List heartbeats = heartbeatsSnapshot.getHeartbeats();
            heartbeatsSnapshot.clearHeartbeats();

            JSONArray heartbeatsJson = new JSONArray();
            for (int i = 0; i < heartbeats.size(); i++) {
                HeartbeatEntry heartbeat = (HeartbeatEntry) heartbeats.get(i);
                JSONObject heartbeatJson = new JSONObject();
                heartbeatJson.put("agent", heartbeat.getUserAgent());
                // One JSON object per stored entry: its user agent, and its dates as an array.
                heartbeatJson.put("dates", new JSONArray(heartbeat.getDates()));
                heartbeatsJson.put(heartbeatJson);
            }

            JSONObject payload = new JSONObject();
            payload.put("heartbeats", heartbeatsJson);
            payload.put("version", "2");

            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // 11: URL-safe, no padding, no line wraps
            try (
                OutputStream base64 = new Base64OutputStream(bytes, 11);
                OutputStream gzip = new GZIPOutputStream(base64)
            ) {
                gzip.write(
                    payload.toString()
                        .getBytes("UTF-8")
                );
            }
            // The bytes are read only after the try block, because closing gzip and then Base64 in
            // reverse order flushes the gzip trailer and the last Base64 characters. Base64 output
            // is ASCII, so decoding it as UTF-8 loses nothing.
            return new String(bytes.toByteArray(), "UTF-8");
        }
    }

    private static HeartbeatStorage createStorage(
        Context appContext,
        String appId
    ) {
        return new HeartbeatStorage(appContext, appId);
    }

    /**
     * Returns Void so it can serve as the Callable for Tasks.call. Stores the current epoch millis
     * with the user agent from PlatformInfo, under the same lock as payload building.
     */
    private Void storeHeartbeat() {
        synchronized (HeartbeatRecorder.this) {
            ((HeartbeatStorage) HeartbeatRecorder.this.storageProvider.get())
                .storeHeartbeat(
                    System.currentTimeMillis(),
                    ((PlatformInfo) HeartbeatRecorder.this.platformInfoProvider.get())
                        .getUserAgent()
                );
        }
        return null;
    }

    @Override
    public Task getPayload() {
        // When u_2.a(context) is false, the Task completes at once with an empty string, and
        // storage is neither read nor cleared.
        if (!u_2.a(context)) {
            return Tasks.forResult("");
        }

        // An IOException or JSONException thrown while building makes the returned Task fail with
        // that exception.
        return Tasks.call(
            this.executor,
            () -> this.getCompressedHeartbeatPayload()
        );
    }

    /**
     * The tag argument is ignored. Returns GLOBAL only when storage reports a global heartbeat is
     * due for the current time, and records it in the same locked step so a concurrent caller sees
     * the updated state; otherwise returns NONE. SDK and COMBINED are never returned here.
     */
    @Override
    public synchronized HeartbeatChecker.HeartbeatType checkHeartbeat(String heartbeatTag) {
        long now = System.currentTimeMillis();
        HeartbeatStorage heartbeatsSnapshot = (HeartbeatStorage) this.storageProvider.get();

        boolean shouldSend = heartbeatsSnapshot.shouldSendGlobalHeartbeat(now);

        if (shouldSend) {
            heartbeatsSnapshot.recordGlobalHeartbeat();
            return HeartbeatChecker.HeartbeatType.GLOBAL;
        } else {
            return HeartbeatChecker.HeartbeatType.NONE;
        }
    }


    /**
     * Both guards complete the Task with null immediately; otherwise storeHeartbeat runs on the
     * executor, and that Task also yields null.
     */
    public Task storeHeartbeatAsync() {

        if (heartbeatProviders.size() <= 0) {
            return Tasks.forResult(null);
        }

        if (!u_2.a(context)) {
            return Tasks.forResult(null);
        }

        return Tasks.call(this.executor, () -> this.storeHeartbeat());

    }

    /**
     * Defers storage creation: the lambda calls createStorage on each get(), so no
     * HeartbeatStorage exists until first use. The parameters come in a different order from the
     * package-private constructor and are rearranged here.
     */
    private HeartbeatRecorder(
        Context appContext,
        String appId,
        Set heartbeatProviders,
        Provider platformInfoProvider,
        Executor executor
    ) {
        this(
            () -> {
                return createStorage(appContext, appId);
            },
            heartbeatProviders,
            executor,
            platformInfoProvider,
            appContext
        );
    }
}
