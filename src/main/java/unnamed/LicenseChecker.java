/*
 * Checks the app's license with a remote licensing service bound through this ServiceConnection,
 * and leaves the decision to the Policy when no answer can be had. init grants access at once when
 * the policy already allows it. Otherwise it builds a request with a random nonce and binds the
 * service, queueing the request until onServiceConnected drains the queue, or sends it straight
 * away if the service is already bound. Each sent request stays in pendingChecks until removeCheck
 * drops it, and the last removal unbinds. init, destroy and the connection callbacks synchronize
 * on the checker, while replies and timeouts run on its own background HandlerThread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.ILicensingService;
import com.lanrino.ioioscript.LicenseCheckCallback;
import com.lanrino.ioioscript.Policy;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public final class LicenseChecker implements ServiceConnection {
	
    private static final String TAG = "Nxt";
    private static final SecureRandom RANDOM = new SecureRandom();
    private Policy policy;
    /**
     * Requests already handed to the service that are still waiting for an answer or a timeout.
     */
    Set pendingChecks;
    /**
     * Requests waiting for the binding to come up; processQueue sends them in arrival order.
     */
    private Queue queuedChecks;
    private Context context;
    /**
     * Null until onServiceConnected and again after an unbind or disconnect; init binds first
     * whenever it is null.
     */
    private ILicensingService service;
    private String packageName;
    private String versionCode;
    private PublicKey publicKey;
    private Handler handler;

    /**
     * encodedPublicKey is the app's licensing key, Base64 of its X.509 form; without a usable one
     * no answer could be trusted, and this throws IllegalArgumentException.
     */
    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.context = context;
        this.policy = policy;
        packageName = context.getPackageName();
        try {
            // Sent with every request; an empty string stands in when the package can't be found
            // under its own name.
            versionCode = String.valueOf(context.getPackageManager().getPackageInfo(packageName, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            versionCode = "";
        }
        try {
            publicKey = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64Decoder.decode(encodedPublicKey)));
        } catch (Exception e) {
            throw new IllegalArgumentException("No usable licensing key", e);
        }
        queuedChecks = new LinkedList();
        pendingChecks = new HashSet();
        // A dedicated looper thread, so timeouts and response handling don't run on the caller's
        // thread; destroy quits it.
        HandlerThread thread = new HandlerThread("background thread");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /**
     * Concurrent checks share one binding, which is released only when the last pending check
     * finishes.
     */
    final synchronized void removeCheck(LicenseResultHandler check) {
        pendingChecks.remove(check);
        if (pendingChecks.isEmpty()) unbindService();
    }

    static PublicKey publicKeyOf(LicenseChecker checker) {
        return checker.publicKey;
    }

    /**
     * Requires service to be non-null and is called with the lock held. Each
     * LicenseTimeoutCallback starts its 30 s timer as soon as it is constructed. If the remote
     * call throws, the request is not tracked, and the policy decides instead.
     */
    private void processQueue() {
        while (true) {
            LicenseResultHandler request = (LicenseResultHandler) queuedChecks.poll();
            if (request == null) break;
            try {
                service.checkLicense(request.nonce, request.packageName, new LicenseTimeoutCallback(this, request));
                pendingChecks.add(request);
            } catch (RemoteException e) {
                applyPolicy(request);
            }
        }
    }
    
    /**
     * Used when no real answer exists (bind failure, remote error, timeout): the policy records
     * RETRY with no response data, and allowAccess then picks Load or Unload on the request's
     * callback.
     */
    final synchronized void applyPolicy(LicenseResultHandler request) {
        policy.processServerResponse(LicenseStatus.RETRY, null);
        if (policy.allowAccess()) {
        	request.callback.Load();
        } else {
        	request.callback.Unload();
        }
    }

    static Handler handlerOf(LicenseChecker checker) {
        return checker.handler;
    }

    /**
     * The catch covers a connection the context no longer holds; service is cleared either way, so
     * the next init binds again.
     */
    private void unbindService() {
        if (service != null) {
            try {
                context.unbindService(this);
            } catch (IllegalArgumentException e) {
                Log.e(TAG, "Unable to unbind from licensing service (already unbound)");
            }
            service = null;
        }
    }

    /**
     * Once the looper quits, timeouts and responses still posted to the handler won't run.
     */
    public synchronized void destroy() {
        unbindService();
        handler.getLooper().quit();
    }

    public synchronized void init(LicenseCheckCallback callback) {
        if (policy.allowAccess()) {
        	callback.Load();
        } else {
        	// The random nonce travels with the request so the reply can be matched to it.
        	LicenseResultHandler request = new LicenseResultHandler(policy, new LicensedDeviceLimiter(), callback, RANDOM.nextInt(), packageName, versionCode);
	        if (service == null) {
	            try {
	                // Binding is asynchronous: true only means a connection is on its way, so the
	                // request waits in the queue for onServiceConnected.
	                boolean bindResult = context.bindService(new Intent("com.android.vending.licensing.ILicensingService").setPackage("com.android.vending"), this, Context.BIND_AUTO_CREATE);
	                if (bindResult) {
	                    queuedChecks.offer(request);
	                } else {
	                    Log.e(TAG, "Could not bind to service.");
	                    applyPolicy(request);
	                }
	            } catch (SecurityException e) {
	            	// The app may not bind to the service; the callback gets the error, and the
	            	// request is not queued.
	            	callback.Error(ErrorCode.MISSING_PERMISSION);
	            }
	        } else {
	            queuedChecks.offer(request);
	            processQueue();
	        }
        }
    }

    @Override public synchronized void onServiceConnected(ComponentName name, IBinder service) {
        this.service = LicensingServiceStub.asInterface(service);
        processQueue();
    }

    @Override public synchronized void onServiceDisconnected(ComponentName component) {
        Log.w(TAG, "Service unexpectedly disconnected.");
        // Requests already in pendingChecks keep their timers; a later init rebinds because
        // service is null.
        service = null;  
    }
}
