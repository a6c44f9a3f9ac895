package unnamed;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

/**
 * The script's Play store object: item details, purchases and buying, through the store's
 * in-app billing service (API version 3).
 */
public final class PlayStoreHelper implements IBase {

	/** Lower-cased names of the plug-ins the user has bought. */
	public static String licensedPlugins = "";
	/** The SKUs the user owns, as the purchase queries found them. */
	public static String ownedSkus = "";

	final Context context;
	final IEvent eventHandler;
	final InAppBillingService billingService = new InAppBillingService();

	public PlayStoreHelper(Context context, IEvent eventHandler) {
		this.context = context;
		this.eventHandler = eventHandler;
	}

	@Override
	public void SetId(String id) {
	}

	/** Calls back with the details of the comma-separated items. */
	public final void getBillingInfo(String itemIds, String callback) {
		// Runs on a new thread, so the script call returns before the details arrive.
		new Thread(new PlayItemDetailsTask(this, itemIds, callback)).start();
	}

	/** Calls back with what the user has bought. */
	public final void getPurchases(String callback) {
		new Thread(new PlayPurchasesTask(this, callback)).start();
	}

	/** Opens the store's buy screen for the item; the purchase shows in later getPurchases. */
	public final void purchase(String itemId, String payload, String callback) {
		// Billing API 3 with item type "inapp". The payload comes back with the purchase data.
		Bundle buy = billingService.getBuyIntent(3, context.getPackageName(), itemId, "inapp", payload);
		int response = buy.getInt("RESPONSE_CODE");
		// 0 is the billing service's OK code. Any other code is reported, and no buy screen opens.
		if (response != 0) {
			eventHandler.OnError("Purchase of " + itemId + " failed: response " + response);
			return;
		}
		try {
			PendingIntent intent = buy.getParcelable("BUY_INTENT");
			// No fill-in intent and no flags. The purchase result is not delivered to this object.
			context.startIntentSender(intent.getIntentSender(), null, 0, 0, 0);
		} catch (Exception e) {
			// Also reached when BUY_INTENT is missing: getParcelable gives null, and the call
			// above throws NullPointerException.
			eventHandler.OnError("Purchase of " + itemId + " failed: " + e);
		}
	}
}
