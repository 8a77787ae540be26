// Stand-in launcher: starts the two local stand-in servers on loopback, the app's backend (BackendServer,
// 127.0.0.1:8089) and the PubNub network (PubNubServer, 127.0.0.1:8090), until the process is stopped.
package localserver;

public class Main {

    public static final int BACKEND_PORT = 8089;
    public static final int PUBNUB_PORT = 8090;

    public static void main(String[] args) throws Exception {
        BackendServer backend = BackendServer.start(BACKEND_PORT);
        PubNubServer pubnub = PubNubServer.start(PUBNUB_PORT);
        System.out.println("backend stand-in on http://127.0.0.1:" + backend.port() + "/");
        System.out.println("PubNub stand-in on http://127.0.0.1:" + pubnub.port() + "/");
        Thread.currentThread().join();
    }
}
