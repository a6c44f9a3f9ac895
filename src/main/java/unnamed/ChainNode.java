/*
 * Singly linked node that holds a value and the next node; the script argument is accepted but not
 * stored.
 */
package unnamed;

import com.lanrino.ioioscript.IOIOScript;

public final class ChainNode {
	public Object value;
	public ChainNode next;
	
	public ChainNode(IOIOScript script,Object value,ChainNode next) {
		this.value = value;
		this.next  = next;
	}
}
