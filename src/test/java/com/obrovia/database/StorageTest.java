/*
 * Round-trips Issue, News and Store values through Variables.db. It also checks that a download
 * saved in dbIssues is merged by getIssues(true) onto a freshly set issue list. The issue helper
 * fills every field from the id, so each field read back can be compared.
 */
package com.obrovia.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obrovia.api.Issue;
import com.obrovia.api.News;
import com.obrovia.api.Store;
import com.obrovia.api.Variables;
import com.presspadapp.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class StorageTest {

    private static Issue issue(String id, boolean free) {
        Issue issue = new Issue();
        issue.id = id;
        issue.title = "Issue " + id;
        issue.product_id = "product_" + id;
        issue.is_free = free;
        issue.has_demo = !free;
        issue.is_hot = true;
        // The id is appended to a fixed month prefix, so only single-digit ids give a well-formed
        // day.
        issue.published_at = "2026-01-0" + id;
        issue.large_cover_url = "https://covers/" + id + "/large.png";
        issue.medium_cover_url = "https://covers/" + id + "/medium.png";
        return issue;
    }

    @Test
    public void issuesNewsAndStoreComeBackFromTheCache() {
        Variables.db.addReplaceIssue(new Issue[]{issue("1", true), issue("2", false)});
        // The second call holds only issue 2, and afterwards issue 1 is gone: each call replaces
        // the stored set rather than merging into it.
        Variables.db.addReplaceIssue(new Issue[]{issue("2", false)});
        Issue[] issues = Variables.db.getIssues();
        assertEquals(1, issues.length);
        assertEquals("2", issues[0].id);
        assertEquals("Issue 2", issues[0].title);
        assertEquals("product_2", issues[0].product_id);
        assertFalse(issues[0].is_free);
        assertTrue(issues[0].has_demo && issues[0].is_hot);
        assertEquals("2026-01-02", issues[0].published_at);
        assertEquals("https://covers/2/large.png", issues[0].large_cover_url);
        assertEquals("https://covers/2/medium.png", issues[0].medium_cover_url);

        News news = new News();
        news.type = "1";
        news.id = "7";
        news.date = "2026-02-01";
        news.text = "New issue out";
        news.url = "https://news/7";
        // The null entry is skipped, leaving one stored row.
        Variables.db.addReplaceNews(new News[]{news, null});
        News[] stored = Variables.db.getNews();
        assertEquals(1, stored.length);
        assertEquals("New issue out", stored[0].text);
        assertEquals("https://news/7", stored[0].url);

        Store store = new Store();
        store.name = "Old";
        // The same store is saved twice, and only the second save is read back. ads_enabled, never
        // set, comes back false.
        Variables.db.addReplaceStore(store);
        store.name = "Store";
        store.promo_codes_enabled = true;
        store.reading_zone_active = true;
        Variables.db.addReplaceStore(store);
        Store cached = Variables.db.getStore();
        assertEquals("Store", cached.name);
        assertTrue(cached.promo_codes_enabled && cached.reading_zone_active);
        assertFalse(cached.ads_enabled);
    }

    @Test
    public void keptDownloadsReturnOnFreshIssues() {
        Issue downloaded = issue("3", true);
        downloaded.is_downloaded = true;
        downloaded.pdf_path = "/issues/3/3.pdf";
        // Saved in dbIssues before the list exists, as a download kept from an earlier session
        // would be.
        Variables.dbIssues.addDownload(downloaded);

        // Fresh Issue objects, not yet downloaded. getIssues(true) copies the kept flag and
        // pdf_path onto issue 3 only.
        Variables.setIssues(new Issue[]{issue("3", true), issue("4", true)});
        Issue[] issues = Variables.getIssues(true);
        assertTrue(issues[0].is_downloaded);
        assertEquals("/issues/3/3.pdf", issues[0].pdf_path);
        assertFalse(issues[1].is_downloaded);

        Variables.dbIssues.removeDownload(downloaded);
        // After the download is removed, a new list no longer gets the flag.
        Variables.setIssues(new Issue[]{issue("3", true)});
        assertFalse(Variables.getIssues(true)[0].is_downloaded);
    }
}
