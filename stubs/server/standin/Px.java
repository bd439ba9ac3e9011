/* Stand-in server: 500px's API v1 photo stream. */
package standin;

import java.io.File;

public class Px implements StandInServer.Site {

    public Px(File data) {
    }

    public void handle(Req req) throws Exception {
        req.text(404, "not here: " + req.path);
    }
}
