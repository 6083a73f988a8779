/*
 * Adapts the Firebase installations and remote config registrar factories to the k6.e_2 interface,
 * so each of the two shared instances can be handed out as a component factory. a() forwards the
 * container to the registrar that factoryId selects.
 */
package app.components;

import com.google.firebase.installations.FirebaseInstallationsRegistrar;
import com.google.firebase.remoteconfig.RemoteConfigRegistrar;

public final class RegistrarAdapter implements k6.e_2 {
    public static final RegistrarAdapter installations = new RegistrarAdapter(0);

    public static final RegistrarAdapter remoteConfig = new RegistrarAdapter(1);

    public final int factoryId;

    public RegistrarAdapter(int factoryId) {
        this.factoryId = factoryId;
    }

    @Override // k6.e_2
    public final Object a(k6.c_2 container) {
        // 0 builds the installations component, any other id the remote config one
        switch (this.factoryId) {
            case 0:
                return FirebaseInstallationsRegistrar.a(container);
            default:
                return RemoteConfigRegistrar.a(container);
        }
    }
}
