/*
 * Stand-in server: pictures made by code (photos, avatars, flags), so that no binaries are stored.
 * A path such as /abc_500.jpg gives a 500 px wide JPEG; the name picks the colours; .png and .gif work too.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class Images implements StandInServer.Site {
    private static final Pattern SIZED = Pattern.compile(".*_(\\d+)(?:x(\\d+))?\\.(\\w+)$");

    public void handle(Req req) throws IOException {
        Matcher m = SIZED.matcher(req.path);
        int w = 100, h = 75;
        String format = req.path.endsWith(".gif") ? "gif" : req.path.endsWith(".png") ? "png" : "jpeg";
        if (m.matches()) {
            w = Integer.parseInt(m.group(1));
            h = m.group(2) == null ? w * 3 / 4 : Integer.parseInt(m.group(2));
        }
        // Any path gets a 200 and a drawn picture, where a real image host serves only images it
        // stores.
        req.send(200, "image/" + format, picture(req.path, w, h, format));
    }

    public static byte[] picture(String seed, int w, int h, String format) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        int hash = seed.hashCode();
        g.setColor(new Color(hash & 0xffffff));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(~hash & 0xffffff));
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }
}
