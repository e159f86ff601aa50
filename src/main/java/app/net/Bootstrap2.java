/*
 * Holds only a static block that reads and discards its own class name.
 */
package app.net;

public class Bootstrap2 {
	static {
		Bootstrap2.class.getName();
	}

}
