package sessionj.runtime;

/**
 * The encoded session type that a server declares; held as given and never decoded.
 */
public class SJProtocol
{
    private final String encoded;

    public SJProtocol(String encoded)
    {
        this.encoded = encoded;
    }
}
