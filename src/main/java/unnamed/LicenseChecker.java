package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.ILicensingService;
import com.lanrino.ioioscript.LicenseCheckCallback;
import com.lanrino.ioioscript.Policy;

import java.security.PublicKey;
import java.security.SecureRandom;
import java.util.Queue;
import java.util.Set;

public final class LicenseChecker implements ServiceConnection {
	
    private static final String TAG = "Nxt";
    private static final SecureRandom RANDOM = new SecureRandom();
    private Policy policy;
    Set pendingChecks;
    private Queue queuedChecks;
    private Context context;
    private ILicensingService service;
    private String packageName;
    private String versionCode;

    final synchronized void removeCheck(LicenseResultHandler check) {
        pendingChecks.remove(check);
        if (pendingChecks.isEmpty()) unbindService();
    }

    // No public key is kept here, so this always yields null
    static PublicKey publicKeyOf(LicenseChecker checker) {
        return null;
    }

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
    
    final synchronized void applyPolicy(LicenseResultHandler request) {
        policy.processServerResponse(LicenseStatus.RETRY, null);
        if (policy.allowAccess()) {
        	request.callback.Load();
        } else {
        	request.callback.Unload();
        }
    }

    // No handler is kept here, so this always yields null
    static Handler handlerOf(LicenseChecker checker) {
        return null;
    }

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

    public synchronized void destroy() {
        unbindService();
        ((Handler) null).getLooper().quit(); 
    }

    public synchronized void init(LicenseCheckCallback callback) {
        if (policy.allowAccess()) {
        	callback.Load();
        } else {
        	LicenseResultHandler request = new LicenseResultHandler(policy, new LicensedDeviceLimiter(), callback, RANDOM.nextInt(), packageName, versionCode);
	        if (service == null) {
	            try {
	                boolean bindResult = context.bindService(new Intent("com.android.vending.licensing.ILicensingService"), this, Context.BIND_AUTO_CREATE);
	                if (bindResult) {
	                    queuedChecks.offer(request);
	                } else {
	                    Log.e(TAG, "Could not bind to service.");
	                    applyPolicy(request);
	                }
	            } catch (SecurityException e) {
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
        service = null;  
    }
}
