package demo.AppWsSDK;

import demo.game.GameUpload;
import demo.game.HttpData;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the report server behind AppWsSDK.URL and CONFIG_URL and the game server behind
 * GameUpload.URL, on 127.0.0.1. Report endpoints answer {"code":200,"result":{...}}: "open" with the
 * agent_pack_id it got as agent_id, "advertising/config" with interval. Game endpoints take and answer
 * bodies encrypted by HttpData: "login" answers an openid and unionid made from the auth code,
 * "reyunCheck" and "ntesCheck" a user_status, the others what they received. Every body is kept,
 * decrypted, under its endpoint name; an endpoint named in failing answers 500.
 */
public class StandInServer extends Dispatcher {
    private static final String REPORT = "/v2/report/";
    private static final String CONFIG = "/v2/advertising/";
    private static final String GAME = "/v1/api/game/";

    public final MockWebServer server = new MockWebServer();
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    public volatile int interval = 30;
    private final List<String[]> received = new ArrayList<>();

    public void start() throws IOException {
        server.setDispatcher(this);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** Points the app's report and game-server base URLs here. */
    public void pointApp() {
        AppWsSDK.getInstance().URL = server.url(REPORT).toString();
        AppWsSDK.getInstance().CONFIG_URL = server.url(CONFIG).toString();
        GameUpload.getInstance().URL = server.url(GAME).toString();
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getPath();
        boolean game = path.startsWith(GAME);
        String name = game ? path.substring(GAME.length())
                : path.startsWith(REPORT) ? path.substring(REPORT.length()) : path.substring("/v2/".length());
        String body = request.getBody().readUtf8();
        String plain = game ? HttpData.getNetDecryptData(body) : body;
        synchronized (received) {
            received.add(new String[]{name, plain});
            received.notifyAll();
        }
        if (failing.contains(name)) {
            return new MockResponse().setResponseCode(500).setBody("stand-in failure");
        }
        try {
            JSONObject in = new JSONObject(plain);
            JSONObject result = new JSONObject();
            if (name.equals("open")) {
                result.put("agent_id", String.valueOf(in.get("agent_pack_id")));
            } else if (name.equals("advertising/config")) {
                result.put("interval", interval);
            } else if (name.equals("login")) {
                result.put("openid", "openid_" + in.getString("code"));
                result.put("unionid", "unionid_" + in.getString("code"));
            } else if (name.equals("reyunCheck") || name.equals("ntesCheck")) {
                result.put("user_status", 0);
            } else if (game) {
                result = in;
            }
            String reply = new JSONObject().put("code", 200).put("result", result).toString();
            return new MockResponse().setBody(game ? HttpData.postNetEncryptData(reply) : reply);
        } catch (JSONException e) {
            return new MockResponse().setResponseCode(400).setBody("bad body: " + e);
        }
    }

    /** Waits up to five seconds until count bodies came to name; returns those that came. */
    public List<String> await(String name, int count) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        synchronized (received) {
            while (true) {
                List<String> bodies = new ArrayList<>();
                for (String[] entry : received) {
                    if (entry[0].equals(name)) {
                        bodies.add(entry[1]);
                    }
                }
                long left = end - System.currentTimeMillis();
                if (bodies.size() >= count || left <= 0) {
                    return bodies;
                }
                received.wait(left);
            }
        }
    }

    /** The first body that came to name, waiting up to five seconds; null when none came. */
    public String await(String name) throws InterruptedException {
        List<String> bodies = await(name, 1);
        return bodies.isEmpty() ? null : bodies.get(0);
    }

    public void stop() throws IOException {
        server.shutdown();
    }
}
