package signing;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/** SHA-256 digests of signing certificates, in hex; iterates over the digests. */
public final class SignatureSet implements Iterable<String> {
    public final Map<String, Boolean> entries = new LinkedHashMap<>();

    @Override
    public Iterator<String> iterator() {
        return entries.keySet().iterator();
    }
}
