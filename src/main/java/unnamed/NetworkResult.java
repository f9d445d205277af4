/*
 * Holds an HTTP response: status code, body bytes, a not-modified flag, and the headers in two
 * forms. One form is a name-to-value map, the other an HttpHeader list. Each constructor derives
 * whichever form it was not given and ends in the six-argument constructor. The time argument is
 * taken but not stored.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class NetworkResult {
    public final byte[] data;
    public final Map<String, String> headers;
    public final List<HttpHeader> headerList;
    public final boolean notModified;
    public final int statusCode;

    public NetworkResult(int i, byte[] bArr, boolean z, long j, List<HttpHeader> list) {
        this(i, bArr, toHeaderMap(list), list, z, j);
    }

    // case-insensitive header map built from the header list
    private static Map toHeaderMap(List<HttpHeader> list) {
        if (list == null) {
            return null;
        }
        if (list.isEmpty()) {
            return Collections.emptyMap();
        }
        // Names that differ only in case share one key, and the later header wins. For example,
        // "Set-Cookie: a" followed by "set-cookie: b" leaves one entry with the value b.
        Map treeMap = new TreeMap(String.CASE_INSENSITIVE_ORDER);
        for (HttpHeader header : list) {
            treeMap.put(header.getName(), header.getValue());
        }
        return treeMap;
    }

    public static List<HttpHeader> toHeaderList(Map<String, String> map) {
        if (map == null) {
            return null;
        }
        if (map.isEmpty()) {
            return Collections.emptyList();
        }
        ArrayList arrayList = new ArrayList(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            arrayList.add(new HttpHeader(entry.getKey(), entry.getValue()));
        }
        return arrayList;
    }

    @Deprecated
    public NetworkResult(byte[] bArr, Map<String, String> map) {
        this(200, bArr, map, toHeaderList(map), false, 0L);
    }

    @Deprecated
    public NetworkResult(int i, byte[] bArr, Map<String, String> map, boolean z, long j) {
        this(i, bArr, map, toHeaderList(map), z, j);
    }

    public NetworkResult(int i, byte[] bArr, Map<String, String> map, List<HttpHeader> list, boolean z, long j) {
        this.statusCode = i;
        this.data = bArr;
        this.headers = map;
        // The list is wrapped in a read-only view rather than copied, and a null list stays null.
        if (list == null) {
            this.headerList = null;
        } else {
            this.headerList = Collections.unmodifiableList(list);
        }
        this.notModified = z;
    }
}
