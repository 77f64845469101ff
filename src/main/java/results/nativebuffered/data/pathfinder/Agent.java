/*
 * Native-transfer object typed as both IAgent and IObject, with no state of its own.
 * resolveNativeClass reports Agent.class, and the protected constructor forwards the reference
 * count and version.
 */
package results.nativebuffered.data.pathfinder;

import results.api.data.pathfinder.IAgent;

import thunderheadeng.io.nativexfer.ANativeObject;
import thunderheadeng.scene3d.nativebuffered.IObject;

public class Agent extends ANativeObject implements IAgent, IObject
{
    public Agent()
        { }

    protected Agent(Integer refCount, long versionID)
        { super (refCount,versionID); }

    public Class<?> resolveNativeClass() { return Agent.class; }
}
