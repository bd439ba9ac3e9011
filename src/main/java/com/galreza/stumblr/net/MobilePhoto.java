/*
 * Wraps a library Photo. On setPhoto it picks a thumbnail size, the smallest over 40000 pixels,
 * and a preview size, the largest or a small tumblr.com original, and flags a .gif preview. The
 * URL, caption, size and reblogger methods read the wrapped photo, so setPhoto must run first; the
 * no-argument constructor leaves it unset.
 */
package com.galreza.stumblr.net;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.lorverio.android.util.Strings;
import com.lorverio.jtumblr.Photo;
import com.lorverio.jtumblr.Post;
import com.galreza.stumblr.util.Days;

import java.io.IOException;
import java.net.URL;
import java.util.HashSet;
import java.util.Locale;

public class MobilePhoto extends Photo {

  private Photo photo;
  private Photo.AltSize smallest;
  private Photo.AltSize largest;
  private boolean alreadyQueued = false;
  private boolean gif;

  private Bitmap thumbnail;
  private Post post;
  private String authorLine;

    public MobilePhoto() {}
    public MobilePhoto(Photo photo) {
        setPhoto(photo);
    }

    public AltSize getLargest() {
        return largest;
    }

    public Post getPost() {
    return post;
  }

  public void setPost(Post post) {
    this.post = post;
  }

    public Photo getPhoto() {
        return photo;
    }

    public boolean isGif() {
        return gif;
    }

    public void setGif(boolean gif) {
        this.gif = gif;
    }

    /**
     * Builds a file name from the path and query of the original URL; if parsing fails or yields
     * nothing, the hashCode of the URL is used. For example, /abc/x.png becomes /abc/x.png.jpg,
     * then _abc_x.png.jpg once slashes and the other listed characters turn into underscores.
     */
    public String getSafeName() {
        String name;
        try {
            name = new URL(getOriginalUrl()).getFile();
        } catch (Exception e) {
            name = null;
        }
        if(Strings.isNull(name)) {
            name = String.valueOf(getOriginalUrl().hashCode());
        }
        if(!name.toLowerCase().endsWith(".jpg")) {
            name += ".jpg";
        }
        name = name.replaceAll("[\\+%#\\?\\&\\>\\<\\*\\: \\/|]", "_"); //remove illegal characters
        return name;
    }

    public void setPhoto(Photo photo) {
        this.photo = photo;
         // With no alt sizes, smallest and largest stay null and gif keeps its previous value.
         if(photo.getAlt_sizes() != null && photo.getAlt_sizes().length > 0) {
          smallest = photo.getAlt_sizes()[0];
          largest = smallest;
          for(AltSize as : photo.getAlt_sizes()) {
            if(as.getHeight()*as.getWidth() > largest.getHeight()*largest.getWidth())
              largest = as;
            // Starting from the first size, a size replaces smallest only when it is smaller and
            // above 40000 pixels. For example, sizes 1280x960, 500x375, 250x188 and 100x75 give
            // 250x188 (47000), because 100x75 is only 7500.
            if(as.getHeight()*as.getWidth() < smallest.getHeight()*smallest.getWidth() && as.getHeight()*as.getWidth() > 40000)
              smallest = as;
          }
          final AltSize orig = photo.getOriginal_size();
          // An original on a tumblr.com URL under 640000 pixels, such as 800x600, overrides
          // largest even when an alt size is bigger.
          if(orig != null && orig.getUrl().indexOf("tumblr.com") > -1 && orig.getHeight()*orig.getWidth() < 640000)
          	largest = orig;
          try {
           gif = largest.getUrl().endsWith(".gif");
          } catch(Exception e) {
          }
        }

    }

    public boolean isAlreadyQueued() {
        return alreadyQueued;
    }

    public void setAlreadyQueued(boolean alreadyQueued) {
        this.alreadyQueued = alreadyQueued;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override
    public AltSize getOriginal_size() {
        return photo.getOriginal_size();
    }

    @Override
    public String getCaption() {
        return photo.getCaption();
    }

    @Override
    public AltSize[] getAlt_sizes() {
        return photo.getAlt_sizes();
    }

    public String getThumbnailUrl() {
        return smallest.getUrl();
    }
    public String getOriginalUrl() {
        return photo.getOriginal_size().getUrl();
    }
    public String getPreviewUrl() {
        return largest.getUrl();
    }

    @Override
    public HashSet<String> getRebloggers(String userAgent) throws IOException {
        return photo.getRebloggers(userAgent);
    }

    public CharSequence getAuthorLine(Resources res) {
        // Built once and cached, so a post set later does not change a line already built; the
        // timestamp is in seconds, hence the 1000L to get milliseconds.
        if(authorLine == null && post != null) {
            String date = Days.getDaysString(res, post.getTimestamp()*1000L, Locale.getDefault());
            authorLine = date + " - " + post.getBlog_name();
        }
        return authorLine;
    }

    /**
     * Returns the alt size with the least area still strictly above width*height, skipping
     * largest. For example, a 300x300 request (90000) against 500x375 and 250x188 picks 500x375,
     * and a request bigger than every size falls back to largest.
     */
    public String getURL(int width, int height) {
        AltSize next = null;
        for(AltSize as : photo.getAlt_sizes()) {
          if(as != largest && as.getHeight()*as.getWidth() > width*height && (next == null || as.getHeight()*as.getWidth() < next.getWidth()*next.getHeight()))
            next = as;
        }
        if(next == null) next = largest;
        return next.getUrl();
      }

}
