/* Stand-in server: Tumblr's API v2 and its sign-in (OAuth 1.0a, xAuth). */
package standin;

import java.io.File;

public class Tumblr implements StandInServer.Site {

    public Tumblr(File data) {
    }

    public void handle(Req req) throws Exception {
        req.text(404, "not here: " + req.path);
    }
}
