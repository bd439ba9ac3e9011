/*
 * Builds the list of blogs for the main screen on a background thread. Candidates come from up to
 * three sources chosen in preferences: saved bookmarks, blogs the logged-in user follows, and a
 * seed list. Each source is guarded so its failure is logged while the others still contribute.
 * The combined list is optionally shuffled, reduced to unique names, capped at 150 and passed one
 * by one to MainActivity.addResult. onPreExecute clears the screen and marks background work, and
 * onPostExecute clears the mark and reports any error that escaped.
 */
package com.galreza.stumblr.tasks;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.User;
import com.galreza.stumblr.MainActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.db.BookmarkRecord;
import com.galreza.stumblr.db.SimpleDAO;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.type.TypeFactory;

public class TodayTask extends AsyncTask<Void, Void, Exception> { 
	protected MainActivity main;
	/**
	 * Set only after every result has been added; the following section works with its own local
	 * user instead.
	 */
	protected User user;
	
	public TodayTask(MainActivity main) {
		this.main = main;
	}
	
	protected Exception doInBackground(Void... arg0) {
		try {
			final SharedPreferences prefs = Session.getSettings(main);
			prefs.getInt("today.maxblogs", 24);
			boolean listBookmarks = prefs.getBoolean("today.listbookmarks", false);
			final List<Blog> temp = new ArrayList<Blog>();
			if (listBookmarks) {
				SimpleDAO<BookmarkRecord> dao = BookmarkRecord.getDao(main);
				Cursor c = null;
				try {
					c = dao.find("modified desc");
					// Bookmarks are read newest-modified first, with the column indexes looked up
					// once before the loop.
					if (c != null && c.getCount() > 0) {						
						final int nameIdx = c.getColumnIndex("name");
						final int titleIdx = c.getColumnIndex("title");
						
						for (c.moveToFirst(); !c.isAfterLast() ; c.moveToNext()) {
							Blog b = new Blog(c.getString(nameIdx), c.getString(titleIdx));
							temp.add(b);
						}
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage());
				} finally {
					if (c != null) {
						c.close();
					}
				}
			}
						
			boolean listFollowing = prefs.getBoolean("today.listfollowing", true);
			if (listFollowing  &&  Session.loggedIn(main)) {				
				try {
					User user = Session.getUser(main);
					// Three days in milliseconds: 1000 × 60 × 60 × 24 × 3 = 259,200,000, which
					// fits in an int.
					long dtExpired = 1000 * 60 * 60 * 24 * 3;
					
					File cache = new File(main.getFilesDir(), "following.json");					
					Blog[] following = null;
					if (cache.exists()) {
						// The cached list is used only when the file is younger than three days.
						// An older file, or one that fails to parse, leaves following null and
						// forces a fresh request.
						if (System.currentTimeMillis() - dtExpired < cache.lastModified()) {
							try {								
								following = JTumblr.instance.parseFile(cache, Blog[].class);
							} catch (Exception e) {
								Log.e(getClass().getName(), e.getMessage());
							}	
						}
					}
					if (following == null) {				
						// Fetches the first 20 followed blogs. An empty answer is not written, so
						// the cache file stays as it was.
						following = JTumblr.instance.getFollowing(user, 0, 20);
						for (Blog b : following) {
							temp.add(b);
						}
						if (following.length > 0) {
							JTumblr.instance.toFile(cache, following);
						}
					} else {
						Collections.addAll(temp, following);
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.getMessage());
				}
			}

			boolean showSeeds = prefs.getBoolean("today.showdefault", true);
			if (showSeeds) {				
				try {
					File dir = main.getFilesDir();
					File f = new File(dir, "seeds.json");
					ObjectMapper mapper = Session.getObjectMapper();
					TypeFactory t = mapper.getTypeFactory();
					// Reads seeds.json from the app's files folder as a JSON array of Blog
					// objects.
					List<Blog> in = mapper.readValue(f, t.constructCollectionType(ArrayList.class, Blog.class));
					temp.addAll(in);				
				} catch (Exception e) {			
					Log.e("migrate", String.valueOf(e.getMessage()));					
					// Any failure reading seeds.json, including a missing file, falls back to this
					// built-in list.
					List<Blog> in = new ArrayList<Blog>();
					in.add(new Blog("allthingseurope.tumblr.com", "All Things Europe"));
					in.add(new Blog("automotivated.tumblr.com", "Automotivated"));
					in.add(new Blog("prettyfoods.tumblr.com", "Pretty Foods and Pretty Drinks"));
					in.add(new Blog("scanwiches.tumblr.com", "Scanwiches"));
					in.add(new Blog("couturesweets.tumblr.com", "Couture Sweets"));
					in.add(new Blog("memo-blog.example", "water::days memo"));
					in.add(new Blog("ilovedessert.tumblr.com", "Delicious Desserts"));
					in.add(new Blog("luxurymodels.tumblr.com", "Luxury Models"));
					in.add(new Blog("modelsofcolor.tumblr.com", "Models of Color"));
					in.add(new Blog("fordmodels.tumblr.com", "Ford Models"));
					in.add(new Blog("altamiranyc.tumblr.com", "ALTAMIRA"));
					in.add(new Blog("lovingmalemodels.tumblr.com", "LMM - Loving Male Models"));
					in.add(new Blog("photo-studio.example", "Studio Photography"));
					in.add(new Blog("bakanphotography.tumblr.com", "BAKAN Photography"));
					in.add(new Blog("portfolio-a.example", "Portfolio A"));
					in.add(new Blog("wedding-photos.example", "Wedding Photography"));
					in.add(new Blog("iqfashion.tumblr.com", "Menswear"));
					in.add(new Blog("besttravelphotos.tumblr.com", "The Best Travel Photos"));
					in.add(new Blog("theblackwoman.tumblr.com", "The Black Woman"));
					in.add(new Blog("materialkillers.tumblr.com", "MaterialKillers"));
					in.add(new Blog("womenandsports.tumblr.com", "We Love Womens Sports"));
					in.add(new Blog("totalfilm.tumblr.com", "Total Film"));
					in.add(new Blog("pixarmovies.tumblr.com", "Pixar Films"));
					in.add(new Blog("animegifs.tumblr.com", "Anime Gifs"));
					in.add(new Blog("cutfromadiffcloth.tumblr.com", "Cut From a Different Cloth"));
					in.add(new Blog("awesomepeoplehangingouttogether.tumblr.com", "Awesome People Hanging Out Together"));
					in.add(new Blog("history-receipts.example", "History Receipts Itself"));
					in.add(new Blog("thebeautifulgameblog.tumblr.com", "The Beautiful Game"));
					in.add(new Blog("nfloffseason.tumblr.com", "NFL-Offseason"));
					in.add(new Blog("ohyeahadorablepuppies.tumblr.com", "Oh Yeah Adorable Puppies"));
					in.add(new Blog("photo-portfolio.example", "Photography Portfolio"));
					in.add(new Blog("modernlifestyle.tumblr.com", "Obsessions & Architectural Designs"));
					in.add(new Blog("glamour.tumblr.com", "Glamour"));
					in.add(new Blog("musesofdesign.tumblr.com", "Muses of Design"));
					in.add(new Blog("montereybayaquarium.tumblr.com", "Monterey Bay Aquarium"));
					in.add(new Blog("homeandinteriors.tumblr.com", "Home & Interiors"));
					in.add(new Blog("vogue.tumblr.com", "Vogue"));
					in.add(new Blog("terre-a-terre.tumblr.com", "Terre à Terre"));
					in.add(new Blog("ancientseries.tumblr.com", "Ancient Chinese Series"));
					in.add(new Blog("cityscapes.tumblr.com", "Cityscapes and Skylines "));
					in.add(new Blog("urbanehood.tumblr.com", "URBANEHOOD"));
					in.add(new Blog("ummhello.tumblr.com", "Umm Hello?"));
					in.add(new Blog("thislittlerock.tumblr.com", "Future Travels."));
					in.add(new Blog("medformat.tumblr.com", "Medium Format"));
					in.add(new Blog("fan-land.example", "Fan Land"));
					in.add(new Blog("sketchbook.example", "sketchbook"));
					in.add(new Blog("hyperform.tumblr.com", "hyperform"));
					in.add(new Blog("design-picks.example", "DESIGN PICKS"));
					in.add(new Blog("fashion-diary.example", "Fashion Diary"));
					in.add(new Blog("handa.tumblr.com", ":: H & A :: tumblr"));
					in.add(new Blog("black-and-white.tumblr.com", "BLACK AND WHITE"));
					in.add(new Blog("shuttersandlenses.tumblr.com", "Shutters & Lenses"));
					in.add(new Blog("celebritycloseup.tumblr.com", "Celebrity Close-Up"));
					in.add(new Blog("gifmethegif.tumblr.com", "The Gif"));
					in.add(new Blog("daily-finds.example", "Daily Finds"));
					in.add(new Blog("loop-art.example", "loop art"));
					in.add(new Blog("stars-blog.example", "☆彡"));
					in.add(new Blog("southebutterfly.tumblr.com", "Pieces of Butterfly"));
					in.add(new Blog("smiley-blog.example", "ヽ(*´∀`)ﾉ ~ ♥"));
					in.add(new Blog("thefashionparoxysm.tumblr.com", "Fashion Paroxysm"));
					in.add(new Blog("life-peek.example", "A peek into my life... (;"));
					in.add(new Blog("k-drama.tumblr.com", "KOREAN DRAMA"));
					temp.addAll(in);
				}
			}
			
		 	if (prefs.getBoolean("today.shuffle", true)) {
		 		// Shuffling happens before de-duplication, so when a name appears in more than one
		 		// source, which copy is kept is random. Without shuffling, bookmarks win over
		 		// followed blogs, and followed blogs win over seeds.
		 		Collections.shuffle(temp);
		 	}
			Set<String> added = new HashSet<String>();
			int n=0;
			for (Blog b : temp) {
				// Only the first occurrence of each name is added, and the loop stops at 150
				// unique blogs. For example, 200 candidates with 180 distinct names yield 150
				// results.
				if (!added.contains(b.getName())) {
					added.add(b.getName());				
					// Results are handed to the activity from the background thread as they are
					// found, not in onPostExecute.
					main.addResult(this, new MobileBlog(b));
					if (++n >= 150) {
						break;
					}
				}
			}				
			user = Session.getUser(main);
		} catch (Exception e) {
			// Only errors from outside the per-source blocks reach here, such as from addResult or
			// the final getUser call.
			return e;
		}
		return null; 
	}

	protected void onPreExecute() {
		// Runs before doInBackground, so the screen is cleared before addResult starts adding.
		main.setBackgroundActivity(true);
		main.clear();			
	}

	protected void onPostExecute(Exception e) {
		main.setBackgroundActivity(false);
		if (e != null) {			
			Log.e(getClass().getName(), e.getMessage(), e);
			// IOException and its subclasses are reported as network errors; every other exception
			// gets the generic message.
			if (e instanceof IOException) {				
				main.showMessage(R.string.error_network);
			} else {
				main.showMessage(R.string.error_unknown);
			}
		}
	}	
}
