/*
 * Constructs one instance of itself when the class is first initialized.
 */
package app.net;

public class Bootstrap {
    static {
        new Bootstrap();
    }

}
