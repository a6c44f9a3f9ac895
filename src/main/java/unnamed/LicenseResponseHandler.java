/*
 * Handles one license server reply as a Runnable, and acts only if the listener's check is still
 * pending. It clears that check's timeout and verifies the SHA1withRSA signature over the signed
 * data for codes 0 to 2. It then parses the signed fields and matches them against what the check
 * expects, and maps the response code to a status or error for the check's callback. A path that
 * leaves the labelled block by break or by finishing removes the check from the owner, so a reply
 * is acted on at most once.
 */
package unnamed;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Iterator;
import java.util.regex.Pattern;

final class LicenseResponseHandler implements Runnable {
    private LicenseTimeoutCallback listener;
    private int responseCode;
    private String signature;
    private String signedData;

    LicenseResponseHandler(LicenseTimeoutCallback listener, int responseCode, String signedData, String signature) {
        this.listener = listener;
        this.responseCode = responseCode;
        this.signedData = signedData;
        this.signature = signature;
    }

    @Override
    public final void run() {
        Log.i("Nxt", "Received response.");
        // A duplicate or late reply finds its check already removed and does nothing.
        if (this.listener.owner.pendingChecks.contains(this.listener.check)) {
            // The timeout is cleared first, before any outcome reaches the callback.
            LicenseTimeoutCallback.clearTimeout(this.listener);
            LicenseResultHandler check = this.listener.check;
            PublicKey publicKey = LicenseChecker.publicKeyOf(this.listener.owner);
            int code = this.responseCode;
            String data = this.signedData;
            String sig = this.signature;
            // Each failed test below uses break handle to skip the code switch while still
            // reaching removeCheck after the block.
            handle: {
                MediaInfo response;
                String userId;
                // Only codes 0-2 carry signed data that has to be verified.
                if (code != 0 && code != 1 && code != 2) {
                    // For these codes response stays null, so the retry cases in the switch pass a
                    // null response on to deliverResult.
                    response = null;
                    userId = null;
                } else {
                    try {
                        Signature instance = Signature.getInstance("SHA1withRSA");
                        instance.initVerify(publicKey);
                        // The signature covers the signed-data string's bytes in the platform
                        // default charset, which is what getBytes with no argument uses.
                        instance.update(data.getBytes());
                        if (!instance.verify(Base64Decoder.decode(sig))) {
                            Log.e("Nxt", "Signature verification failed.");
                            check.callback.Unload();
                            break handle;
                        }
                    } catch (NoSuchAlgorithmException e) {
                        // An unchecked rethrow here leaves the labelled block, so removeCheck
                        // after it is not reached.
                        throw new RuntimeException(e);
                    } catch (InvalidKeyException e) {
                        // An unusable public key is reported as an error code rather than as an
                        // unload.
                        check.callback.Error(ErrorCode.INVALID_PUBLIC_KEY);
                        break handle;
                    } catch (SignatureException e) {
                        throw new RuntimeException(e);
                    } catch (Base64DecodeException e) {
                        Log.e("Nxt", "Could not Base64-decode signature.");
                        check.callback.Unload();
                        break handle;
                    }
                    try {
                        // Signed data is split on ':' and only the first section holds fields; for
                        // example 'a|b|c|d|e|f:extra' gives mainData 'a|b|c|d|e|f'.
                        TextUtils.StringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
                        splitter.setString(data);
                        Iterator<String> it = splitter.iterator();
                        if (!it.hasNext()) {
                            // Thrown as IllegalArgumentException so the shared catch below turns
                            // it into an unload.
                            throw new IllegalArgumentException("Blank response.");
                        }
                        String mainData = it.next();
                        // The optional section after ':' is skipped.
                        if (it.hasNext()) {
                            it.next();
                        }
                        // The pipe is quoted because TextUtils.split takes a regular expression,
                        // and a bare | would match the empty string.
                        String[] split = TextUtils.split(mainData, Pattern.quote("|"));
                        // At least six fields are required and any extra ones are ignored; for
                        // example '0|42|pkg|7|user|123' gives type 0, id 42, title pkg, artist 7,
                        // album user and duration 123.
                        if (split.length < 6) {
                            throw new IllegalArgumentException("Wrong number of fields.");
                        }
                        response = new MediaInfo();
                        // parseInt and parseLong throw NumberFormatException, a subclass of
                        // IllegalArgumentException, so a non-numeric field also ends in the
                        // parse-failure unload.
                        response.type = Integer.parseInt(split[0]);
                        response.id = Integer.parseInt(split[1]);
                        response.title = split[2];
                        response.artist = split[3];
                        response.album = split[4];
                        response.duration = Long.parseLong(split[5]);
                    } catch (IllegalArgumentException e) {
                        Log.e("Nxt", "Could not parse response.");
                        check.callback.Unload();
                        break handle;
                    }
                    // The signed code must equal the code that came with the reply, so the code
                    // the switch acts on is covered by the signature.
                    if (response.type != code) {
                        Log.e("Nxt", "Response codes don't match.");
                        check.callback.Unload();
                        break handle;
                    }
                    // The nonce ties this reply to this particular check request.
                    if (response.id != check.nonce) {
                        Log.e("Nxt", "Nonce doesn't match.");
                        check.callback.Unload();
                        break handle;
                    }
                    // In this layout title carries the package name and artist the version code,
                    // and both are compared as exact strings.
                    if (!response.title.equals(check.packageName)) {
                        Log.e("Nxt", "Package name doesn't match.");
                        check.callback.Unload();
                        break handle;
                    }
                    if (!response.artist.equals(check.versionCode)) {
                        Log.e("Nxt", "Version codes don't match.");
                        check.callback.Unload();
                        break handle;
                    }
                    // album carries the user identifier that the device limiter is asked about for
                    // codes 0 and 2.
                    userId = response.album;
                    if (TextUtils.isEmpty(userId)) {
                        Log.e("Nxt", "User identifier is empty.");
                        check.callback.Unload();
                        break handle;
                    }
                }
                // Codes 0 and 2 take their status from the device limiter, 1 is not licensed, and
                // 4, 5 and 257 ask for a retry; all of these go through the policy. Codes 3, 258
                // and 259 report an error without the policy, and any other code unloads.
                switch (code) {
                    case 0:
                    case 2:
                        check.deliverResult(check.deviceLimiter.isDeviceAllowed(userId), response);
                        break;
                    case 1:
                        check.deliverResult(LicenseStatus.NOT_LICENSED, response);
                        break;
                    case 3:
                        check.callback.Error(ErrorCode.NOT_MARKET_MANAGED);
                        break;
                    case 4:
                        Log.w("Nxt", "An error has occurred on the licensing server.");
                        check.deliverResult(LicenseStatus.RETRY, response);
                        break;
                    case 5:
                        Log.w("Nxt", "Licensing server is refusing to talk to this device, over quota.");
                        check.deliverResult(LicenseStatus.RETRY, response);
                        break;
                    case 257:
                        Log.w("Nxt", "Error contacting licensing server.");
                        check.deliverResult(LicenseStatus.RETRY, response);
                        break;
                    case 258:
                        check.callback.Error(ErrorCode.INVALID_PACKAGE_NAME);
                        break;
                    case 259:
                        check.callback.Error(ErrorCode.NON_MATCHING_UID);
                        break;
                    default:
                        Log.e("Nxt", "Unknown response code for license check.");
                        check.callback.Unload();
                        break;
                }
            }
            // Dropping the check here is what makes later replies for it fall through at the
            // pending test.
            this.listener.owner.removeCheck(this.listener.check);
        }
    }
}
