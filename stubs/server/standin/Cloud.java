/* Stand-in server: the maker's cloud (comments, accounts, sync, seeds, publish, search relay). */
package standin;

import java.io.File;

public class Cloud implements StandInServer.Site {

    public Cloud(File data, Tumblr tumblr) {
    }

    public void handle(Req req) throws Exception {
        req.text(404, "not here: " + req.path);
    }
}
