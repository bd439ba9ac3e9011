/*
 * Exercises the bookmark table's data access object under Robolectric. Records are saved through a
 * helper, then the test checks which rows the plain queries and the change queries still return.
 * Soft deletes keep the row for sync with sync_state 2. Hard deletes and deleteAll(true) remove
 * rows outright. findChanges(t) lists live and soft-deleted rows changed from t on, and clearGuids
 * drops the server ids.
 */
package com.galreza.stumblr.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SimpleDAOTest {

  private SimpleDAO<BookmarkRecord> dao;

  @Before
  public void setUp() {
    // A fresh DAO is taken for each test over the application context, and counts such as three
    // records assume the table starts empty.
    dao = BookmarkRecord.getDao(RuntimeEnvironment.getApplication());
  }

  /**
   * Saves at once, so the returned object already carries the luid and the created and modified
   * times that save filled in.
   */
  private BookmarkRecord bookmark(String name, String guid) {
    BookmarkRecord r = new BookmarkRecord();
    r.setName(name);
    r.setTitle(name + " title");
    r.setGuid(guid);
    dao.save(r);
    return r;
  }

  /**
   * Renders each row as name:sync_state, such as c:0 for a live row and a:2 for a soft-deleted
   * one, and closes the cursor after reading it through.
   */
  private List<String> names(Cursor c) {
    List<String> names = new ArrayList<String>();
    while (c.moveToNext()) {
      names.add(c.getString(c.getColumnIndex("name")) + ":" + c.getInt(c.getColumnIndex("sync_state")));
    }
    c.close();
    return names;
  }

  @Test
  public void softDeletesStayForSyncHardDeletesGo() {
    BookmarkRecord a = bookmark("a", null);
    BookmarkRecord b = bookmark("b", null);
    bookmark("c", null);
    assertTrue(a.getLuid() > 0 && a.getModified() > 0 && a.getCreated() > 0);

    // With one argument delete only marks the row (sync_state 2) and hides it from find and get.
    // Passing true removes it, so b shows up in neither query.
    dao.delete(a.getLuid());
    dao.delete(b.getLuid(), true);
    assertEquals(List.of("c:0"), names(dao.find("name")));
    // The value is handed over with its own quotes, and the soft-deleted row is not found.
    assertNull(dao.get("name", "'a'"));
    assertEquals(List.of("a:2", "c:0"), names(dao.findChanges(0)));

    // deleteAll(false) soft-deletes every live row, so find(null) sees none while findChanges
    // still lists both. deleteAll(true) then removes even the soft-deleted rows.
    dao.deleteAll(false);
    assertEquals(0, dao.find(null).getCount());
    assertEquals(List.of("a:2", "c:2"), names(dao.findChanges(0)));
    dao.deleteAll(true);
    assertEquals(0, dao.findChanges(0).getCount());
  }

  @Test
  public void changesSinceDupesAndGuids() throws Exception {
    BookmarkRecord old = bookmark("old", "g1");
    // old gets an early modified time and is stored with update before fresh is saved. Asking for
    // changes from fresh.getModified() returns fresh alone, so the bound includes a record's own
    // time.
    old.setModified(1000);
    dao.update(old);
    BookmarkRecord fresh = bookmark("fresh", "g2");
    assertEquals(List.of("fresh:0"), names(dao.findChanges(fresh.getModified())));

    // a record from the server: add inserts it as a new row, whatever luid it carried
    BookmarkRecord incoming = new ObjectMapper().readValue(
        new ObjectMapper().writeValueAsString(fresh), BookmarkRecord.class);
    assertEquals(fresh.getModified(), incoming.getModified());
    assertEquals("g2", incoming.getGuid());
    // The JSON copy keeps modified and guid, and getDupe matches it to the stored fresh row.
    assertEquals(fresh.getLuid(), dao.getDupe(incoming).getLuid());
    incoming.setGuid("g3");
    dao.add(incoming);
    assertTrue(incoming.getLuid() != fresh.getLuid());
    // After add the copy holds a luid of its own and can be read back through get by its new guid.
    assertEquals("fresh", dao.get("g3").getName());

    // clearGuids blanks the guid of every row but keeps the rows, so the lookup by g1 fails while
    // all three records remain.
    dao.clearGuids();
    assertNull(dao.get("g1"));
    assertEquals(3, dao.records().size());
    assertNull(dao.records().get(0).getGuid());
  }
}
