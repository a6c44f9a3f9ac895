/*
 * Runnable that, when run, resets the wrapped list's adapter to the one ListIF.adapterOf builds
 * for that same list.
 */
package unnamed;

import com.lanrino.ioioscript.ListIF;

public final class AdapterUpdater implements Runnable {
    private ListIF list;

    public AdapterUpdater(ListIF listIF) {
        this.list = listIF;
    }

    @Override
    public final void run() {
        this.list.setAdapter(ListIF.adapterOf(this.list));
    }
}
