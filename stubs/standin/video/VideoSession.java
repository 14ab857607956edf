// Stand-in for a video-session SDK (an OpenTok-style session, whose credentials TokenBoxConfiguration
// carries; no video SDK is served here). Sessions live in memory in this process: connect joins the
// session with the given id, publish gives this device's camera as a plain placeholder view and offers
// its stream to the session, and each other connection to the same session id that publishes reaches
// the listener as a plain placeholder remote view. Listener calls come on the main looper.
package standin.video;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VideoSession {
    public interface Listener {
        void onConnected(VideoSession session);

        void onStreamReceived(VideoSession session, View remoteView);
    }

    private static final Map<String, List<VideoSession>> SESSIONS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final String sessionId;
    private Listener listener;
    private String token;
    private boolean connected;
    private boolean published;

    public VideoSession(Context context, String sessionId) {
        this.context = context;
        this.sessionId = sessionId;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void connect(String token) {
        synchronized (SESSIONS) {
            this.token = token;
            connected = true;
            List<VideoSession> members = SESSIONS.get(sessionId);
            if (members == null) {
                members = new ArrayList<>();
                SESSIONS.put(sessionId, members);
            }
            members.add(this);
        }
        MAIN.post(() -> {
            if (connected && listener != null) listener.onConnected(this);
        });
    }

    /** Call once connected. The others in the session receive this stream, and this one theirs. */
    public View publish() {
        View camera = new View(context);
        camera.setBackgroundColor(Color.DKGRAY);
        camera.setContentDescription("camera");
        synchronized (SESSIONS) {
            if (!connected) return camera;
            published = true;
            for (VideoSession other : SESSIONS.get(sessionId)) {
                if (other != this && other.published) {
                    other.receive(this);
                    receive(other);
                }
            }
        }
        return camera;
    }

    public void disconnect() {
        synchronized (SESSIONS) {
            connected = false;
            published = false;
            List<VideoSession> members = SESSIONS.get(sessionId);
            if (members != null && members.remove(this) && members.isEmpty()) SESSIONS.remove(sessionId);
        }
    }

    private void receive(VideoSession from) {
        String fromToken = from.token;
        MAIN.post(() -> {
            if (!connected || listener == null) return;
            View remote = new View(context);
            remote.setBackgroundColor(Color.BLACK);
            remote.setContentDescription("stream of " + fromToken);
            listener.onStreamReceived(this, remote);
        });
    }
}
