// Stand-in for the Wazz ad SDK (served by no registry here): an activity it tracks by name.
package org.wazzapps.sdk;

public interface WazzTrackedActivity {
    String getActivityName();
}
