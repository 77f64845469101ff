/*
 * Native-transfer object with no state. resolveNativeClass reports Unknown.class, and the
 * protected constructor forwards the reference count and version.
 */
package results.nativebuffered.data;

import thunderheadeng.io.nativexfer.ANativeObject;

public class Unknown extends ANativeObject
{
    public Unknown()
        { }

    protected Unknown(Integer refCount, long versionID)
        { super (refCount,versionID); }

    public Class<?> resolveNativeClass() { return Unknown.class; }
}
