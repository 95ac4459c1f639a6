/*
 * Base for update steps: runUpdate reports through UpdateListener, and subclasses fill or override
 * the local and target versions.
 */
package com.lanvavex.frameworks.update;

public abstract class IUpdateBase {
    protected VersionIssue localVersion = null;
    protected VersionIssue targetVersion = null;
    public VersionIssue getLocalVersion() {
        return localVersion;
    }
    public VersionIssue getTargetVersion() {
        return targetVersion;
    }
    public abstract void runUpdate(UpdateListener callback);
}
