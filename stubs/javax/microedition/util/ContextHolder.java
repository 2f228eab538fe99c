/*
 * Stand-in for javax.microedition.util.ContextHolder, a class of another MIDP runtime that no
 * registry serves. Only the member the game calls is here: it reads a resource from the MIDlet's
 * own jar (or class path).
 */
package javax.microedition.util;

import java.io.InputStream;

public class ContextHolder {

    /**
     * The caller passes "".getClass(), whose boot loader does not see the MIDlet's jar, so the
     * resource is looked up through this class's own loader, which loaded the game.
     */
    public static InputStream getResourceAsStream(Class type, String path) {
        String name = path.startsWith("/") ? path.substring(1) : path;
        ClassLoader loader = ContextHolder.class.getClassLoader();
        InputStream stream = loader == null ? null : loader.getResourceAsStream(name);
        if (stream == null && type != null) {
            stream = type.getResourceAsStream("/" + name);
        }
        return stream;
    }
}
