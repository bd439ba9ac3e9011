/*
 * Runs a blog search. A web search restricted to Tumblr pages yields candidate hostnames, which
 * are shuffled and looked up one at a time through JTumblr. Blogs that pass the bookmark,
 * post-count and optional word filters are pushed to MainActivity through addResult as they are
 * found, not at the end. A single-word term is also tried directly as a blog host. A failure for
 * one blog is logged and skipped; an exception that escapes the whole search is returned and
 * turned into a network or generic message by onPostExecute.
 */
package com.galreza.stumblr.tasks;

import android.app.ProgressDialog;
import android.util.Log;

import com.lorverio.android.util.StringCounter;
import com.lorverio.jtumblr.Blog;
import com.lorverio.jtumblr.JTumblr;
import com.galroto.search.BOSSResponse;
import com.galroto.search.Query;
import com.galroto.search.SearchResult;
import com.galroto.search.SearchResults;
import com.galroto.search.TumblrWebQuery;
import com.galroto.search.YahooSearch;
import com.galreza.stumblr.MainActivity;
import com.galreza.stumblr.R;
import com.galreza.stumblr.net.MobileBlog;
import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.util.AnalyticsUtils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchTask extends TodayTask {
	private String term;
	private ProgressDialog dialog;

	public SearchTask(MainActivity main, String name) {
		super(main);
		term = name;
	}

	@Override
	protected Exception doInBackground(Void... arg0) {
		try {
			// Keeps the term as typed for analytics, because term is trimmed here and may later
			// get ".tumblr.com" appended.
			String iterm = term;
			term = term.trim();
			// "search.cloudfilter" (default true) is passed to the web query and also gates the
			// word checks on names, titles and descriptions.
			boolean filter = Session.getSettings(main).getBoolean(
					"search.cloudfilter", true);
			List<String> seedBlogs = new ArrayList<String>();
			YahooSearch search = new YahooSearch();
			Query query = new TumblrWebQuery(term);
			// We can set the count in the query.
			query.setFilter(filter);
			query.setCount(50);
			// We can get the search results from the BossResponse this way.
			BOSSResponse r = search.execute(query).getBossresponse();

			// Only a 200 response adds candidates. Otherwise seedBlogs stays empty and only the
			// single-word lookup can produce a result.
			if (r.getResponsecode() == 200) {
				SearchResults rs = r.getSearchResults();
				if (rs != null) {
					SearchResult[] results = rs.getResults();
					if (results != null) {
						for (SearchResult result : results) {
							if (result.getUrl().indexOf(".tumblr.com") > -1) {
								URL u = new URL(result.getUrl());
								if (u.getHost().endsWith(".tumblr.com")
										&& u.getHost().equalsIgnoreCase(
												"www.tumblr.com") == false
										&& seedBlogs.contains(u.getHost()) == false)
									seedBlogs.add(u.getHost());
							}
						}
					}
				}
			}

			// Shuffling changes which hosts get looked up first, and so which ones fit under
			// maxresults.
			Collections.shuffle(seedBlogs);

			int count = 0;
			// The limit is stored as a string preference. A non-numeric value throws, and the
			// outer catch returns it as an error.
			int maxresults = Integer.parseInt(Session.getSettings(main)
					.getString("search.maxresults", "25"));

			// A single word may be a blog name itself
			if (term.trim().indexOf(' ') == -1) {
				// "cats" becomes "cats.tumblr.com". When found, it is added ahead of the others
				// and removed from seedBlogs so it is not added twice. It skips the word filters,
				// does not count toward maxresults, and any failure is ignored.
				try {

					if (term.endsWith(".tumblr.com") == false)
						term += ".tumblr.com";

					Blog blog = JTumblr.instance.getBlog(term);
					if (blog != null) {
						main.addResult(this, new MobileBlog(blog));
						seedBlogs.remove(term);
					}
				} catch (Exception e1) {
				}
			}

			// Three word lists are built: sc is applied to hostnames, sc2 to blog titles and sc3
			// to descriptions. A nonzero getOverage from inspect rejects the blog.
			StringCounter sc = new StringCounter();
			sc.add("naked", 0, false);
			sc.add("sexy", 0, false);
			sc.add("boobs", 0, false);
			sc.add("fuck", 0, false);
			sc.add("shit", 0, false);
			sc.add("tits", 0, false);
			sc.add("pussy", 0, true);
			sc.add("gay", 0, true);
			
			sc.add("cum", 0, false);
			sc.add("anus", 0, false);
			sc.add("dick", 0, false);
			sc.add("hotwives", 0, false);
			sc.add("penis", 0, false);
			sc.add("breasts", 0, false);
			sc.add("in-car", 0, false);
			sc.add("women.tumblr.com", 0, false);
			sc.add("girls.tumblr.com", 0, false);
			sc.add("softgirls.tumblr.com", 0, false);
			sc.add("girlsongirls.tumblr.com", 0, false);
			sc.add("women.tumblr.com", 0, false);
			sc.add("nsfw", 0, false);
			sc.add("milf", 0, false);
			sc.add("strapon", 0, false);
			sc.add("shemale", 0, false);
			sc.add("tranny", 0, false);
			sc.add("mature", 0, false);
			sc.add("adult", 0, false);
			sc.add("bdsm", 0, false);
			sc.add("femdom", 0, false);

			StringCounter sc2 = new StringCounter();
			sc2.add("naked", 0, false);
			sc2.add("sexy", 0, false);
			sc2.add("boobs", 0, false);
			sc2.add("fuck", 0, false);
			sc2.add("shit", 0, false);
			sc2.add("ass", 0, false);
			
			sc2.add("tits", 0, false);
			sc2.add("pussy", 0, true);
			sc2.add("gay", 0, true);
			sc2.add("naked", 0, true);
			
			sc2.add("cum", 0, false);
			sc2.add("semen", 0, false);
			sc2.add("anus", 0, false);
			sc2.add("dick", 0, false);
			sc2.add("weed", 0, true);
			sc2.add("drugs", 0, false);
			sc2.add("public", 0, false);
			sc2.add("breasts", 0, false);
			sc2.add("nsfw", 0, false);
			sc2.add("milf", 0, false);
			sc2.add("strapon", 0, false);
			sc2.add("shemale", 0, false);
			sc2.add("tranny", 0, false);
			sc2.add("mature", 0, false);
			sc2.add("adult", 0, false);
			sc2.add("bdsm", 0, false);
			sc2.add("femdom", 0, false);
			sc2.add("penis", 0, false);
			
			sc2.add("sex", 0, false);

			StringCounter sc3 = new StringCounter();
			sc3.add("naked", 0, false);
			sc3.add("sexy", 0, false);
			sc3.add("boobs", 0, false);
			sc3.add("hotwives", 0, false);
			sc3.add("fuck", 0, false);
			sc3.add("shit", 0, false);
			sc3.add("tits", 0, false);
			sc3.add("pussy", 0, true);
			sc3.add("gay", 0, true);
			sc3.add("naked", 0, true);
			
			sc3.add("cum", 0, false);
			sc3.add("semen", 0, false);
			sc3.add("anus", 0, false);
			sc3.add("dick", 0, false);
			sc3.add("weed", 0, true);
			sc3.add("drugs", 0, false);
			sc3.add("breasts", 0, false);
			sc3.add("pubic", 0, false);
			sc3.add("nsfw", 0, false);
			sc3.add("milf", 0, false);
			sc3.add("strapon", 0, false);
			sc3.add("shemale", 0, false);
			sc3.add("tranny", 0, false);
			sc3.add("mature", 0, false);
			sc3.add("adult", 0, false);
			sc3.add("bdsm", 0, false);
			sc3.add("femdom", 0, false);
			sc3.add("penis", 0, false);

			for (String name : seedBlogs) {
				// Blogs already bookmarked are left out of the results.
				if (Session.getBookmarks(main).contains(name))
					continue;
				try {
					if (filter) {
						// The hostname is checked before getBlog, so a rejected name costs no
						// network request. Each list has resetRegisters called before every
						// inspect.
						sc.resetRegisters();
						if (sc.inspect(name.toLowerCase(), true).getOverage() > 0)
							continue;
					}

					Blog b = JTumblr.instance.getBlog(name);

					// Blogs with three or fewer posts are dropped without being counted.
					if (b.getPosts() > 3) {

						if (filter) {
							sc.resetRegisters();
							if (sc.inspect(name.toLowerCase(), true).getOverage() != 0)
								continue;
							
							sc2.resetRegisters();
							if (sc2.inspect(b.getTitle().toLowerCase(), false).getOverage() != 0)
								continue;
							
							sc3.resetRegisters();
							if (sc3.inspect(b.getDescription().toLowerCase(), true).getOverage() != 0)
								continue;
						}

						main.addResult(this, new MobileBlog(b));
						count++;
						// Stops once maxresults filtered blogs have been added, so hosts later in
						// the shuffled list are never fetched.
						if (count >= maxresults)
							break;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), "findblogs", e);
				}
			}
			// The event is sent only when the search finishes without an escaping exception.
			AnalyticsUtils.getInstance(main).trackEvent("Search", "Search",
					iterm, 1);
			return null;
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onPreExecute() {
		// Shows an indeterminate dialog and clears earlier results before the background work
		// starts.
		dialog = ProgressDialog.show(main, null,
				main.getText(R.string.searching), true);
		main.clear();
	}

	@Override
	protected void onPostExecute(Exception e) {
		if (dialog != null)
			try {
				dialog.dismiss();
			} catch (Exception e2) {
				// A failed dismiss is only logged, so the error reporting below still runs.
				Log.e(getClass().getName(), "dismiss", e2);
			}
		if (e != null) {
			Log.e(getClass().getName(), e.getMessage(), e);
			// IOException, including a URL parse failure, maps to the network message; anything
			// else maps to the generic one.
			if (e instanceof IOException)
				main.showMessage(R.string.error_network);
			else
				main.showMessage(R.string.error_unknown);
		}
	}
}
