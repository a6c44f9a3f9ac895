package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Ply job: billing answers as for a user who paid nothing, unless a purchase is recorded. */
@RunWith(RobolectricTestRunner.class)
public class PlayStoreJobTest {

	@Test
	public void nothingIsOwnedOrBuyableUntilAPurchaseIsRecorded() throws Exception {
		RecordingEvents events = new RecordingEvents();
		PlayStoreHelper store = new PlayStoreHelper(RuntimeEnvironment.getApplication(), events);

		store.purchase("pro_upgrade", "", "OnBought");
		// Nothing is buyable, so the purchase fails at once with response 3.
		assertEquals("error: Purchase of pro_upgrade failed: response 3", events.next());
		store.getPurchases("OnPurchases");
		// With nothing owned, no callback comes at all; the 1 s poll shows this.
		assertNull(events.calls.poll(1, TimeUnit.SECONDS));

		InAppBillingService.recordPurchase("pro_upgrade", "{\"productId\":\"pro_upgrade\"}");
		store.getPurchases("OnPurchases");
		// Each purchase arrives as its JSON in a list, with the quotes escaped.
		assertEquals("OnPurchases([{\\\"productId\\\":\\\"pro_upgrade\\\"}])", events.next());
		assertEquals("pro_upgrade", PlayStoreHelper.ownedSkus);
	}

	/** The stand-in keeps its purchases for the whole run: later tests meet an unpaid user again. */
	@org.junit.After
	public void forgetThePurchase() {
		// The static lists are reached by reflection and emptied.
		for (String list : new String[] { "skus", "purchases" })
			((java.util.List<?>) org.robolectric.util.ReflectionHelpers.getStaticField(InAppBillingService.class, list)).clear();
	}
}
