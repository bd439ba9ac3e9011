/*
 * Checks that a photo parsed from a stream response survives the trips the app gives it. It goes
 * back to JSON and into a Photo500 of its own. It then goes into a gallery state file written by
 * JTumblr and read back as an ArrayList of Photo500.
 */
package com.galroto.px;

import static org.junit.Assert.assertEquals;

import com.lorverio.jtumblr.JTumblr;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

public class Service500Test {

    @Test
    public void streamPhotoTravelsToPreviewAndGalleryState() throws Exception {
        // One photo with a nested user object is enough to check both the photo's own fields and
        // the nested ones.
        StreamResponse stream = Service500.instance.parseString("{\"current_page\":1,\"total_pages\":9,\"photos\":"
                + "[{\"id\":7,\"name\":\"Dune\",\"description\":\"d\",\"image_url\":\"http://px.example/7.jpg\","
                + "\"rating\":98.1,\"user\":{\"id\":3,\"username\":\"sam\",\"fullname\":\"Sam S\"}}]}", StreamResponse.class);

        // GalleryPreviewFragmentAdapter -> Photo500PreviewFragment
        Photo500 photo = Service500.instance.parseString(Service500.instance.toString(stream.getPhotos()[0]), Photo500.class);
        assertEquals(7, photo.getId());
        assertEquals("http://px.example/7.jpg", photo.getImage_url());
        assertEquals("sam", photo.getUser().getUsername());

        // Gallery's state file
        File state = File.createTempFile("gallery", ".vpjson");
        // The list is written with JTumblr's mapper and read back with an explicit collection
        // type. Without that type, Jackson would give maps instead of Photo500 elements.
        JTumblr.instance.toFile(state, new ArrayList<Photo500>(Arrays.asList(photo)));
        List<Photo500> model = JTumblr.instance.parseFile(state,
                new ObjectMapper().getTypeFactory().constructCollectionType(ArrayList.class, Photo500.class));
        assertEquals("Sam S", model.get(0).getUser().getFullname());
    }
}
