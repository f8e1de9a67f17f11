// Stand-in for tiny.lib's event hub: what a receiver of app-wide events implements.
package tiny.lib.misc.blob;

import android.os.RemoteException;

public final class EventHub {
    public interface Listener {
        void onEvent(String event, Object[] args) throws RemoteException;
    }

    private EventHub() {
    }
}
