package unnamed;

import javax.microedition.io.Connector;

// reads XmlData from an http url on its own thread
public final class HttpLoader {

    public final void fetch(final XmlData data, final ScreenListener listener, final String url) {
        new Thread() {
            public void run() {
                try {
                    data.parse(Connector.openInputStream(url));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // a failed load stays "Loading...": showing again would fetch again
                if (data.xmlDocument != null)
                    listener.onShow();
            }
        }.start();
    }
}
