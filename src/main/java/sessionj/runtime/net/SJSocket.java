package sessionj.runtime.net;

import java.io.Closeable;

/**
 * One end of a session.
 */
public interface SJSocket extends Closeable
{
}
